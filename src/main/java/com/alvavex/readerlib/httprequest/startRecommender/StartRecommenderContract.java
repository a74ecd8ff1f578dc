/*
 * Declares the MVP contract for start-up recommendations. The get side fetches recommended
 * resources and soul-sentence images, and the add side reports user actions. Models return results
 * through RxJava Subscribers, and the get view receives the resulting lists. IAddView and
 * IAddPresenter declare no members of their own.
 */
package com.alvavex.readerlib.httprequest.startRecommender;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.GetUserResourceInfo;
import com.alvavex.readerlib.bean.SoulSentence;
import com.alvavex.readerlib.bean.UserActionInfo;

import java.util.List;

import rx.Subscriber;

public class StartRecommenderContract {
    /**
     * Both methods report only through the supplied subscriber. Their other arguments are sent by
     * the model as request parameters.
     */
    public interface IGetModel extends IBaseModel {
        /**
         * 获取
         *
         * @param subscriber 回调
         * @param imei
         */
        void getUseResourceResult(Subscriber<List<GetUserResourceInfo>> subscriber, int appType, String imei, int isStartup);

        /**
         * 获取Soul的图片
         * @param subscriber
         * @param imei
         */
        void getSoulSentenceResult(Subscriber<List<SoulSentence>> subscriber, String imei);
    }

    public interface IAddModel extends IBaseModel {
        /**
         * 提交用户操作信息
         *
         * @param userActionInfo 用户操作信息
         */
        void addUserActionInfo(UserActionInfo userActionInfo);
    }

    public interface IGetView extends IBaseView {
        /**
         * 推荐的图书信息返回视图
         *
         * @param type
         * @param getUserResourceInfos
         */
        void showRecommenderBooksResult(int type, List<GetUserResourceInfo> getUserResourceInfos);

        /**
         * Soul Sentences
         * @param soulSentences
         */
        void showSoulSentenceResult(List<SoulSentence> soulSentences);
    }

    public interface IAddView extends IBaseView {
    }

    /**
     * isStartup is an int flag, not a boolean; the model sends it as its decimal string.
     */
    public interface IGetPresenter {
        /**
         * 获取推荐资源
         * @param type 资源类型
         * @param isStartup 是否是开机启动
         */
        void getRecommenderBooksResult(int type, String imei, int isStartup);

        /**
         * 获取Soul的图片
         *
         * @param imei
         */
        void getSoulSentence(String imei);
    }

    public interface IAddPresenter {
    }
}
