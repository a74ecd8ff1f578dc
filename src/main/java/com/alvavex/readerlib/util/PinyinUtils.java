/*
 * Turns a string into lowercase, toneless pinyin one character at a time through pinyin4j, for
 * sorting and searching local file names. A lazily created singleton holds one output format,
 * configured once in the constructor. getPinyin reads that format for every character and
 * lowercases anything that has no reading.
 */
package com.alvavex.readerlib.util;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 汉字转拼音（pinyin4j），用于本地文件名的排序与搜索：每个汉字换成小写、无声调的全拼，
 * 其余字符转小写后保留。
 */
public class PinyinUtils {

    private static volatile PinyinUtils sInstance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinUtils() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // With WITH_V, ü is written as v, so 绿 maps to "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Double-checked locking on the volatile field creates the single instance once. The context
     * argument is not used.
     */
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
     * 如 "红楼梦Book.txt" -> "hongloumengbook.txt"；多音字取第一个读音
     */
    public String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] pinyin = null;
            try {
                // pinyin4j returns null for characters that have no Hanyu reading, such as Latin
                // letters or digits. If the format exception occurs, pinyin stays null and the
                // character goes to the lowercase branch.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // e.g. "重A" keeps only the first reading of 重 and then appends "a".
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                // Locale.ENGLISH keeps lowercasing independent of the device locale; for example,
                // "I" stays "i" and does not become the Turkish dotless form.
                sb.append(String.valueOf(c).toLowerCase(Locale.ENGLISH));
            }
        }
        return sb.toString();
    }
}
