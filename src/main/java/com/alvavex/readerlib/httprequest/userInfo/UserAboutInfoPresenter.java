/*
 * Connects each presenter call to the matching model request and translates the model's callback
 * into calls on one of four view types. Each constructor takes one kind of view, stores it in its
 * own field and creates a new UserAboutInfoModel, while the other view fields stay null. A
 * presenter built for one view may therefore only run the requests that report to that view.
 * User-about and reader card report to IView, level and rights to IPersonView, area and
 * preferences to IPresonalDataView, and edit to IPersonEditView.
 */
package com.alvavex.readerlib.httprequest.userInfo;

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

public class UserAboutInfoPresenter implements UserAboutInfoContract.IPresenter {
    /**
     * Target for getUserAbout and judgeReadCard; set only by the IView constructor.
     */
    private UserAboutInfoContract.IView mUserAboutInfoView;
    /**
     * Created in every constructor, so each presenter has its own model.
     */
    private UserAboutInfoContract.IModel mUserAboutInfoModel;


    // 公用的
    private UserAboutInfoContract.IPersonView mShowPersonalView;

    // 个人
    private UserAboutInfoContract.IPresonalDataView mShowPresonalDataView;

    // 个人信息修改
    private UserAboutInfoContract.IPersonEditView mShowPersonEditView;

    /**
     * A null view is rejected with IllegalArgumentException, so the problem shows at construction
     * rather than when a result arrives.
     */
    public UserAboutInfoPresenter(UserAboutInfoContract.IView userView) {
        if (userView == null) {
            throw new IllegalArgumentException("mUserAboutInfoView不能为空！");
        }

        mUserAboutInfoView = userView;
        mUserAboutInfoModel = new UserAboutInfoModel();
    }

    /**
     * Same check for the level and rights view; the other three view fields remain null.
     */
    public UserAboutInfoPresenter(UserAboutInfoContract.IPersonView sshowPersonView) {
        if (sshowPersonView == null) {
            throw new IllegalArgumentException("sshowPersonView不能为空！");
        }

        mShowPersonalView = sshowPersonView;
        mUserAboutInfoModel = new UserAboutInfoModel();
    }

    public UserAboutInfoPresenter(UserAboutInfoContract.IPresonalDataView presonalDataView) {
        if (presonalDataView == null) {
            throw new IllegalArgumentException("showPresonalDataView不能为空！");
        }

        mShowPresonalDataView = presonalDataView;
        mUserAboutInfoModel = new UserAboutInfoModel();
    }

    public UserAboutInfoPresenter(UserAboutInfoContract.IPersonEditView personEditView) {
        if (personEditView == null) {
            throw new IllegalArgumentException("showPersonEditView不能为空！");
        }

        mShowPersonEditView = personEditView;
        mUserAboutInfoModel = new UserAboutInfoModel();
    }

    /**
     * Forwards all four callback outcomes unchanged to the IView hooks; judgeReadCard below routes
     * to the same hooks, so both requests display through showUserAbout.
     */
    @Override
    public void getUserAbout() {
        mUserAboutInfoModel.getUserAbout(new OnRequestCallback<UserAboutInfo>() {
            @Override
            public void onSuccess(UserAboutInfo userAboutInfo) {
                mUserAboutInfoView.showUserAbout(userAboutInfo);
            }

            @Override
            public void onException(Throwable e) {
                mUserAboutInfoView.onUserAboutException(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                mUserAboutInfoView.onUserAboutFailed(code, msg);
            }

            @Override
            public void onFinish() {
                mUserAboutInfoView.onUserAboutFinish();
            }
        });
    }

    @Override
    public void judgeReadCard() {
        mUserAboutInfoModel.judgeReadCard(new OnRequestCallback<UserAboutInfo>() {
            @Override
            public void onSuccess(UserAboutInfo userAboutInfo) {
                mUserAboutInfoView.showUserAbout(userAboutInfo);
            }

            @Override
            public void onException(Throwable e) {
                mUserAboutInfoView.onUserAboutException(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                mUserAboutInfoView.onUserAboutFailed(code, msg);
            }

            @Override
            public void onFinish() {
                mUserAboutInfoView.onUserAboutFinish();
            }
        });
    }

    /**
     * Both this method and getLevel report to IPersonView: the overloaded showPersonalData picks
     * the rights or level version by argument type, and both share the failure, exception and
     * finish hooks.
     */
    @Override
    public void getRightsSummary() {
        mUserAboutInfoModel.getRightsSummary(new OnRequestCallback<RightsSummary>() {
            @Override
            public void onSuccess(RightsSummary rightsSummary) {
                mShowPersonalView.showPersonalData(rightsSummary);
            }

            @Override
            public void onException(Throwable e) {
                mShowPersonalView.onGetPersonalDataException(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                mShowPersonalView.onGetPersonalDataFailed(code, msg);
            }

            @Override
            public void onFinish() {
                mShowPersonalView.onGetPersonalDataFinish();
            }
        });
    }
    @Override
    public void getLevel() {
        mUserAboutInfoModel.getLevel(new OnRequestCallback<LevelBean>() {
            @Override
            public void onSuccess(LevelBean levelBean) {
                mShowPersonalView.showPersonalData(levelBean);
            }

            @Override
            public void onException(Throwable e) {
                mShowPersonalView.onGetPersonalDataException(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                mShowPersonalView.onGetPersonalDataFailed(code, msg);
            }

            @Override
            public void onFinish() {
                mShowPersonalView.onGetPersonalDataFinish();
            }
        });
    }

    /**
     * Only a success path exists here: the model hands over the grouped area map, and no failure
     * or finish hook of the view is called for this request.
     */
    @Override
    public void getAreaData() {
        mUserAboutInfoModel.getAreaData(new Action1<LinkedHashMap<AreaBean, List<AreaBean>>>() {
            @Override
            public void call(LinkedHashMap<AreaBean, List<AreaBean>> areaBeans) {
                mShowPresonalDataView.showAreaData(areaBeans);
            }
        });
    }

    @Override
    public void getPreferencList() {
        // Preference results and errors go to the IUserView hooks of IPresonalDataView, the same
        // hooks edit uses on its own view type.
        mUserAboutInfoModel.getPreferencList(new OnRequestCallback<List<Preferenc>>() {
            @Override
            public void onSuccess(List<Preferenc> preferencs) {
                mShowPresonalDataView.showPreference(preferencs);
            }

            @Override
            public void onException(Throwable e) {
                mShowPresonalDataView.onUserException(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                mShowPresonalDataView.onUserFailed(code, msg);
            }

            @Override
            public void onFinish() {
                mShowPresonalDataView.onGetUserDataFinish();
            }
        });
    }

    /**
     * The callback goes first and the user second, matching the model's edit signature; the model
     * reads the user field by field.
     */
    @Override
    public void edit(User users) {
        mUserAboutInfoModel.edit(new OnRequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // The Integer from the server is passed through without being interpreted.
                mShowPersonEditView.showEditResult(integer);
            }

            @Override
            public void onException(Throwable e) {
                mShowPersonEditView.onUserException(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                mShowPersonEditView.onUserFailed(code, msg);
            }

            @Override
            public void onFinish() {
                mShowPersonEditView.onGetUserDataFinish();
            }
        }, users);
    }

}
