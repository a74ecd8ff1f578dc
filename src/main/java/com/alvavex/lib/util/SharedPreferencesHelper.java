/*
 * Every typed getter and setter works on the default file; only remove() takes a file name, with
 * null standing for that same default file. Setters call apply(), which updates the in-memory
 * values at once and writes to disk in the background. Objects are turned into bytes with Java
 * serialization, then into a single-line Base64 string stored under the key.
 */
package com.alvavex.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences读写。Serializable对象序列化后以Base64字符串保存。
 */
public class SharedPreferencesHelper {

    public static final String FILE_NAME = "alvavex_shared_data";

    private static SharedPreferences getPreferences(String fileName) {
        // Needs UIUtils.init() first; MODE_PRIVATE keeps the file readable only by this app.
        return UIUtils.getContext().getSharedPreferences(fileName == null ? FILE_NAME : fileName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPreferences() {
        return getPreferences(null);
    }

    public static String getSharedString(String key) {
        // A missing key gives null; this getter has no default parameter.
        return getPreferences().getString(key, null);
    }

    public static void setSharedString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getSharedInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void setSharedInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getSharedLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void setSharedLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static boolean getSharedBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void setSharedBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * 没有保存过时返回null
     */
    public static Object getSharedSerializable(String key) throws IOException, ClassNotFoundException {
        String encoded = getPreferences().getString(key, null);
        // An empty stored string is treated like a missing key.
        if (encoded == null || encoded.length() == 0) {
            return null;
        }
        // Flags match the encoder in setSharedSerializable; a plain string saved under the same
        // key with setSharedString won't decode into an object.
        byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            // The caller casts the result; ClassNotFoundException comes up when the stored class
            // isn't on the class path.
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public static void setSharedSerializable(String key, Serializable value) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        try {
            out.writeObject(value);
            out.flush();
        } finally {
            // Closing flushes the object stream into bos, so the bytes are complete before they
            // are read below.
            out.close();
        }
        String encoded = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        getPreferences().edit().putString(key, encoded).apply();
    }

    /**
     * 删除文件fileName中的key，fileName为null时用默认文件
     */
    public static void remove(String fileName, String key) {
        getPreferences(fileName).edit().remove(key).apply();
    }
}
