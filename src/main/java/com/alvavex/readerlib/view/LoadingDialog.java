/*
 * Shows one shared loading spinner at a time. Each static helper first closes whatever dialog it
 * still holds, then builds and shows a new themed one and keeps it in a static field until
 * dismissDialog clears it.
 */
package com.alvavex.readerlib.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.alvavex.readerlib.R;

public class LoadingDialog extends ProgressDialog {
	/**
	 * The one dialog the static helpers manage; it keeps a reference to the Activity it was built
	 * with until dismissDialog clears it.
	 */
	private static ProgressDialog dialog;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * isCancle sets back-key cancelling and outside-touch cancelling together, both on or both
	 * off.
	 */
	public LoadingDialog(Context context, int theme, boolean isCancle) {
		super(context, theme);
		if (isCancle){
			LoadingDialog.this.setCancelable(true);
			LoadingDialog.this.setCanceledOnTouchOutside(true);
		}else {
			LoadingDialog.this.setCancelable(false); // 按返回键时不取消显示dialog
			LoadingDialog.this.setCanceledOnTouchOutside(false);
		}

	}

	public static void showDialog(Activity activity){
		dismissDialog();
		dialog = new LoadingDialog(activity, R.style.LoadingDialog,true);
		dialog.show();
	}

	public static void showDialog(Activity activity, boolean isCancle){
		dismissDialog();
		dialog = new LoadingDialog(activity, R.style.LoadingDialog,isCancle);
		dialog.show();
	}


	/**
	 * The reference is cleared whether or not the dialog is still showing.
	 */
	public static void dismissDialog(){
		if (dialog != null){
			if (dialog.isShowing()){
				dialog.dismiss();
			}
			dialog = null;
		}

	}

	@Override
	public void dismiss() {
		try{
			super.dismiss();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		// The custom layout is set after super.show(), once the dialog has been created; a failure
		// in either step is printed and swallowed instead of reaching the caller.
		try {
			super.show();
			setContentView(R.layout.dialog_loading);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
