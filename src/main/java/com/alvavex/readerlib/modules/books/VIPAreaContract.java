/*
 * Declares the VIP area's presenter, model and view roles. The view asks the presenter for
 * banners, VIP info and books and receives them back through IView. In the model, each kind of
 * data has a cached read, a cached write and a remote fetch, all reporting through an rx
 * Subscriber.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;

import java.util.List;

import rx.Subscriber;

/**
 * VIP专区契约
 */
public class VIPAreaContract extends BaseContract {

    interface IPresenter {
        void getBannerInfos(String imei);

        void getVIPInfo();

        void getVIPBooks();
    }

    /**
     * Every method delivers its result to the given subscriber instead of returning it, and the
     * set methods also take the value to store.
     */
    interface IModel extends IBaseModel {
        //banner
        void getLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber);

        void setLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber, List<BannerInfo> bannerInfos);

        void getRemoteBannerInfos(Subscriber<List<BannerInfo>> subscriber, String imei);

        //VIPInfo
        void getLocalVIPInfo(Subscriber<UserAboutInfo> subscriber);

        void setLocalVIPInfo(Subscriber<UserAboutInfo> subscriber, UserAboutInfo userAboutInfo);

        void getRemoteVIPInfo(Subscriber<UserAboutInfo> subscriber);

        //VIPBooks
        void getLocalVIPBooks(Subscriber<List<BookRackInfo>> subscriber);

        void setLocalVIPBooks(Subscriber<List<BookRackInfo>> subscriber, List<BookRackInfo> bookRackInfos);

        void getRemoteVIPBooks(Subscriber<List<BookRackInfo>> subscriber);
    }

    interface IView extends IBaseView {
        void setBannerInfos(List<BannerInfo> bannerInfos);

        void setVIPInfo(UserAboutInfo userAboutInfo);

        void setVIPBooks(List<BookRackInfo> bookRackInfos);

        void networkError();
    }
}
