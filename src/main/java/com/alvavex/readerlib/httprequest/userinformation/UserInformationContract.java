/*
 * Declares the app-update check: the presenter asks the model for the newest version, and the view
 * receives the result, errors, download progress and completion.
 */
package com.alvavex.readerlib.httprequest.userinformation;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.UpdateBean;
import com.alvavex.readerlib.http.OnRequestCallback;

public class UserInformationContract {
    public interface IPresenter{
        /**
         * 获取版本升级
         */
        void getAppUpdate();
    }
    /**
     * Update-check errors arrive through onUpdateErrorExecption with a code and a message, while
     * download errors arrive through onErrorExecption with no details; UserInformationPresenter
     * calls onFinish both when the check ends and when the download completes.
     */
    public interface IView extends IBaseView{

        /**
         * 更新的时候 出现异常
         * @param code
         * @param msg
         */
        void onUpdateErrorExecption(int code, String msg);
        void onErrorExecption();

        /**
         * 版本升级结果
         * @param updateBean
         */
        void showUpdateBean(UpdateBean updateBean);

        /**
         * 显示下载进度
         * @param readLength 已经下载的
         * @param countLength 总长度
         */
        void showUpdateProgress(long readLength, long countLength);

        /**
         * 下载完成
         */
        void onDownloadComplete();
        /**
         *  全部操作完成
         */
        void onFinish();

    }
    public  interface IModel extends IBaseModel{
        /**
         * appId and currVersion identify the installed app; os and sys are forwarded as given.
         */
        void getAppUpdate(OnRequestCallback<UpdateBean> subscriber,String appId, String currVersion, int os, int sys);

    }
}
