package com.alvavex.readerlib;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.user.UserModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in for the tests: one server for the test JVM, on the port of the app's
 * setting readerlib.base_url (app/pom.xml), so that RApplication.BASE_URL reaches it.
 */
public final class TestServer {
    private static StubServer server;

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                StubServer s = new StubServer();
                s.start(URI.create(RApplication.BASE_URL).getPort());
                server = s;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Signs a phone number in on the server and stores the result the way UserModel does. */
    public static LoginResult signIn(String phone) throws Exception {
        StubServer s = get();
        post(null, "app/user/common/sendVerifCode", "{\"langId\":\"zh-cn\",\"operate\":\"1\",\"registerName\":\"" + phone + "\"}");
        JsonObject reply = post(null, "app/user/common/loginByVerifCode", "{\"isAgreeProtocol\":\"1\",\"langId\":\"zh-cn\",\"loginName\":\""
                + phone + "\",\"verifCode\":\"" + s.lastVerifCode(phone) + "\"}");
        LoginResult result = new Gson().fromJson(reply.get("data"), LoginResult.class);
        UserModel.getInstance().saveLoginResult(result);
        RApplication.userID = result.userId;
        return result;
    }

    /** Posts a request body to the server, as the user of the token where one is given; the whole reply. */
    public static JsonObject post(String token, String path, String json) throws Exception {
        Request request = new Request.Builder().url(get().getBaseUrl() + path + (token == null ? "" : "?token=" + token))
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new Gson().fromJson(body, JsonObject.class);
    }

    /** Runs the main looper until the condition holds, for replies that come from other threads. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + condition);
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper with its clock (the screens post with delays) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + condition);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * FileProvider keeps its roots in a static cache, made from the storage folders of the first
     * test that used it; a test that hands a file on starts with none, as a new process would.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map) cache.get(null)).clear();
    }
}
