/*
 * Reads a system property by calling the hidden android.os.SystemProperties.get through
 * reflection. Any failure to find or call it returns the default.
 */
package com.alvavex.readerlib.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 通过反射读取 android.os.SystemProperties
 */
public class SystemProperties {

    /**
     * 读取系统属性，不存在或读取失败时返回默认值
     */
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            String value = (String) method.invoke(null, key, def);
            // An empty value also maps to the default, so a property that exists but is empty
            // looks the same as a missing one.
            return TextUtils.isEmpty(value) ? def : value;
        } catch (Exception e) {
            return def;
        }
    }
}
