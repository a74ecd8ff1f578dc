/*
 * Loads recommended books for an appType and hands them to a view, falling back step by step when
 * data is missing. The chain runs from a remote request through the model when the device is
 * online, to resources the model holds locally, to three entries built in memory. The view is
 * fixed at construction and receives every result through showRecommenderBooksResult or
 * showSoulSentenceResult. A second request fetches sentence lists, but only when online. The
 * remaining methods forward request times and last indexes to one model held in a static field, so
 * every presenter instance reads and writes the same model state.
 */
package com.alvavex.readerlib.httprequest.startRecommender;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.GetUserResourceInfo;
import com.alvavex.readerlib.bean.SoulSentence;
import com.alvavex.readerlib.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.functions.Action1;

public class StartRecommenderPresenter implements StartRecommenderContract.IGetPresenter {

    /**
     * getName returns the fully qualified class name; in the shown code it is used only as the tag
     * of the sentence-request error log.
     */
    private final String TAG = StartRecommenderPresenter.class.getName();
    private final Object object = new Object();

    public final static int     QUEST_TYPE_LOCK_SCREEN      = 0;
    public final static int     QUEST_TYPE_BREADER          = 1;
    public final static int     QUEST_TYPE_SPLASH_SCREEN    = 2;
    public final static int     QUEST_TYPE_SOULSENTENCE     = 3;
    public final static int     QUEST_TYPE_BOOKRACK         = 4;
    public final static String HTTP_PREFIX      = "http://";
    /**
     * Prepended to an integer mipmap id to form the cover and picture strings of the built-in
     * entries, so the result is this prefix followed by the decimal digits of the R value.
     */
    public final static String RES_PREFIX       = "res:///";

    // 默认书籍的id
    public final static long DEFAULT_BOOK_ID_1 = 20170727090390L;
    public final static long DEFAULT_BOOK_ID_2 = 20170727150079L;
    public final static long DEFAULT_BOOK_ID_3 = 20170622110725L;

    /**
     * Milliseconds in one day: 1000 × 60 × 60 × 24 = 86,400,000. The product is computed in int
     * arithmetic and fits below Integer.MAX_VALUE before it is widened to long.
     */
    public final static long DAY_TIMESTAMP  = 1000 * 60 * 60 * 24;

    private StartRecommenderContract.IGetView mGetView = null;
    /**
     * Static, so it is shared by all presenter instances and outlives any single view; the time
     * and index accessors below therefore act on common state.
     */
    private static StartRecommenderModel mStartRecommenderModel = new StartRecommenderModel();

    /**
     * Rejects a null view up front, so every callback below can call mGetView without a null
     * check.
     */
    public StartRecommenderPresenter(StartRecommenderContract.IGetView getView){
        if (getView == null){
            throw new IllegalArgumentException("mGetView不能为空！");
        }
        mGetView            =   getView;
    }

    @Override
    public void getRecommenderBooksResult(final int appType, String imei, int isStartup) {
        if (NetworkUtils.isConnected(RApplication.getApplication())){
            mStartRecommenderModel.getUseResourceResult(new Subscriber<List<GetUserResourceInfo>>() {
                @Override
                public void onCompleted() {

                }
                @Override
                public void onError(Throwable e) {
                    // A failed remote request falls back to local data before logging, so the view
                    // can still receive a list after an error.
                    getLoacalRecommendInfos(appType);
                    YLLog.e("onError", " e = " + e.toString());
                }
                @Override
                public void onNext(List<GetUserResourceInfo> getUserResourceInfoList) {
                    // An empty remote list is treated like a failure and also triggers the local
                    // fallback, so the view is never handed an empty list from this branch.
                    if (getUserResourceInfoList.size() != 0){
                        mGetView.showRecommenderBooksResult(appType,getUserResourceInfoList);
                    } else {
                        getLoacalRecommendInfos(appType);
                    }
                }
            }, appType,imei, isStartup);
        } else {
            getLoacalRecommendInfos(appType);
        }
    }

    /**
     * Runs the local lookup through the model; whether and when the callback fires depends on the
     * model.
     */
    private void getLoacalRecommendInfos(final int appType) {
        getLocalResourceInfos(new Action1<List<GetUserResourceInfo>>() {
            @Override
            public void call(List<GetUserResourceInfo> getUserResourceInfos) {
                // Both a null list and an empty list lead to the built-in entries.
                if (getUserResourceInfos != null && getUserResourceInfos.size() > 0){
                    mGetView.showRecommenderBooksResult(appType,getUserResourceInfos);
                } else {
                    addFLBookRackThreeBooks(appType);
                }
            }
        });
    }

    private void addFLBookRackThreeBooks(int appType) {
        // The built-in list is delivered only when BASE_URL equals this exact string; for any
        // other base URL this path ends without calling the view.
        if (RApplication.BASE_URL.equals("http://api.bookapp.example/")){
            mGetView.showRecommenderBooksResult(appType, getUserResourceInfoList());
        }
    }

    /**
     * Builds a new list on each call with three entries in fixed order: DEFAULT_BOOK_ID_3 first,
     * then _2, then _1. All three have id and reourceId 0, isPay 0, isVipFree 0, resourceType 2,
     * requestType 2, and the same validTime and invalidTime values. Each shareUrl carries the
     * entry's bookId as its query parameter.
     */
    private List<GetUserResourceInfo> getUserResourceInfoList(){
        List<GetUserResourceInfo> getUserResourceInfoList = new ArrayList<>();
        GetUserResourceInfo leadershipInfo = new GetUserResourceInfo();
        {
            leadershipInfo.id                    = 0;
            leadershipInfo.author                = "(美)约翰C.麦克斯维尔(John C.Maxwell)";
            leadershipInfo.bookId                = DEFAULT_BOOK_ID_3;
            leadershipInfo.bookName              = "领导力21法则";
            leadershipInfo.briefIntroduction     = "领导力经典必读书目,全球领导力研究大师John C.Maxwell博士40余年集大成之作.一切组织和个人的荣耀与衰落，都源自领导力！《福布斯》《纽约时报》《商业周刊》《华尔街日报》、美国Amazon经典畅销书！拥有你想拥有的工作，成为你想成为的人，做任何你想做的事。《领导力21法则》是全球第一领导力大师——麦克斯维尔博士40年研究的集大成之作。他以21条清晰的法则，彻底讲透了提升领导力的方方面面，将抽象的领导力概念以具象的方式呈现。麦克斯维尔博士认为：一切组织和个人的兴衰都源自领导力，而领导力不是一种与生俱来的天赋，它是一种可以学习掌握，并能逐步提升的思维模式，一旦了解其中的秘诀，任何人就能很快拥有领导力。在风靡全球20年中，《领导力21法则》总销量超过1000万册，一直作为领导力领域的首选读本而广为人知。麦克斯维尔博士凭借此书，被世界领导力评选机构誉为“大师中的大师”。无论是培养将军的西点军校，培养政治家的哈佛大学，或是培养商界精英的世界500强公司，都聘请麦克斯维尔博士专门开设领导力课程，并以“无论100年前还是100年后，只要身在工作场所，就一定需要学习并不断提升领导力”为评语，...";
            leadershipInfo.coverUrl              = RES_PREFIX + R.mipmap.built_in_three;
            leadershipInfo.downUrl               = "http://oss.bookapp.example/book/12/20170622110725/0/d9d6418a-8ee3-45d6-9901-ed39dbfe317d_try_read.epub";
            // Only this first entry has fileFormat 2 and a non-empty download URL, which is the
            // same as its tryReadUrl; the other two use format 1 with empty download and try-read
            // URLs.
            leadershipInfo.fileFormat            = 2;
            leadershipInfo.isPay                 = 0;
            // Parsing a decimal string literal gives the same long a numeric literal would; the
            // value is repeated unchanged in all three entries.
            leadershipInfo.invalidTime           = Long.parseLong("1530151200000");
            leadershipInfo.resourceDescription   = "领导力经典必读书目,全球领导力研究大师John C.Maxwell博士40余年集大成之作.一切组织和个人的荣耀与衰落，都源自领导力！《福布斯》《纽约时报》《商业周刊》《华尔街日报》、美国Amazon经典畅销书！拥有你想拥有的工作，成为你想成为的人，做任何你想做的事。《领导力21法则》是全球第一领导力大师——麦克斯维尔博士40年研究的集大成之作。他以21条清晰的法则，彻底讲透了提升领导力的方方面面，将抽象的领导力概念以具象的方式呈现。麦克斯维尔博士认为：一切组织和个人的兴衰都源自领导力，而领导力不是一种与生俱来的天赋，它是一种可以学习掌握，并能逐步提升的思维模式，一旦了解其中的秘诀，任何人就能很快拥有领导力。在风靡全球20年中，《领导力21法则》总销量超过1000万册，一直作为领导力领域的首选读本而广为人知。麦克斯维尔博士凭借此书，被世界领导力评选机构誉为“大师中的大师”。无论是培养将军的西点军校，培养政治家的哈佛大学，或是培养商界精英的世界500强公司，都聘请麦克斯维尔博士专门开设领导力课程，并以“无论100年前还是100年后，只要身在工作场所，就一定需要学习并不断提升领导力”为评语，...";
            leadershipInfo.picUrl                = RES_PREFIX + R.mipmap.built_in_three;
            leadershipInfo.reourceId             = 0;
            leadershipInfo.resourceType          = 2;
            leadershipInfo.resourceUrl           = "";
            leadershipInfo.validTime             = Long.parseLong("1498615200000");
            leadershipInfo.requestType           = 2;
            leadershipInfo.shareUrl              = "http://api.bookapp.example/webApp/share.html?bookId=20170622110725";
            leadershipInfo.hasShareUrl           = 1;
            leadershipInfo.isVipFree             = 0;
            leadershipInfo.tryReadUrl            = "http://oss.bookapp.example/book/12/20170622110725/0/d9d6418a-8ee3-45d6-9901-ed39dbfe317d_try_read.epub";
            leadershipInfo.wordCount             = 99277;
            leadershipInfo.tryReadSerialNumber   = 14;
            getUserResourceInfoList.add(leadershipInfo);
        }

        GetUserResourceInfo crimeInfo = new GetUserResourceInfo();
        {
            crimeInfo.id                    = 0;
            crimeInfo.author                = "雷米";
            crimeInfo.bookId                = DEFAULT_BOOK_ID_2;
            crimeInfo.bookName              = "心理罪（全集）";
            crimeInfo.briefIntroduction     = "60万读者口碑推荐，中国心理犯罪小说人雷米，正能量出击给罪犯画像、罪与罚的仪式、黑暗心灵的救赎、人与城的和解，套装五册，带你开启一段酣畅淋漓的《心理罪》之旅。包含《暗河》《画像》《教化场》《城市之光》《第七个读者》。";
            // Cover and picture share one built-in mipmap per entry, so both fields hold the same
            // res string.
            crimeInfo.coverUrl              = RES_PREFIX + R.mipmap.built_in_two;
            crimeInfo.downUrl               = "";
            crimeInfo.fileFormat            = 1;
            crimeInfo.isPay                 = 0;
            crimeInfo.invalidTime           = Long.parseLong("1530151200000");
            crimeInfo.resourceDescription   = "60万读者口碑推荐，中国心理犯罪小说人雷米，正能量出击给罪犯画像、罪与罚的仪式、黑暗心灵的救赎、人与城的和解，套装五册，带你开启一段酣畅淋漓的《心理罪》之旅。包含《暗河》《画像》《教化场》《城市之光》《第七个读者》。";
            crimeInfo.picUrl                = RES_PREFIX + R.mipmap.built_in_two;
            crimeInfo.reourceId             = 0;
            crimeInfo.resourceType          = 2;
            crimeInfo.resourceUrl           = "";
            crimeInfo.validTime             = Long.parseLong("1498615200000");
            crimeInfo.requestType           = 2;
            crimeInfo.shareUrl              = "http://api.bookapp.example/webApp/share.html?bookId=20170727150079";
            crimeInfo.hasShareUrl           = 1;
            crimeInfo.isVipFree             = 0;
            crimeInfo.tryReadUrl            = "";
            crimeInfo.wordCount             = 1090698;
            crimeInfo.tryReadSerialNumber   = 8;
            getUserResourceInfoList.add(crimeInfo);
        }

        GetUserResourceInfo threeBodyInfo = new GetUserResourceInfo();
        {
            threeBodyInfo.id                    = 0;
            threeBodyInfo.author                = "刘慈欣";
            threeBodyInfo.bookId                = DEFAULT_BOOK_ID_1;
            Long.parseLong("20170727090390");
            threeBodyInfo.bookName              = "三体（全集）";
            threeBodyInfo.briefIntroduction     = "文化大革命如火如荼进行的同时，军方探寻外星文明的绝密计划“红岸工程”取得了突破性进展。但在按下发射键的那一刻，历经劫难的叶文洁没有意识到，她彻底改变了人类的命运。地球文明向宇宙发出的第一声啼鸣，以太阳为中心，以光速向宇宙深处飞驰……四光年外，“三体文明”正苦苦挣扎——三颗无规则运行的太阳主导下的百余次毁灭与重生逼迫他们逃离母星。而恰在此时，他们接收到了地球发来的信息。在运用超技术锁死地球人的基础科学之后，三体人庞大的宇宙舰队开始向地球进发……人类的末日悄然来临。";
            threeBodyInfo.coverUrl              = RES_PREFIX + R.mipmap.built_in_one;
            threeBodyInfo.downUrl               = "";
            threeBodyInfo.fileFormat            = 1;
            threeBodyInfo.isPay                 = 0;
            threeBodyInfo.invalidTime           = Long.parseLong("1530151200000");
            threeBodyInfo.resourceDescription   = "文化大革命如火如荼进行的同时，军方探寻外星文明的绝密计划“红岸工程”取得了突破性进展。但在按下发射键的那一刻，历经劫难的叶文洁没有意识到，她彻底改变了人类的命运。地球文明向宇宙发出的第一声啼鸣，以太阳为中心，以光速向宇宙深处飞驰……四光年外，“三体文明”正苦苦挣扎——三颗无规则运行的太阳主导下的百余次毁灭与重生逼迫他们逃离母星。而恰在此时，他们接收到了地球发来的信息。在运用超技术锁死地球人的基础科学之后，三体人庞大的宇宙舰队开始向地球进发……人类的末日悄然来临。";
            threeBodyInfo.picUrl                = RES_PREFIX + R.mipmap.built_in_one;
            threeBodyInfo.reourceId             = 0;
            threeBodyInfo.resourceType          = 2;
            threeBodyInfo.resourceUrl           = "";
            threeBodyInfo.validTime             = Long.parseLong("1498615200000");
            threeBodyInfo.requestType           = 2;
            threeBodyInfo.shareUrl              = "http://api.bookapp.example/webApp/share.html?bookId=20170727090390";
            threeBodyInfo.hasShareUrl           = 1;
            threeBodyInfo.isVipFree             = 0;
            threeBodyInfo.tryReadUrl            = "";
            threeBodyInfo.wordCount             = 869640;
            threeBodyInfo.tryReadSerialNumber   = 3;
            getUserResourceInfoList.add(threeBodyInfo);
        }
        return getUserResourceInfoList;
    }

    @Override
    public void getSoulSentence(String imei) {
        if (NetworkUtils.isConnected(RApplication.getApplication())){
            mStartRecommenderModel.getSoulSentenceResult(new Subscriber<List<SoulSentence>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only logged; the view is not told that the request failed.
                    YLLog.d(TAG, e.getMessage());
                }

                @Override
                public void onNext(List<SoulSentence> soulSentenceList) {
                    // The list is forwarded unchanged, so an empty list still reaches the view,
                    // unlike the book request.
                    mGetView.showSoulSentenceResult(soulSentenceList);
                }
            },imei);
        }
    }

    /**
     * This accessor and the five time setters and getters that follow delegate to the shared
     * static model without any checks of their own.
     */
    public long getLockScreenRecommandRequestTime(){
        return mStartRecommenderModel.getLockScreenRecommandRequestTime();
    }

    public void setLockScreenRecommandRequestTime(long requestTime){
        mStartRecommenderModel.setLockScreenRecommandRequestTime(requestTime);
    }

    public long getBookRecommandRequestTime(){
        return mStartRecommenderModel.getBookRecommandRequestTime();
    }

    public void setBookRecommandRequestTime(long requestTime){
        mStartRecommenderModel.setBookRecommandRequestTime(requestTime);
    }

    public long getSoulSentenceResultRequestTime(){
        return mStartRecommenderModel.getSoulSentenceResultRequestTime();
    }

    public void setSoulSentenceResultRequestTime(long requestTime){
        mStartRecommenderModel.setSoulSentenceResultRequestTime(requestTime);
    }

    /**
     * The last-index accessors also delegate straight to the shared model, so an index set through
     * one presenter is seen by every other presenter.
     */
    public int getLockScreenRecommandLastIndex(){
        return mStartRecommenderModel.getLockScreenRecommandLastIndex();
    }

    public void setLockScreenRecommandLastIndex(int lastIndex){
        mStartRecommenderModel.setLockScreenRecommandLastIndex(lastIndex);
    }

    public int getBookRecommandLastIndex(){
        return mStartRecommenderModel.getBookRecommandLastIndex();
    }

    public void setBookRecommandLastIndex(int lastIndex){
        mStartRecommenderModel.setBookRecommandLastIndex(lastIndex);
    }

    public int getSoulSentenceResultLastIndex(){
        return mStartRecommenderModel.getSoulSentenceResultLastIndex();
    }

    public void setSoulSentenceResultLastIndex(int lastIndex){
        mStartRecommenderModel.setSoulSentenceResultLastIndex(lastIndex);
    }

    /**
     * Public wrapper that the private local-fallback path also uses; the action receives whatever
     * list the model supplies, which may be null.
     */
    public void getLocalResourceInfos(Action1<List<GetUserResourceInfo>> action1) {
        mStartRecommenderModel.getLocalResourceInfos(action1);
    }
}
