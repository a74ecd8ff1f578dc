package org.geometerplus.android.fbreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alvavex.readerlib.util.ReaderJumpManager;

import java.io.File;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowWPSAction extends FBAndroidAction {

    ShowWPSAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // A null first argument becomes the text "null". Calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String path = String.valueOf(params[0]);
        openWPSFile(path);
    }


    /***************
     * Opens the file in WPS Office, showing a hint page if WPS is not installed.
     *
     * @param path path of the file to open
     * @return true if WPS was started
     */
    public boolean openWPSFile(final String path) {
        // WPS Office package name
        String packageNmae = "cn.wps.moffice_eng";
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("OpenMode", "Normal");
        // The intent names one explicit WPS activity, so only that package can handle it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName(packageNmae,
                "cn.wps.moffice.documentmanager.PreStartActivity2");
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        intent.putExtras(bundle);
        try {
            // The reader activity finishes after a successful start and also after the hint page
            // is shown.
            BaseActivity.startActivity(intent);
            BaseActivity.finish();
            return true;
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught here. Any other failure from startActivity
            // propagates.
            e.printStackTrace();
            ReaderJumpManager.jumpToWPSHint(BaseActivity);
            BaseActivity.finish();
        }
        return false;
    }
}
