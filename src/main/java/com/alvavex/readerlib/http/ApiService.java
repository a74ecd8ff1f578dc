/*
 * Declares the app's HTTP endpoints as a Retrofit interface, with RxJava 1 Observables as the
 * return type. Each method maps to one POST path relative to the base URL, and its reply is
 * decoded into a BaseResponse whose payload type the method's generic argument fixes. Most methods
 * send a caller-built RequestBody as the whole request body; putLogFile instead sends a multipart
 * form with its own query parameters. Several methods share a path but decode the reply as
 * different types: bookmark getListByUser, bookmark sync, getAdNavigation, getRightsSummary and
 * bookrack getBookList each appear twice.
 */
package com.alvavex.readerlib.http;

import com.alvavex.readerlib.bean.AccInfo;
import com.alvavex.readerlib.bean.AppInfo;
import com.alvavex.readerlib.bean.BalanceInfoBean;
import com.alvavex.readerlib.bean.BaseFont;
import com.alvavex.readerlib.bean.BasePage;
import com.alvavex.readerlib.bean.BaseResponse;
import com.alvavex.readerlib.bean.BillInfo;
import com.alvavex.readerlib.bean.BookCityInfo;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.BookList;
import com.alvavex.readerlib.bean.BookMarkBean;
import com.alvavex.readerlib.bean.BookNoteBean;
import com.alvavex.readerlib.bean.BookRack;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.BookRackProgress;
import com.alvavex.readerlib.bean.BookShareBean;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.ChapterPriceBean;
import com.alvavex.readerlib.bean.CreateOrder;
import com.alvavex.readerlib.bean.CurrentRecomBean;
import com.alvavex.readerlib.bean.DelBookMark;
import com.alvavex.readerlib.bean.DelBookNote;
import com.alvavex.readerlib.bean.EditNote;
import com.alvavex.readerlib.bean.EndofReadingRecommendResult;
import com.alvavex.readerlib.bean.ExpenseCalendar;
import com.alvavex.readerlib.bean.GetBookMark;
import com.alvavex.readerlib.bean.GetBookNote;
import com.alvavex.readerlib.bean.GetUserResourceInfo;
import com.alvavex.readerlib.bean.GiftResult;
import com.alvavex.readerlib.bean.LevelBean;
import com.alvavex.readerlib.bean.LevelRightsInfoBean;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.bean.NetworkConfig;
import com.alvavex.readerlib.bean.NewsResult;
import com.alvavex.readerlib.bean.OrderInfo;
import com.alvavex.readerlib.bean.PagerBookInfo;
import com.alvavex.readerlib.bean.PayInfo;
import com.alvavex.readerlib.bean.Preferenc;
import com.alvavex.readerlib.bean.ReadCard;
import com.alvavex.readerlib.bean.RechargeBean;
import com.alvavex.readerlib.bean.ResponseSynMark;
import com.alvavex.readerlib.bean.ResponseSynNote;
import com.alvavex.readerlib.bean.RightsSummary;
import com.alvavex.readerlib.bean.SearchDetails;
import com.alvavex.readerlib.bean.SearchResult;
import com.alvavex.readerlib.bean.SignInInfo;
import com.alvavex.readerlib.bean.SoulSentence;
import com.alvavex.readerlib.bean.UpdateBean;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.bean.VipSelectionBean;
import com.alvavex.readerlib.modules.books.bean.AssociativeInfo;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.modules.books.bean.HotWordInfo;
import com.alvavex.readerlib.modules.font.bean.FontBean;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagBookList;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagList;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleListBean;
import com.alvavex.readerlib.modules.login.bean.NationInfo;
import com.alvavex.readerlib.modules.me.bean.BadgeInfo;
import com.alvavex.readerlib.modules.me.bean.InviterInfo;
import com.alvavex.readerlib.modules.message.bean.MsgListBean;
import com.alvavex.readerlib.modules.reader.SyncBookmarkInfo;
import com.alvavex.readerlib.modules.topic.bean.TopicInfoBean;
import com.alvavex.readerlib.modules.topic.bean.TopicListBean;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 统一的api
 */
public interface ApiService {
    /**
     * As an interface field this is implicitly public, static and final. Retrofit requires a base
     * URL that ends in a slash. Relative paths such as "app/content/book/search" are then appended
     * after it rather than replacing its last segment.
     */
    String BASE_URL_DATA = "https://api.example/";


    /***************************************配置区域接口-----------------------------------------------------------------------------------*/
    /**
     * 读取配置文件
     */
    @POST("app/operation/config/getConfig")
    Observable<BaseResponse<NetworkConfig>> getConfig(@Body RequestBody params);

    /***************************************图书区域接口-----------------------------------------------------------------------------------*/
    /**
     *
     * @param params network
     *
     * { "appToken": "", "clientId": 1, "imei": "", "os": "", "token": "", "data": { "networkType": "", "userId": -1 } }
     *
     * @return UpdateBean
     */
    @POST("app/operation/soft/newestUpdateInfo")
    Observable<BaseResponse<UpdateBean>> newestUpdateInfo(@Body RequestBody params);

    /**
     * 获取书城标签
     */
    @POST("app/content/shop/getShopTagIndexList")
    Observable<BaseResponse<List<BookCityInfo>>> getBookCityInfos(@Body RequestBody params);

    /**
     * 获取所有的书城标签列表
     */
    @POST("app/content/shop/getChooseTagList")
    Observable<BaseResponse<BookstoreTagList>> getChooseTagList(@Body RequestBody params);

    /**
     * 获取一大类书城标签下的 书籍列表
     *
     * @param parameterJson limit, tag
     * @return BookstoreTagBookList
     */
    @POST("app/content/shop/getShopTagBookList")
    Observable<BaseResponse<BookstoreTagBookList>> getShopTagBookList(@Body RequestBody parameterJson);

    /**
     * 提交书城标签的一些小的标签
     *
     * @param parameterJson tags
     */
    @POST("app/content/shop/chooseTags")
    Observable<BaseResponse<String>> chooseTags(@Body RequestBody parameterJson);

    /**
     * 获取书签
     */
    @POST("app/content/bookmark/getListByUser")
    Observable<BaseResponse<List<SyncBookmarkInfo>>> getBookmarks(@Body RequestBody params);

    /**
     * 同步书签
     */
    @POST("app/content/bookmark/sync")
    Observable<BaseResponse<List<SyncBookmarkInfo>>> syncBookmarks(@Body RequestBody params);

    /**
     * 同步基础书籍下全部的Mark
     */
    @POST("app/content/bookmark/getListByUser")
    Observable<BaseResponse<GetBookMark>> getMarkBatch(@Body RequestBody token);

    /**
     * 同步基础书籍下全部的Note
     */
    @POST("app/content/note/getListByUser")
    Observable<BaseResponse<GetBookNote>> getNoteList(@Body RequestBody token);

    /**
     * 删除Note
     */
    @POST("app/content/note/batchDelete")
    Observable<BaseResponse<DelBookNote>> delNoteBatch(@Body RequestBody token);

    /**
     * 删除Mark
     */
    @POST("app/content/bookmark/batchDelete")
    Observable<BaseResponse<DelBookMark>> delMarkBatch(@Body RequestBody token);

    /**
     * 获取搜索热词列表
     */
    @POST("app/content/book/getHotWordList")
    Observable<BaseResponse<List<HotWordInfo>>> getHotWord(@Body RequestBody params);

    /**
     * 获取搜索联想
     *
     * @param params key
     */
    @POST("app/content/book/searchTip")
    Observable<BaseResponse<List<AssociativeInfo>>> getSearchTipList(@Body RequestBody params);

    /**
     * 搜索
     */
    @POST("app/content/book/search")
    Observable<BaseResponse<SearchResult>> search(@Body RequestBody params);

    /**
     * 获取搜索详情
     */
    @POST("app/content/book/getSearchBookInfo")
    Observable<BaseResponse<SearchDetails>> searchDetails(@Body RequestBody params);

    /**
     * 吐槽
     */
    @POST("app/content/book/addFeedback")
    Observable<BaseResponse> searchFeedback(@Body RequestBody params);

    /**
     * 获取免费的专区
     */
    @POST("app/content/book/getFreeBook")
    Observable<BaseResponse<List<BookRackInfo>>> getFreeBook();

    /**
     * 获取免费的专区
     */
    @POST("app/content/book/getFreeBookList")
    Observable<BaseResponse<List<SearchResult.ListBean>>> getFreeBookList();

    /**
     * 新书首发
     */
    @POST("app/content/book/newBookList")
    Observable<BaseResponse<SearchResult>> getNewBook(@Body RequestBody params);

    /**
     * 获取热门标签
     */
    @POST("app/content/kind/kindOfBookIndex")
    Observable<BaseResponse<List<HotSaleBook>>> kindOfBookIndex();

    /**
     * 点击获取热门标签的全部列表
     */
    @POST("app/content/kind/kindOfBookList")
    Observable<BaseResponse<HotSaleListBean>> kindOfBookList(@Body RequestBody params);

    /**
     * 通过标签获取搜索列表
     */
    @POST("app/content/book/getKindSearchList")
    Observable<BaseResponse<SearchResult>> getKindSearchList(@Body RequestBody params);

    /**
     * 新书首发列表
     */
    @POST("app/content/book/newBook")
    Observable<BaseResponse<List<BookRackInfo>>> getRecentNewBooks(@Body RequestBody params);

    /**
     * 热门吐槽列表
     */
    @POST("app/content/rank/hotRankIndex")
    Observable<BaseResponse<List<HotSaleBook>>> hotRankIndex();

    /**
     * 热门吐槽分页查询
     */
    @POST("app/content/rank/hotRankList")
    Observable<BaseResponse<HotSaleListBean>> hotRankList(@Body RequestBody params);

    /**
     * 获取书籍详情
     */
    @POST("app/content/book/getBookInfo")
    Observable<BaseResponse<BookInfoBean>> getBookInfo(@Body RequestBody params);

    /**
     * 获取实体书籍详情
     */
    @POST("app/content/book/getPaperBookInfo")
    Observable<BaseResponse<PagerBookInfo>> getPaperBookInfo(@Body RequestBody params);

    /**
     * 获取书籍章节列表
     */
    @POST("app/content/book/getChapterList")
    Observable<BaseResponse<BasePage<ChapterInfo>>> getChapterInfos(@Body RequestBody params);

    /**
     * 计算付费书籍的价格
     */
    @POST("app/content/book/calculatePrice")
    Observable<BaseResponse<ChapterPriceBean>> calculatePrice(@Body RequestBody params);

    /**
     * 漫步VIP获取推荐书籍
     *
     * @param params limit, start
     */
    @POST("app/content/book/getElaborateVip")
    Observable<BaseResponse<VipSelectionBean>> getElaborateVip(@Body RequestBody params);

    /**
     * 同步字体
     *
     * @param params osMajorVersion, osMinorVersion, osType, version
     */
    @POST("app/operation/font/sync")
    Observable<BaseResponse<BaseFont<FontBean>>> syncFontList(@Body RequestBody params);

    /**
     * 获取广告导航
     *
     * @param params win, clientId, os
     */
    @POST("app/operation/push/getAdNavigation")
    Observable<BaseResponse<List<SoulSentence>>> getAdNavigation(@Body RequestBody params);

    /**
     * 获取Banner条
     */
    @POST("app/operation/push/getAdNavigation")
    Observable<BaseResponse<List<BannerInfo>>> getBannerInfo(@Body RequestBody params);

    /**
     * 获取书籍分享信息
     */
    @POST("app/content/book/getShareInfo")
    Observable<BaseResponse<BookShareBean>> getShareInfo(@Body RequestBody params);

    /**
     * 获取书籍详情页底部的推荐
     */
    @POST("app/operation/push/getRealTimePush")
    Observable<BaseResponse<CurrentRecomBean>> getRealTimePush(@Body RequestBody params);

    /**
     * 获取阅读完书籍后底部的推荐
     *
     * @param params clientId, imei, os
     */
    @POST("app/operation/push/getReadFinishPush")
    Observable<BaseResponse<List<EndofReadingRecommendResult>>> getReadFinishPush(@Body RequestBody params);

    /**
     * 获取VIP专区书籍
     */
    @POST("app/content/book/getBookList")
    Observable<BaseResponse<List<BookRackInfo>>> getVIPAreaBooks(@Body RequestBody params);

    /***************************************用户区域接口-----------------------------------------------------------------------------------*/
    /**
     * 获取验证码
     */
    @POST("app/user/common/sendVerifCode")
    Observable<BaseResponse<String>> sendVerifCode(@Body RequestBody params);

    /**
     * 手机验证码登录
     *
     * @param params mobilePhone, verifyCode
     */
    @POST("app/user/common/loginByVerifCode")
    Observable<BaseResponse<LoginResult>> loginByVerifCode(@Body RequestBody params);

    /**
     * 登录
     *
     * @param params
     * {
     * "data":
     * {"phoneNo":"","passwd":"","newPwd":""}
     * }
     *
     * @return loginResult
     */
    @POST("app/user/userManage/login")
    Observable<BaseResponse<LoginResult>> login(@Body RequestBody params);

    /**
     * 编辑用户信息
     */
    @POST("app/user/userManage/edit")
    Observable<BaseResponse<Integer>> edit(@Body RequestBody params);

    /**
     * #添加书籍到书架
     */
    @POST("app/content/bookrack/addBook")
    Observable<BaseResponse<Object>> addBook(@Body RequestBody params);

    /**
     * #增加mark
     */
    @POST("app/content/bookmark/add")
    Observable<BaseResponse<BookMarkBean>> addMarkSingle(@Body RequestBody params);

    /**
     * #增加note
     */
    @POST("app/content/note/add")
    Observable<BaseResponse<BookNoteBean>> addNoteSingle(@Body RequestBody params);

    /**
     * 编辑note
     */
    @POST("app/content/note/edit")
    Observable<BaseResponse<EditNote>> editNoteSingle(@Body RequestBody params);

    /**
     * 同步note
     */
    @POST("app/content/note/sync")
    Observable<BaseResponse<List<ResponseSynNote>>> synNoteBatch(@Body RequestBody params);

    /**
     * 同步mark
     */
    @POST("app/content/bookmark/sync")
    Observable<BaseResponse<List<ResponseSynMark>>> synMarkBatch(@Body RequestBody params);

    /**
     * 获取用户个人信息
     */
    @POST("app/user/userManage/getUserInfo")
    Observable<BaseResponse<User>> getUserInfo();


    /**
     * 获取用户等级信息
     *
     * @param params { }
     */
    @POST("app/user/userManage/getLevel")
    Observable<BaseResponse<LevelBean>> getLevel(@Body RequestBody params);


    /**
     * 获取用户等级权益
     *
     * @param params { }
     */
    @POST("app/user/userManage/getRightsList")
    Observable<BaseResponse<LevelRightsInfoBean>> getLevelRightsInfo(@Body RequestBody params);


    /**
     * 获取谁推荐我
     */
    @POST("app/user/userManage/getInviterInfo")
    Observable<BaseResponse<InviterInfo>> getInviterInfo();

    /**
     * 获取用户权益汇总
     */
    @POST("app/user/userManage/getRightsSummary")
    Observable<BaseResponse<RightsSummary>> getRightsSummary(@Body RequestBody params);

    /**
     * 获取用户关于接口
     *
     * @param params { }
     */
    @POST("app/user/userManage/getRightsSummary")
    Observable<BaseResponse<UserAboutInfo>> getUserAboutInfo(@Body RequestBody params);

    /**
     * 判断读卡
     *
     * @param params { }
     */
    @POST("app/user/userManage/judgeReadCard")
    Observable<BaseResponse<UserAboutInfo>> judgeReadCard(@Body RequestBody params);

    /**
     * 获取用户权益信息
     *
     * @param params {passWord,userId}
     * @return AccInfo
     */
    @POST("app/operation/virtual/accInfo")
    Observable<BaseResponse<AccInfo>> getAccInfo(@Body RequestBody params);

    /**
     * 获取阅读时长点击详情
     */
    @POST("/app/operation/giftCenter/activateDetail")
    Observable<BaseResponse<String>> getActivateDetail(@Body RequestBody params);

    /**
     * 兑换积分
     *
     * @param params clientId, imei, os, userId, exType
     */
    @POST("app/operation/giftCenter/exchange")
    Observable<BaseResponse<String>> exchangeIntegral(@Body RequestBody params);

    /**
     * 兑换记录
     */
    @POST("app/operation/giftCenter/getExGifts")
    Observable<BaseResponse<List<GiftResult>>> getExGifts();

    /**
     * 获取消息index
     *
     * @param params {"token":"<token>","imei":"<imei>","data":{"appType":"2"}}
     */
    @POST("app/operation/msg/getMsgList")
    Observable<BaseResponse<MsgListBean>> getMsgList(@Body RequestBody params);

    /**
     * 获取账单列表
     *
     * @param params {clientId, os, asset,}
     */
    @POST("app/pay/account/getBillList")
    Observable<BaseResponse<BillInfo>> getBillInfo(@Body RequestBody params);

    /**
     * 获取各项活动优惠接口
     *
     * @param params clientId, os
     */
    @POST("app/operation/pay/getActivitys")
    Observable<BaseResponse<List<RechargeBean>>> getActivitys(@Body RequestBody params);

    /**
     * 获取读卡
     *
     * @param params clientId, os, vipType
     */
    @POST("app/user/rights/getListByReadCard")
    Observable<BaseResponse<List<ReadCard>>> getReadCard(@Body RequestBody params);

    /**
     * 获取余额
     *
     * @param params clientId, os
     */
    @POST("app/pay/account/getBalanceInfo")
    Observable<BaseResponse<BalanceInfoBean>> getBalanceInfo(@Body RequestBody params);

    /**
     * 创建订单
     *
     * @param params clientId, os
     * @return CreateOrder
     */
    @POST("app/operation/order/create")
    Observable<BaseResponse<CreateOrder>> getCreateOrderInfo(@Body RequestBody params);

    /**
     * 第三方APP 创建订单
     * @return OrderInfo
     */
    @POST("app/pay/bill/launchByOuter")
    Observable<BaseResponse<OrderInfo>> launchByOuter(@Body RequestBody params);

    /**
     * bill
     */
    @POST("app/pay/bill/launch")
    Observable<BaseResponse<OrderInfo>> pay(@Body RequestBody params);

    /**
     * 兑换阅读时长栏目预览
     *
     * @return PayInfo
     */
    @POST("app/operation/order/getCheckInfoByUser")
    Observable<BaseResponse<PayInfo>> getCheckInfoByUser(@Body RequestBody params);

    /**
     * 获取勋章
     *
     * @param params clientId, os
     * @return BadgeInfo
     */
    @POST("app/user/userManage/getUserBadges")
    Observable<BaseResponse<List<BadgeInfo>>> getBadgeInfos(@Body RequestBody params);

    /**
     * 获取公司信息
     *
     * @return AppInfo
     */
    @POST("app/operation/soft/getCompanyInfo")
    Observable<BaseResponse<AppInfo>> appInfo(@Body RequestBody params);

    /**
     * 获取充值记录
     *
     * @return ExpenseCalendar
     */
    @POST("app/operation/order/getListByUser")
    Observable<BaseResponse<ExpenseCalendar>> getExpenseCalendar(@Body RequestBody params);

    /**
     * 用户签到
     */
    @POST("app/operation/uc/signIn")
    Observable<BaseResponse<SignInInfo>> signIn();


    /**
     * 获取书架信息
     *
     * @return BookRack
     */
    @POST("app/content/bookrack/getBookList")
    Observable<BaseResponse<BookRack>> addBookRack(@Body RequestBody params);

    /**
     * 获取书籍所有信息
     *
     * @return BookList
     */
    @POST("app/content/bookrack/getBookList")
    Observable<BaseResponse<BookList>> getBookList(@Body RequestBody params);


    /**
     * 获取用户所有的体验卡
     * @return GetUserResourceInfo
     */
    @POST("app/operation/push/getUserResourceList")
    Observable<BaseResponse<List<GetUserResourceInfo>>> getUserResourceInfo(@Body RequestBody params);

    /**
     * 消息详情未读数量
     */
    @POST("app/operation/msg/getUnReadCount")
    Observable<BaseResponse<JsonObject>> getUnReadCount();

    /**
     * 批量修改消息
     *
     * @param params json
     */
    @POST("app/operation/msg/batchView")
    Observable<BaseResponse<String>> batchView(@Body RequestBody params);

    /**
     * 批量删除
     */
    @POST("app/content/bookrack/batchDelete")
    Observable<BaseResponse<DelBookMark>> batchDelete(@Body RequestBody params);

    /**
     * 获取偏好列表
     */
    @POST("app/user/common/getPreferencList")
    Observable<BaseResponse<List<Preferenc>>> getPreferencList(@Body RequestBody params);

    /**
     * 获取借书预览页面的详情
     *
     * @param params token, imei, bookId
     */
    @POST("app/content/bookrack/borrow")
    Observable<BaseResponse<BookRackInfo>> borrow(@Body RequestBody params);

    /**
     * 上传书籍的进度
     *
     * @param params token, imei, bookId
     */
    @POST("app/content/bookrack/uploadReadProcess")
    Observable<BaseResponse<BookRackProgress>> uploadReadProcess(@Body RequestBody params);

    /**
     * 拉取书籍的进度
     *
     * @param params token, imei, bookId
     */
    @POST("app/content/bookrack/getBookReadProcess")
    Observable<BaseResponse<BookRackProgress>> getBookReadProcess(@Body RequestBody params);

    /**
     * 获取国家编号
     */
    @POST("app/user/common/getNationList")
    Observable<BaseResponse<List<NationInfo>>> getNationList();

    /**
     * h5埋点上报数据
     */
    @POST("app/bigdata/actionLog/addList")
    Observable<BaseResponse<String>> putLog(@Body RequestBody params);

    /**
     * h5文件埋点上报数据
     */
    @Multipart
    @POST("dcss-collector/log/upload")
    Observable<BaseResponse<String>> putLogFile(@Query("token") String token, @Query("imei") String imei,
                                                @Query("key") String key, @Query("timestamp") String timestamp,
                                                @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * 获取资讯列表
     */
    @POST("app/content/news/getList")
    Observable<BaseResponse<NewsResult>> getNewsList(@Body RequestBody params);

    /**
     * 上报行为日志
     */
    @POST("app//bigdata/actionLog/addList")
    Observable<BaseResponse<String>> uploadActionList(@Body RequestBody params);

    /**
     * 接口接入与阅读应用相关实时主题
     *
     * @param params clientId, os, place{3:个人中心顶部轮播图}
     */
    @POST("app/operation/push/getSoulSentenceList")
    Observable<BaseResponse<List<SoulSentence>>> getSoulSentenceList(@Body RequestBody params);

    /**
     * 获取专题信息
     *
     * @param params ctId 专题ID
     */
    @POST("app/content/topic/getTopicInfo")
    Observable<BaseResponse<TopicInfoBean>> getTopicInfo(@Body RequestBody params);

    /**
     * 专题列表
     *
     * @param params limit, start
     */
    @POST("app/content/topic/getTopicList")
    Observable<BaseResponse<TopicListBean>> getTopicList(@Body RequestBody params);

}
