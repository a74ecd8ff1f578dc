/*
 * Builds intents pre-marked with the source flag that BaseActivity.checkSource requires when
 * verification is on; subclasses add their own extras to these.
 */
package com.alvavex.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class BaseJumpManager {
    public static final String INTENT_FLAG_VERIFY_SOURCE = "INTENT_FLAG_VERIFY_SOURCE";

    protected static Intent getBaseIntent(Activity fromActivity, Class toClass) {
        return new Intent(fromActivity, toClass).putExtra(INTENT_FLAG_VERIFY_SOURCE, true);
    }

    protected static Intent getBaseIntent(Fragment fromFragment, Class toClass) {
        // The fragment must be attached, since its activity supplies the intent's context.
        return new Intent(fromFragment.getActivity(), toClass).putExtra(INTENT_FLAG_VERIFY_SOURCE, true);
    }
}
