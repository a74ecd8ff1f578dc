/*
 * Declares the three roles for uploading user action logs: the presenter takes a list of
 * LogRequest, the model sends it and reports back through an OnRequestCallback, and the view is
 * told when the upload result arrives.
 */
package com.alvavex.readerlib.httprequest.useractioninfo;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.LogRequest;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.List;

/**
 * 1,提供相关接口<br>
 * 2,提供注释<br>
 */
public class UserActionInfoContract {
    public  interface  IModel extends IBaseModel{
        void uploadActionList(OnRequestCallback subscriber, List<LogRequest> logRequests);
    }
    public interface IView extends IBaseView{
        /**
         * 显示操作记录上传结果
         */
        void showUploadActionInfoResult();
    }
    public interface IPresenter{
        /**
         * 上传操作记录
         * @param logRequests 需要上传的操作记录
         */
        void uploadActionList(List<LogRequest> logRequests);

    }

}
