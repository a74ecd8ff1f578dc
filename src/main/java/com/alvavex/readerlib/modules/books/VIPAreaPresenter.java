/*
 * Loads three parts of the VIP page (banners, VIP user info and VIP books) from a VIPAreaModel and
 * pushes each result to the view. Every getter first asks the model for the locally stored value
 * and shows it. Then, in that subscriber's onCompleted, it makes the remote request, shows the
 * fresh value and writes it back to local storage. The view can therefore be updated twice per
 * call, first from the cache and then from the network. Banners pass through a time-window filter
 * before display, while the other two results are shown as received.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Subscriber;

public class VIPAreaPresenter extends BasePresenter implements VIPAreaContract.IPresenter{
    /**
     * Receives every result, and is called from the subscriber callbacks below.
     */
    private VIPAreaContract.IView view;
    private VIPAreaModel model;

    public VIPAreaPresenter(VIPAreaContract.IView view){
        this.view = view;
        model = new VIPAreaModel();
    }

    /**
     * Only the remote banner request uses the imei; the local load takes no argument.
     */
    @Override
    public void getBannerInfos(final String imei) {
        // The remote request starts from the local onCompleted, which a local load error calls
        // too.
        model.getLocalBannerInfos(new Subscriber<List<BannerInfo>>() {
            @Override
            public void onCompleted() {
                model.getRemoteBannerInfos(new Subscriber<List<BannerInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(final List<BannerInfo> bannerInfos) {
                        // The remote list is saved unfiltered below, so expiry is checked again
                        // each time the cache is read and shown.
                        view.setBannerInfos(filters(bannerInfos));
                        // The save subscriber ignores all of its callbacks, so a failed write
                        // changes nothing the view has already been given.
                        model.setLocalBannerInfos(new Subscriber<List<BannerInfo>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<BannerInfo> bannerInfos1) {

                            }
                        },bannerInfos);
                    }
                }, imei);
            }

            @Override
            public void onError(Throwable e) {
                onCompleted();
            }

            @Override
            public void onNext(List<BannerInfo> bannerInfos) {
                // Cached banners are filtered against the current time, so entries stored earlier
                // that have since expired are hidden.
                view.setBannerInfos(filters(bannerInfos));
            }
        });
    }

    @Override
    public void getVIPInfo() {
        // Uses the same cache-then-network sequence as getBannerInfos, and a local error is also
        // forwarded to onCompleted so the remote fetch still runs.
        model.getLocalVIPInfo(new Subscriber<UserAboutInfo>() {
            @Override
            public void onCompleted() {
                model.getRemoteVIPInfo(new Subscriber<UserAboutInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UserAboutInfo aboutInfo) {
                        // The fresh info replaces whatever the cached onNext showed, and is then
                        // persisted for the next call.
                        view.setVIPInfo(aboutInfo);
                        model.setLocalVIPInfo(new Subscriber<UserAboutInfo>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(UserAboutInfo aboutInfo) {

                            }
                        },aboutInfo);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                onCompleted();
            }

            @Override
            public void onNext(UserAboutInfo aboutInfo) {
                view.setVIPInfo(aboutInfo);
            }
        });
    }

    @Override
    public void getVIPBooks() {
        // Uses the same sequence again, but a remote failure here is reported through
        // view.networkError, after any cached books were already delivered.
        model.getLocalVIPBooks(new Subscriber<List<BookRackInfo>>() {
            @Override
            public void onCompleted() {
                model.getRemoteVIPBooks(new Subscriber<List<BookRackInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.networkError();
                    }

                    @Override
                    public void onNext(final List<BookRackInfo> bookRackInfos) {
                        view.setVIPBooks(bookRackInfos);
                        model.setLocalVIPBooks(new Subscriber<List<BookRackInfo>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<BookRackInfo> bookRackInfos1) {

                            }
                        },bookRackInfos);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                onCompleted();
            }

            @Override
            public void onNext(List<BookRackInfo> bookRackInfos) {
                view.setVIPBooks(bookRackInfos);
            }
        });
    }

    /**
     * Keeps banners whose window strictly contains the current epoch-millisecond time. It returns
     * null, not an empty list, for null or empty input, but an empty list when every banner is out
     * of its window. Example: with validTime 1000 and invalidTime 2000, a time of 1500 keeps the
     * banner, while 1000 or 2000 drop it because both bounds are exclusive.
     */
    private List<BannerInfo> filters(List<BannerInfo> bannerInfos){
        List<BannerInfo> temps = null;
        if(bannerInfos != null && !bannerInfos.isEmpty()){
            temps = new ArrayList<>();
            long time = Calendar.getInstance().getTimeInMillis();
            for(BannerInfo bannerInfo : bannerInfos){
                if(time > bannerInfo.validTime && time < bannerInfo.invalidTime){
                    temps.add(bannerInfo);
                }
            }
        }
        return temps;
    }
}
