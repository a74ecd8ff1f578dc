/*
 * Sends analytics events: each public method packs its string arguments into a fresh JSONObject
 * under fixed keys, serializes it, and passes it to CYAnalysis.onEvent with the caller's event id
 * and an empty string as the third argument. The three methods differ only in which keys they
 * write, so a new event shape needs its own method with the same put-then-send pattern. The string
 * constants are event-name values kept alongside these methods.
 */
package com.alvavex.readerlib.util;

import android.content.Context;

import com.coolyota.analysis.CYAnalysis;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtils {
    public static final String PANEL_NOTE = "panel_note";
    public static final String COPY = "copy";

    public static final String BOOK = "book";
    public static final String SHELF_HEAD = "shelf_head";
    public static final String ADDBOOKMARK = "add_bookmark";
    public static final String BOOKMARK = "bookmark";
    public static final String REFRESH = "refresh";
    public static final String WORD_SIZE = "word_size";
    public static final String CATALOG = "catalog";
    public static final String CHAPTER = "chapter";
    public static final String CHAPTER_P = "chapter_p";
    public static final String SLBOOKRACK = "slbookrack";
    public static final String MONTHLY_STACKS = "monthly_stacks";
    public static final String BUY_BOOK = "buy_book";
    public static final String SEARCH_BTN = "search_btn";
    public static final String SEARCH_WORD = "search_word";
    public static final String RECOMMEND = "recommend";
    public static final String NOTE = "note";
    public static final String MEMO = "memo";

    public StatisticsUtils() {

    }

    /**
     * Writes four keys. On Android's JSONObject a null argument removes its key instead of storing
     * it, so a null search_word yields a payload with only the other keys present.
     */
    public static void clickEvent(Context context, String event_id, String user_id, String book_id, String start_time, String search_word) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_id", user_id);
            jsonObj.put("book_id", book_id);
            jsonObj.put("start_time", start_time);
            jsonObj.put("search_word", search_word);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, user "u1", book "b2", start "100" and word "x" send the payload
        // {"user_id":"u1","book_id":"b2","start_time":"100","search_word":"x"}.
        CYAnalysis.onEvent(context, event_id, "", jsonObj.toString());
    }

    /**
     * The payload is the same as clickEvent's, except that it carries a channel key instead of
     * start_time and search_word.
     */
    public static void shareEvent(Context context, String event_id, String user_id, String book_id, String channel) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_id", user_id);
            jsonObj.put("book_id", book_id);
            jsonObj.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CYAnalysis.onEvent(context, event_id, "", jsonObj.toString());
    }

    /**
     * Sends size as a string under the key "size", alongside user_id and book_id.
     */
    public static void wordSizeEvent(Context context, String event_id, String user_id, String book_id, String size) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_id", user_id);
            jsonObj.put("book_id", book_id);
            jsonObj.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CYAnalysis.onEvent(context, event_id, "", jsonObj.toString());
    }
}
