/*
 * Runs font downloads from start commands. Each command carries a state and a FontBean:
 * DOWNLOAD_DOWN starts a download and DOWNLOAD_PAUSE pauses one, through the service's own
 * FontPresenter. That presenter's view does nothing, and the UI learns of updates through the
 * presenter's broadcasts. The presenter stops this service once its tracked downloads finish, and
 * onDestroy clears the tracked tasks.
 */
package com.alvavex.readerlib.modules.font;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alvavex.readerlib.modules.font.bean.FontBean;

import java.util.List;

/**
 * FontService
 */

public class FontService extends Service {
    public static final String DOWNLOAD_STATE = "DOWNLOAD_STATE";
    public static final String DOWNLOAD_OBJECT = "DOWNLOAD_OBJECT";
    /**
     * These are values for the DOWNLOAD_STATE extra, but onStartCommand acts only on DOWNLOAD_DOWN
     * and DOWNLOAD_PAUSE.
     */
    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOAD_DOWN = 1;
    public static final int DOWNLOAD_PAUSE = 2;
    public static final int DOWNLOAD_STOP = 3;
    public static final int DOWNLOAD_ERROR = 4;
    public static final int DOWNLOAD_FINISH = 5;

    private FontPresenter mFontPresenter;

    FontContract.IView mFontView = new FontContract.IView() {
        @Override
        public void showFontList(List<FontBean> fontBeanList) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // This presenter tracks only the downloads started through this service instance.
        mFontPresenter = new FontPresenter(this, mFontView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a missing state (read as -1) or any other state value does nothing.
        if (intent != null) {
            int state = intent.getIntExtra(DOWNLOAD_STATE, -1);
            FontBean fontBean = intent.getParcelableExtra(DOWNLOAD_OBJECT);
            if (DOWNLOAD_DOWN == state) {
                mFontPresenter.download(fontBean);
            } else if (DOWNLOAD_PAUSE == state) {
                mFontPresenter.pause(fontBean);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that gives callers direct access to this service.
        return new FontBinder();
    }

    class FontBinder extends Binder {
        public FontService getService() {
            return FontService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clearTask drops the tracked list without making any pause call for running downloads.
        if (mFontPresenter != null) {
            mFontPresenter.clearTask();
            mFontPresenter = null;
        }
    }
}
