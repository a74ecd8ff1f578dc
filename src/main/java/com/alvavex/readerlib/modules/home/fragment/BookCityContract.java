/*
 * Declares the MVP pieces of the book city page: the fragment implements IView, the presenter
 * implements IPresenter, and a model implements IModel. Model calls deliver their results to an rx
 * Subscriber and cover reading and storing book city lists per channel type locally, fetching them
 * remotely, and the same for VIP info. The view receives only the final lists and VIP info.
 */
package com.alvavex.readerlib.modules.home.fragment;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookCityInfo;
import com.alvavex.readerlib.bean.UserAboutInfo;

import java.util.List;

import rx.Subscriber;

public class BookCityContract extends BaseContract {
    interface IPresenter {
        void getBookCityInfo(long channelType);

        void getVIPInfo();
    }

    interface IModel extends IBaseModel {
        void getLocalVIPInfo(Subscriber<UserAboutInfo> subscriber);

        void getLocalBookCityInfos(Subscriber<List<BookCityInfo>> subscriber, long channelType);

        void getRemoteBookCityInfos(Subscriber<List<BookCityInfo>> subscriber, long channelType);

        void setLocalBookCityInfos(Subscriber<List<BookCityInfo>> subscriber, long channelType, List<BookCityInfo> bookCityInfos);

        void getRemoteVIPInfo(Subscriber<UserAboutInfo> subscriber);

        void setLocalVIPInfo(Subscriber<UserAboutInfo> subscriber, UserAboutInfo userAboutInfo);
    }

    interface IView extends IBaseView {
        void setVIPInfo(UserAboutInfo userAboutInfo);

        void setBookCityInfo(List<BookCityInfo> bookCityInfos);
    }
}
