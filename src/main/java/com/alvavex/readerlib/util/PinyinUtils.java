package com.alvavex.readerlib.util;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 汉字转拼音首字母，用于本地文件名的排序与搜索。
 * 依据 GB2312 一级汉字按拼音排列的编码区间取首字母；二级汉字及其他字符原样保留（字母转小写）。
 */
public class PinyinUtils {

    private static final Charset GB2312 = Charset.forName("GB2312");

    /** 各首字母在 GB2312 中的起始编码，最后一项为一级汉字的结束编码 */
    private static final int[] LETTER_START = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA
    };
    private static final char[] LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
            'r', 's', 't', 'w', 'x', 'y', 'z'
    };

    private static volatile PinyinUtils sInstance;

    private PinyinUtils() {
    }

    public static PinyinUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PinyinUtils.class) {
                if (sInstance == null) {
                    sInstance = new PinyinUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * 每个汉字换成拼音首字母，其余字符转小写后保留，如 "中文Book.txt" -> "zwbook.txt"
     */
    public String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                sb.append(Character.toLowerCase(c));
            } else {
                char initial = getInitial(c);
                sb.append(initial != 0 ? initial : c);
            }
        }
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    private char getInitial(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return 0;
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        if (code < LETTER_START[0] || code >= LETTER_START[LETTER_START.length - 1]) {
            return 0;
        }
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            if (code >= LETTER_START[i]) {
                return LETTERS[i];
            }
        }
        return 0;
    }
}
