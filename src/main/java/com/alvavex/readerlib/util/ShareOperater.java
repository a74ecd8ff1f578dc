/*
 * Shares content to WeChat, either to a chat or to Moments, and hands text to the Weibo app
 * through a send intent. A process-wide singleton lazily creates the WeChat and Weibo API objects
 * with the application context. It also stores the share channel, book id, chapter id and bitmap,
 * which other code sets and reads through plain accessors. For WeChat, the bitmap is sent either
 * as the image itself or as a JPEG thumbnail for a web-page card, and the card's title and
 * description are cut to fixed lengths.
 */
package com.alvavex.readerlib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookShareBean;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享到微信（好友/朋友圈）与微博。
 * model 1：分享图片本身；model 2：分享网页链接（书籍、专题），图片作缩略图。
 * 分享类型、书籍id、章节id与待分享图片保存在单例中，供微信/微博回调页读取。
 */
public class ShareOperater {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_APP_ID_BREADER = "YOUR_WECHAT_APP_ID_BREADER";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * Longest side of the WeChat thumbnail in pixels. Smaller images are not enlarged.
     */
    private static final int THUMB_SIZE = 150;
    /** 微信缩略图上限 32KB */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    /**
     * Character limits that cut applies to the web-page card's title and description.
     */
    private static final int TITLE_MAX_LENGTH = 100;
    private static final int DESCRIPTION_MAX_LENGTH = 200;

    /**
     * newInstance is synchronized, so this field is created only once even when several threads
     * call it at the same time.
     */
    private static ShareOperater sInstance;

    private IWXAPI mWxApi;
    private IWeiboShareAPI mWeiboShareAPI;

    /** 分享渠道：1 朋友圈，2 微信，3 微博；0 不统计 */
    private int mShareType;
    /**
     * These share-state fields are only written by their setters; neither shareTo method changes
     * them.
     */
    private long mShareBookId;
    private long mChapterId;
    private Bitmap mBitmap;

    private ShareOperater() {
    }

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static synchronized ShareOperater newInstance() {
        if (sInstance == null) {
            sInstance = new ShareOperater();
        }
        return sInstance;
    }

    private Context getContext() {
        return RApplication.getInstance();
    }

    /**
     * Created once with the application context and the Weibo key. Because the method is
     * synchronized, concurrent first calls create only one API object.
     */
    public synchronized IWeiboShareAPI getIWeiboShareAPI() {
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getContext(), WEIBO_APP_KEY);
        }
        return mWeiboShareAPI;
    }

    private synchronized IWXAPI getWXAPI() {
        if (mWxApi == null) {
            // The WeChat app id depends on the running package name, compared ignoring case. Any
            // other package uses the default id.
            String appId = RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")
                    ? WECHAT_APP_ID_BREADER : WECHAT_APP_ID;
            mWxApi = WXAPIFactory.createWXAPI(getContext(), appId, false);
            // registerApp runs once, at creation, so it always comes before any sendReq.
            mWxApi.registerApp(appId);
        }
        return mWxApi;
    }

    /**
     * 分享到微信
     *
     * @param model      1 图片，2 网页
     * @param isTimeline true 朋友圈，false 微信好友
     */
    public void shareTo(int model, boolean isTimeline, BookShareBean bookShareBean, Bitmap bitmap) {
        IWXAPI api = getWXAPI();
        // The install check runs before the bitmap check, so a missing WeChat app shows the toast
        // even when there is nothing to share.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(R.string.rutil_wechat_not_installed, null, true);
            return;
        }
        // A null or recycled bitmap returns silently. Both modes need the bitmap, either as the
        // image or as the thumbnail.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        String transaction;
        // Any model other than 1 is treated as a web page.
        if (model == 1) {
            msg.mediaObject = new WXImageObject(bitmap);
            transaction = "img";
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            // With no bean, the card gets an empty URL and no title or description.
            webpage.webpageUrl = bookShareBean == null ? "" : bookShareBean.shareUrl;
            msg.mediaObject = webpage;
            if (bookShareBean != null) {
                msg.title = cut(bookShareBean.bookName, TITLE_MAX_LENGTH);
                msg.description = cut(bookShareBean.briefIntroduction, DESCRIPTION_MAX_LENGTH);
            }
            transaction = "webpage";
        }
        // Both modes attach a thumbnail made from the same bitmap.
        msg.thumbData = thumbData(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A type prefix plus the current time in milliseconds gives each request its own
        // transaction string, for example "img" followed by the timestamp.
        req.transaction = transaction + System.currentTimeMillis();
        req.message = msg;
        // Timeline posts to Moments; otherwise WeChat lets the user pick a chat.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 分享到微博，由微博分享页调用；未安装微博时提示并关闭该页
     */
    public void shareTo(int model, Activity activity, BookShareBean bookShareBean, Bitmap bitmap) {
        if (activity == null) {
            return;
        }
        // The Weibo SDK is used only for the install check; the share itself goes out as an
        // Android send intent.
        if (!getIWeiboShareAPI().isWeiboAppInstalled()) {
            ToastUtil.show(R.string.rutil_weibo_not_installed, null, true);
            activity.finish();
            return;
        }
        // The text is the book name and the share URL separated by one space, and either part is
        // left out when empty. For example, name 书 and URL u give "书 u". With no bean, an empty
        // text is sent.
        StringBuilder text = new StringBuilder();
        if (bookShareBean != null) {
            if (!TextUtils.isEmpty(bookShareBean.bookName)) {
                text.append(bookShareBean.bookName);
            }
            if (!TextUtils.isEmpty(bookShareBean.shareUrl)) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(bookShareBean.shareUrl);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Restricting the intent to the Weibo package means no chooser appears. If that package
        // has no matching activity, the catch below treats it the same as a missing app.
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(R.string.rutil_weibo_not_installed, null, true);
            activity.finish();
        }
    }

    public int getShareType() {
        return mShareType;
    }

    public void setShareType(int shareType) {
        mShareType = shareType;
    }

    public long getShareBookId() {
        return mShareBookId;
    }

    public void setShareBookId(long shareBookId) {
        mShareBookId = shareBookId;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public void setChapterId(long chapterId) {
        mChapterId = chapterId;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Counts UTF-16 chars: 150 chars with limit 100 keep the first 100. Null becomes an empty
     * string.
     */
    private static String cut(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /**
     * 缩略图：缩到 150px 以内，JPEG 压到 32KB 以内
     */
    private static byte[] thumbData(Bitmap bitmap) {
        // The scale factor is capped at 1. A 600x300 image gives min(0.25, 0.5) = 0.25, which
        // yields a 150x75 thumbnail. A 100x80 image keeps its size.
        float scale = Math.min(1f, Math.min((float) THUMB_SIZE / bitmap.getWidth(), (float) THUMB_SIZE / bitmap.getHeight()));
        // The max(1, …) keeps a very thin image from rounding to a zero width or height, which
        // createScaledBitmap rejects.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, w, h, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        thumb.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops in steps of 10 from 90 while the JPEG is larger than 32KB, stopping at 10.
        // At that floor the result can still be over the limit.
        while (baos.size() > THUMB_MAX_BYTES && quality > 10) {
            quality -= 10;
            baos.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // createScaledBitmap can return the source bitmap itself when the size is unchanged.
        // Recycling only a separate copy leaves the caller's bitmap usable.
        if (thumb != bitmap) {
            thumb.recycle();
        }
        return baos.toByteArray();
    }
}
