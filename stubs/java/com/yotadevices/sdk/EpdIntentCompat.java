// Stand-in for the YotaPhone e-paper SDK (com.yotadevices.sdk.EpdIntentCompat): this device has
// no e-paper screen, so an intent is never routed to it and its flags stay as they are.
package com.yotadevices.sdk;

import android.content.Intent;

public class EpdIntentCompat {

    private EpdIntentCompat() {
    }

    public static void setEpdFlags(Intent intent, int flags) {
        // No e-paper screen: the intent opens on the normal display unchanged.
    }
}
