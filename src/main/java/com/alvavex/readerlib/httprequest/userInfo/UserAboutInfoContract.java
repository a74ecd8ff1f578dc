/*
 * Groups the interfaces of a presenter, model and view split around user data. Presenter methods
 * take no callback, model methods take one, and results reach whichever view interface the
 * presenter was built with. Model requests report through OnRequestCallback with four outcomes:
 * success, failure code and message, exception, and finish. Area data instead comes through a bare
 * Action1 that carries only the value. The view interfaces split these outcomes by screen:
 * user-about info, level and rights, area and preference lists, and profile editing, with the last
 * two sharing hooks from IUserView.
 */
package com.alvavex.readerlib.httprequest.userInfo;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.AreaBean;
import com.alvavex.readerlib.bean.LevelBean;
import com.alvavex.readerlib.bean.Preferenc;
import com.alvavex.readerlib.bean.RightsSummary;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.LinkedHashMap;
import java.util.List;

import rx.functions.Action1;

/**
 * Has no members besides the nested interfaces.
 */
public class UserAboutInfoContract {

    /**
     * Methods take no callback and report to a view held by the implementation, so the matching
     * view must be supplied before a method is called.
     */
    public interface IPresenter {
        /**
         * 获取用户相关信息
         */
        void getUserAbout();



        /**
         * 判断读者证
         */
        void judgeReadCard();

        /**
         * 获取权益汇总信息
         */
        void getRightsSummary();

        /**
         * 获取等级会员信息
         */
        void getLevel();

        /**
         * 获取地址信息
         */
        void getAreaData();


        /**
         * 获取偏好信息
         */
        void getPreferencList();



        /**
         * 功能描述： 修改个人信息
         */
        void edit(User user);
    }

    /**
     * Each method hands its result to the given callback instead of returning it; edit takes the
     * callback first and the user second.
     */
    public interface IModel extends IBaseModel {
        /**
         * 获取用户相关信息
         */
        void getUserAbout(OnRequestCallback<UserAboutInfo> callback);

        /**
         * 判断读者证
         */
        void judgeReadCard(OnRequestCallback<UserAboutInfo> callback);

        /**
         * 获取权益汇总信息
         */
        void getRightsSummary(OnRequestCallback<RightsSummary> callback);
        /**
         * 获取等级会员信息
         */
        void getLevel(OnRequestCallback<LevelBean> callback);

        /**
         * 获取地址信息
         */
        void getAreaData(Action1<LinkedHashMap<AreaBean, List<AreaBean>>> callback);
        /**
         * 获取偏好信息
         */
        void getPreferencList(OnRequestCallback<List<Preferenc>> callback);

        /**
         * 功能描述： 修改个人信息
         */
        void edit(OnRequestCallback<Integer> callback,User user);
    }

    /**
     * Receives the results of both the user-about and the reader card requests through these same
     * four hooks, so a call alone does not show which request answered.
     */
    public interface IView extends IBaseView {

        /**
         * 显示相关数据
         * @param userAboutInfo 个人信息
         */
        void showUserAbout(UserAboutInfo userAboutInfo);

        /**
         * 请求数据服务器返回错误
         *
         * @param resultCode 错误码
         * @param msg        错误信息
         */
        void onUserAboutFailed(int resultCode, String msg);

        /**
         * 请求数据服务器端异常
         *
         * @param throwable 异常
         */
        void onUserAboutException(Throwable throwable);

        /**
         * 请求过程已完成
         */
        void onUserAboutFinish();
    }

    /**
     * Failure, exception and finish hooks shared by the area and preference view and by the edit
     * view.
     */
    public interface IUserView extends IBaseView
    {

        /**
         * 请求数据服务器返回错误
         *
         * @param resultCode 错误码
         * @param msg        错误信息
         */
        void onUserFailed(int resultCode, String msg);

        /**
         * 请求数据服务器端异常
         *
         * @param throwable 异常
         */
        void onUserException(Throwable throwable);

        /**
         * 请求过程已完成
         */
        void onGetUserDataFinish();
    }

    public interface IPersonView extends IBaseView
    {
        /**
         * Overloaded with the next method: the level result and the rights summary arrive under
         * one name, chosen by parameter type, and both report errors through the hooks below.
         */
        void showPersonalData(LevelBean levelBean);
        void showPersonalData(RightsSummary rightsSummary);
        /**
         * 请求数据服务器返回错误
         *
         * @param resultCode 错误码
         * @param msg        错误信息
         */
        void onGetPersonalDataFailed(int resultCode, String msg);

        /**
         * 请求数据服务器端异常
         *
         * @param throwable 异常
         */
        void onGetPersonalDataException(Throwable throwable);

        /**
         * 请求过程已完成
         */
        void onGetPersonalDataFinish();
    }


    /**
     * Adds the area map, keyed by province with each province's city list, and the preference
     * list.
     */
    public interface IPresonalDataView extends IUserView
    {
        // 显示地址数据
        void showAreaData(LinkedHashMap<AreaBean, List<AreaBean>> linkedHashMap);

        // 显示偏好列表
        void showPreference(List<Preferenc> list);

    }

    /**
     * Receives the integer returned by the profile edit request.
     */
    public interface IPersonEditView extends IUserView
    {

        // 编辑
        void showEditResult(Integer result);
    }
}
