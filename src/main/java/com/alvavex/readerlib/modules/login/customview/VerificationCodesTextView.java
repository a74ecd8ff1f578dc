/*
 * Turns a TextView into the send-verification-code button, driven by setState through five states:
 * initial and disabled, ready, counting down, send again, and a request to end the countdown
 * early. Entering the countdown disables the view and schedules a one-second tick that decrements
 * mTime and redraws the remaining seconds; when the count reaches zero it switches to the
 * send-again state. While a countdown runs, only END_COUNT_DOWN changes what is shown. finish
 * removes the pending tick.
 */
package com.alvavex.readerlib.modules.login.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvavex.readerlib.R;

@SuppressLint("AppCompatCustomView")
public class VerificationCodesTextView extends TextView {
    public VerificationCodesTextView(Context context) {
        super(context);
    }

    public VerificationCodesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerificationCodesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerificationCodesTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 重新请求
     */
    public static final int AGAIN_STATE = 3;
    /**
     * 发送验证码状态，默认
     */
    public static final int ORG_STATE = 0;
    /**
     * 能发送验证码
     */
    public static final int READY_STATE = 1;
    /**
     * 倒计时状态
     */
    public static final int COUNT_DOWN_STATE = 2;
    /**
     * 停止请求倒计时刷新界面
     */
    public static final int END_COUNT_DOWN = 4;

    /**
     * 倒计时时长 在倒计时的间隔中无法点击，置为disabled 状态
     */
    public static final int COUNT_DOWN_TIME = 60;

    private int mTime = COUNT_DOWN_TIME;
    private int mState = 0;

    private boolean isCountDown = false;
    /**
     * Each tick posts its work to the view's message queue. Starting from 60, the view shows 60 at
     * once, 59 after one second, and so on down to 1; on the tick where mTime reaches 0, sixty
     * seconds in, it moves to AGAIN_STATE.
     */
    private Runnable mRunnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    mTime--;
                    if (mTime > 0) {
                        setCountDownView();
                        postDelayed(mRunnable, 1000L);
                    } else {
                        // isCountDown is cleared first because setState ignores every state except
                        // END_COUNT_DOWN while the flag is true.
                        if(isCountDown){
                            isCountDown = false;
                            setState(AGAIN_STATE);
                            removeCallbacks(this);
                        }
                    }
                }
            });
        }

    };

    /**
     * 设置状态
     */
    public void setState(int state) {
        // Asking for the current state again does nothing.
        if (mState != state) {
            this.mState = state;
        }else {
            return;
        }
        // This guard runs after mState is stored, so during a countdown getState reports the
        // requested state while the view keeps counting.
        if(isCountDown){
            if(mState !=END_COUNT_DOWN){
                return;
            }
        }


        if (state == ORG_STATE) {
            mTime = COUNT_DOWN_TIME;
            setText(getContext().getString(R.string.get_verification_code));
            setTextColor(getContext().getResources().getColor(R.color.white_68));
            setEnabled(false);
        } else if (state == READY_STATE) {
            setText(getContext().getString(R.string.get_verification_code));
            setTextColor(getContext().getResources().getColor(R.color.black));
            setEnabled(true);
        } else if (state == COUNT_DOWN_STATE) {
            // mTime is not reset here. It starts at COUNT_DOWN_TIME and is reset by ORG_STATE and
            // AGAIN_STATE, so each countdown begins from 60.
            setEnabled(false);
            setCountDownView();
            postDelayed(mRunnable, 1000L);
            isCountDown = true;
        } else if (state == AGAIN_STATE) {
            mTime = COUNT_DOWN_TIME;
            setText(getContext().getString(R.string.get_verification_code_again));
            setTextColor(getContext().getResources().getColor(R.color.black));
            setEnabled(true);
        }else if(state == END_COUNT_DOWN){
            // Cancels the next tick and clears the flag so that the nested setState(AGAIN_STATE)
            // gets past the countdown guard.
            removeCallbacks(mRunnable);
            isCountDown = false;
            setState(AGAIN_STATE);
        }
    }

    public int getState() {
        return mState;
    }

    private void setCountDownView() {
        // Text is the remaining seconds followed by the S string resource, so 42 is shown as 42
        // with that suffix.
        setText(mTime + getContext().getString(R.string.S));
        setTextColor(getContext().getResources().getColor(R.color.white_68));
    }

    public void finish(){
        removeCallbacks(mRunnable);
    }

    public boolean isCountDown(){
        return isCountDown;
    }
}
