/*
 * Groups the three roles of the font screen. The view receives the font list, and the presenter is
 * driven by the view. The model performs the sync request, downloads, existence checks and
 * pausing. The presenter methods mirror the model's, but sync results go back to the view rather
 * than to a callback.
 */
package com.alvavex.readerlib.modules.font;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BaseFont;
import com.alvavex.readerlib.download.DownloadInfo;
import com.alvavex.readerlib.download.listener.DownloadOnNextListener;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.font.bean.FontBean;

import java.util.List;

/**
 * FontContract
 */

public class FontContract extends BaseContract {
    public interface IView extends IBaseView {
        void showFontList(List<FontBean> fontBeanList);
    }

    public interface IPresenter {
        void syncFontList(long lastSyncTime);

        void download(FontBean fontBean);

        boolean isFontExidt(FontBean fontBean);

        void pause(FontBean fontBean);
    }

    public interface IModel extends IBaseModel {
        void syncFontList(long lastSyncTime, OnRequestCallback<BaseFont<FontBean>> subscriber);

        void download(FontBean fontBean, DownloadOnNextListener<DownloadInfo> listener);

        boolean isFontExist(FontBean fontBean);

        void pause(FontBean fontBean);
    }
}
