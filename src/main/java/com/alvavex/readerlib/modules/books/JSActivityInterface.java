/*
 * Bridge whose @JavascriptInterface methods let script in a WebView act on the host Activity. Page
 * script can show a bottom dialog, finish the activity, launch another activity by package and
 * class name, or open a book's details. WebView calls these methods on its own background thread,
 * so callDilogByAndroid switches to the UI thread before building any views. The dialog's button
 * and callFinishByAndroid both end the host activity.
 */
package com.alvavex.readerlib.modules.books;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;

public class JSActivityInterface {
    /**
     * Host activity that every bridge method acts on; set once in the constructor.
     */
    private Activity activity;

    public JSActivityInterface(Activity context) {
        activity = context;
    }
    //通用弹窗
    @JavascriptInterface
    public void callDilogByAndroid(final String title, final String msg) {
        // Bridge calls arrive off the main thread, and dialog views must be created on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(title, msg);
            }
        });

    }

    @JavascriptInterface
    public void callFinishByAndroid() {
        activity.finish();
    }

    @JavascriptInterface
    public void callJumpByAndroid(String packgeContext, String className) {
        // If the target is a non-exported activity inside this app, the method returns without
        // launching anything, so page script cannot open this app's private screens.
        Intent intent = new Intent();
        ComponentName componetName = new ComponentName(packgeContext, className);
        if (isInternalActivity(componetName)) {
            return;
        }
        intent.setComponent(componetName);
        //需要传的参数
        if(className.equals("com.android.by.user.pay.topup.WalletActivity")){
            // Only the wallet screen gets this app's id as source_appId; any other target receives
            // no extras.
            intent.putExtra("source_appId",RConstant.APP_ID);
        }

        // If nothing matches the component, for example a class from an app that is not installed,
        // ActivityNotFoundException is logged and the call has no effect.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the component resolves, is not exported and belongs to this app's package. A
     * component that cannot be found gives false, so the launch is still tried and ends in the
     * ActivityNotFoundException handler.
     */
    private boolean isInternalActivity(ComponentName componentName) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(componentName, 0);
            return !info.exported && activity.getPackageName().equals(info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Builds a bottom-anchored dialog from the get_vip layout. Back and outside touches cannot
     * close it, so the know button is the only way out, and that button also finishes the
     * activity.
     */
    public void showDialog(String mTitle, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View layout = LayoutInflater.from(activity).inflate(R.layout.get_vip, null);
        builder.setView(layout);
        TextView mKnow;
        TextView mTitile,mContent;
        mKnow = (TextView) layout.findViewById(R.id.know);
        mTitile = (TextView) layout.findViewById(R.id.title);
        mContent = (TextView) layout.findViewById(R.id.content);
        mTitile.setText(mTitle);
        mContent.setText(content);
        final AlertDialog dialog = builder.create();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        // A transparent window background with 20 px side padding leaves only the inflated layout
        // visible, inset from the screen edges.
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        dialogWindow.getDecorView().setPadding(20, 0, 20, 0);
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int sHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        // With BOTTOM gravity, y lifts the dialog above the bottom edge by a fourteenth of the
        // screen height; for example, a 1920 px screen gives 137 px.
        lp.y = (sHeight / 14);
        dialogWindow.setAttributes(lp);
        dialog.show();
        mKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });

    }

    @JavascriptInterface
    public void callBookDetailByAndroid(String book_id){
        try {
            // An id such as "42" opens details for book 42. A non-numeric id such as "abc" throws
            // NumberFormatException, which is logged, and no screen opens.
            long _bookId = Long.parseLong(book_id);
            ReaderJumpManager.jumpToBookDetails(activity, _bookId,9);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

}
