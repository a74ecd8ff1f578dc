/*
 * Holds process-wide state that the rest of the library reads through static fields and getters.
 * When the process starts, onCreate stores the instance and context, records the package name,
 * initialises UIUtils, opens the LiteOrm database "readerlib.db" and starts Fresco. It then
 * restores userID from the saved login result. The getters return null until onCreate has run.
 */
package com.alvavex.readerlib.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.bean.LoginResult;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.litesuits.orm.LiteOrm;

public class RApplication extends Application {

    /**
     * The server's base address, from the setting "readerlib.base_url" when it is given.
     */
    public static String BASE_URL = System.getProperty("readerlib.base_url", "http://api.bookapp.example/");
    /**
     * Built from BASE_URL's value when the class loads, so a later change to BASE_URL does not
     * move this address; with the defaults it ends in ".../webApp/".
     */
    public static String WEBAPP_BASE_URL = System.getProperty("readerlib.webapp_base_url", BASE_URL + "webApp/");

    /**
     * Stays 0 when no login result has been saved.
     */
    public static long userID;
    public static int SOURCE;
    public static boolean COUNTRY_GIFT;
    public static VipCardInvalidType vipCardInvalidType = VipCardInvalidType.isNotVip;
    public static Context mContext;

    private static RApplication sInstance;
    private static LiteOrm sLiteOrm;

    public enum VipCardInvalidType {
        validated, isNotVip, invalidated
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps, so code they call can already reach the instance and
        // context.
        sInstance = this;
        mContext = this;
        BaseConstant.APP_PACKAGE_NAME = getPackageName();
        UIUtils.init(this);
        sLiteOrm = LiteOrm.newSingleInstance(this, "readerlib.db");
        Fresco.initialize(this);
        // An empty or missing saved string leaves userID as it was.
        String loginResult = SharedPreferencesHelper.getSharedString("LOGIN_RESULT");
        if (!TextUtils.isEmpty(loginResult)) {
            userID = new Gson().fromJson(loginResult, LoginResult.class).userId;
        }
    }

    public static RApplication getInstance() {
        return sInstance;
    }

    public static Application getApplication() {
        return sInstance;
    }

    public static LiteOrm getLiteOrm() {
        return sLiteOrm;
    }
}
