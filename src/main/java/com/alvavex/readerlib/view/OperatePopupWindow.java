/*
 * Pops up an action bar over the reader for a selected or long-pressed passage. show stores the
 * selection content and its flag, relabels the first button, and places the window above, below or
 * mid-screen based on the selection's top and bottom y. Button taps either hand the stored content
 * back through OperaterPopusListener or show a toast, and the window closes after any tap.
 */
package com.alvavex.readerlib.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.DensityUtil;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ToastUtil;

/**
 * 阅读器选择文字后、长按操作，弹出的操作PopupWindow
 */

public class OperatePopupWindow extends PopupWindow implements View.OnClickListener {
    private LinearLayout mLlOperate;
    private TextView mTvSign;
    private TextView mTvNote;
    private TextView mTvShare;
    private TextView mTvMemo;

    /**
     * Selection content and first-time flag from the last show call, passed back unchanged when
     * the sign or note button is tapped.
     */
    private ReaderView.Content mSign;
    private boolean mIsFirst;
    private Activity mActivity;
    private OperaterPopusListener mOperaterPopusListener;
    private View rootView;

    public OperatePopupWindow(Activity activity, OperaterPopusListener operaterPopusListener) {
        super(activity);
        if (activity == null) {
            throw new IllegalArgumentException("OperatePopupWindow构造方法activity参数不能为空！");
        }
        mActivity = activity;
        mOperaterPopusListener = operaterPopusListener;
        initView();
    }

    private void initView() {
        // Inflating against a throwaway RelativeLayout without attaching lets the layout's own
        // root size attributes be resolved.
        rootView = LayoutInflater.from(mActivity)
                .inflate(R.layout.popups_operate, new RelativeLayout(mActivity), false);

        setContentView(rootView);

        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // A background drawable together with setOutsideTouchable lets a touch outside the window
        // close it.
        setBackgroundDrawable(new ColorDrawable());
        mTvSign = (TextView) rootView.findViewById(R.id.tv_popup_operate_sign);
        mTvNote = (TextView) rootView.findViewById(R.id.tv_popup_operate_note);
        mTvShare = (TextView) rootView.findViewById(R.id.tv_popup_operate_share);
        mTvMemo = (TextView) rootView.findViewById(R.id.tv_popup_operate_memo);
        mLlOperate = (LinearLayout) rootView.findViewById(R.id.ll_optrate);

        initListener();
    }

    private void initListener() {
        mTvSign.setOnClickListener(this);
        mTvNote.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
        mTvMemo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_popup_operate_sign) {
            if (mOperaterPopusListener != null) {
                mOperaterPopusListener.sign(mSign, mIsFirst);

            }
        }  else if (i == R.id.tv_popup_operate_note) {  // 笔记
            if ( mOperaterPopusListener != null) mOperaterPopusListener.note(mSign);
        } else if (i == R.id.tv_popup_operate_share) {  // 分享
            /* 无网络时提示连接失败 */
            if (!NetworkUtils.isConnected(mActivity)) {
                ToastUtil.show(R.string.connect_fail, null, true);
            }

        } else if (i == R.id.tv_popup_operate_memo) {  // 加入Memo
            addToMemo();
            ToastUtil.show(R.string.add_memo_suc, null, true);
        }
        dismiss();
    }

    private void addToMemo() {

    }


    /** Mark-Content对象 */
    public void show(float[] tps, ReaderView.Content sign, boolean isFirst) {
        mSign = sign;
        mIsFirst = isFirst;
        // isFirst picks the first button's label, the sign text for new content and the delete
        // text otherwise, and the same flag goes back through sign().
        if (mIsFirst) {
            mTvSign.setText(mActivity.getResources().getString(R.string.sign));
        } else {
            mTvSign.setText(mActivity.getResources().getString(R.string.delete));
        }
        // Calling show while the window is already visible closes it instead of moving it, so two
        // calls in a row toggle it.
        if (isShowing()) {
            dismiss();
        } else {
            int[] measure = measure(rootView, tps);
            showAtLocation(mActivity.getWindow().getDecorView(),
                    Gravity.NO_GRAVITY,// 与measure对应坐标系
                    measure[0],
                    measure[1]);
        }

    }

    /**
     * 计算弹窗显示位置
     * @param tps 选择文字实时（上下） 坐标 --> up , down
     */
    private int[] measure(View rootView, float[] tps) {
        // 基于PopupWindow坐标系的相对位置
        int[] windowPos = new int[2];
        // Returns window x and y in screen pixels for showAtLocation. x always centres the window,
        // and y is chosen in order: above when the selection top exceeds the window height, below
        // when the selection bottom leaves room for twice the window height, and otherwise around
        // mid-screen.
        int screenHeight = ScreenUtils.getScreenHeight(mActivity.getApplicationContext());
        int screenWidth = ScreenUtils.getScreenWidth(mActivity.getApplicationContext());

        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int windowHeight = rootView.getMeasuredHeight();
        int windowWidth = rootView.getMeasuredWidth();

        boolean isNeedShowUp =tps[0] > windowHeight; //应该显示在上 up【0】 down[1]
        if (isNeedShowUp) {
            windowPos[0] = (screenWidth - windowWidth) / 2;
            // Example: a 120-pixel window with selection top 300 gives y = 300 - 120 - 5 = 175,
            // just above the text.
            windowPos[1] = (int) tps[0] - windowHeight - 5; // 选中文字上方，水平居中
            mLlOperate.setBackgroundResource(R.drawable.pop_bg_top);

        } else if (tps[1] < screenHeight - windowHeight * 2) {
            windowPos[0] = (screenWidth - windowWidth) / 2;
            // Example on a 1920-pixel screen: top 100 fails the first test, and bottom 160 is
            // below 1920 - 240 = 1680, so y = 160 plus 10 dp, which is 190 at density 3.
            windowPos[1] = (int) tps[1] + DensityUtil.dipToPx(mActivity, 10); // 选中文字下方，水平居中
            mLlOperate.setBackgroundResource(R.drawable.pop_bg_down);
            // This branch also sets padding, 8 dp on top and raw pixel values on the other sides.
            mLlOperate.setPadding(8,DensityUtil.dipToPx(mActivity, 8),8,6);
        } else {
            windowPos[0] = (screenWidth - windowWidth) / 2;
            // Fallback for a selection that starts near the top and also reaches near the bottom;
            // the window's bottom edge sits at half the screen height.
            windowPos[1] = screenHeight / 2 - windowHeight; // 屏幕中部，水平居中
            mLlOperate.setBackgroundResource(R.drawable.pop_bg_top);
        }
        return windowPos;
    }

    /**
     * Receives the stored selection: sign gets it with the first-time flag, and note gets it
     * alone.
     */
    public interface OperaterPopusListener {
        void sign(ReaderView.Content sign, boolean isFirst);
        void note(ReaderView.Content sign);
    }
}
