// Stand-in for the JD Kepler SDK (com.kepler.jd.login.KeplerApiManager): JD's item pages cannot
// be opened here; a request to open one is logged as not opened and nothing is shown.
package com.kepler.jd.login;

import android.util.Log;

import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

public class KeplerApiManager {
    private static final String TAG = "KeplerApiManager";

    private static final KeplerApiManager WEB_VIEW_SERVICE = new KeplerApiManager();

    private KeplerApiManager() {
    }

    public static KeplerApiManager getWebViewService() {
        return WEB_VIEW_SERVICE;
    }

    public void openItemDetailsWebViewPage(String skuId, String customerInfo) throws KeplerBufferOverflowException {
        Log.w(TAG, "JD Kepler is not available, item page not opened: sku " + skuId);
    }
}
