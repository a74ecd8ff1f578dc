package com.alvavex.readerlib.modules.me.myrights;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.LevelRightsInfoBean;
import com.alvavex.readerlib.http.OnRequestCallback;

/**
 * Groups the view, model and presenter interfaces of the rights screen. The presenter passes the
 * page number and size to the model unchanged.
 */
public class MyRightsContract {


  /**
   * 我的权益模块 view层
   */
  public interface IView extends IBaseView{
      /**
       * Called only when the request succeeds. Failures and exceptions never reach the view.
       */
      void showRightsList(LevelRightsInfoBean levelRightsInfoBean);
  }

  /**
   * 我的权益模块 model层
   */
  public interface IModel extends IBaseModel {
    /**
     * 获取用户等级对应的权益列表
     * @param pageNo 当前页码
     * @param pageSize 页大小
     */
    void getRightsList( OnRequestCallback<LevelRightsInfoBean> subscriber, int pageNo, int pageSize);
  }

  /**
   * 我的权益模块 presenter层
   */
  public interface IPresenter {

    /**
     * 获取用户等级对应的权益列表
     * @param pageNo 当前页码
     * @param pageSize 页大小
     */
    void getRightsList(int pageNo, int pageSize);
  }
}
