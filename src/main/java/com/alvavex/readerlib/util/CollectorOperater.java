/*
 * Runs create, read, update and delete calls against a content provider of collected links through
 * AsyncQueryHandler. The public wrappers start each operation on the handler's worker, and
 * completion callbacks are forwarded to one optional listener. Query results are converted from a
 * Cursor into CollectBean objects on an Rx io thread and then delivered on the main thread. insert
 * acts as an upsert keyed on linkUrl. The order helpers build sort strings that callers pass to
 * query.
 */
package com.alvavex.readerlib.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alvavex.readerlib.bean.CollectBean;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 对 AsyncQueryHandler 的封装
 */

public class CollectorOperater extends AsyncQueryHandler {
    public static final String CONTENT_URI_STRING = "content://com.alvavex.readerlib/collect";
    //插入和删除数据的标识符
    public static final int INSERT = 1;
    public static final int DELETE = 2;
    public static final int UPDATE = 3;
    public static final int QUERY = 4;

    public static final String KEY_TITLE = "title";
    public static final String KEY_ICONURL = "iconUrl";
    public static final String KEY_LINKURL = "linkUrl";
    public static final String KEY_TIME = "time";
    public static final String KEY_SOURCE = "source";

    public static final int WECHAT = 1;

    /**
     * Only one listener is kept; setting another replaces it, and while it is null completions are
     * silently dropped.
     */
    private OnOperateListener mOnOperateListener;

    public interface OnOperateListener {
        void onInsertComplete(int token, Object cookie, Uri uri);

        void onDeleteComplete(int token, Object cookie, int result);

        void onUpdateComplete(int token, Object cookie, int result);

        void onQueryComplete(int token, Object cookie, List<CollectBean> result);
    }

    private ContentResolver mContentResolver;

    public CollectorOperater(ContentResolver cr) {
        super(cr);
        // The resolver is kept for the synchronous duplicate check in insert.
        this.mContentResolver = cr;
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        super.onInsertComplete(token, cookie, uri);
        if (mOnOperateListener != null) {
            mOnOperateListener.onInsertComplete(token, cookie, uri);
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        super.onDeleteComplete(token, cookie, result);
        if (mOnOperateListener != null) {
            mOnOperateListener.onDeleteComplete(token, cookie, result);
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        super.onUpdateComplete(token, cookie, result);
        if (mOnOperateListener != null) {
            mOnOperateListener.onUpdateComplete(token, cookie, result);
        }
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        // Reading rows happens on an io thread, and only the finished list is handed to the main
        // thread.
        Observable.just(cursor)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(c -> {
                    List<CollectBean> list = new ArrayList<>();
                    if (c != null)
                        try {
                            while (c.moveToNext()) {
                                CollectBean collectBean = new CollectBean();
                                // Columns are read by position, so the projection must order them
                                // as skipped, title, iconUrl, linkUrl, time, source. A null
                                // projection works only if the table has that column order.
                                c.getString(0);
                                collectBean.title = c.getString(1);
                                collectBean.iconUrl = c.getString(2);
                                collectBean.linkUrl = c.getString(3);
                                collectBean.time = c.getLong(4);
                                collectBean.source = c.getInt(5);
                                list.add(collectBean);
                            }
                        } finally {
                            // The cursor is closed even if a read throws; a null cursor yields an
                            // empty list.
                            c.close();
                        }
                    return list;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list
                        -> dispatchQueryComplete(token, cookie, list));


    }

    /**
     * Query results always reach the listener through this method after the main-thread hop, never
     * directly from onQueryComplete.
     */
    final void dispatchQueryComplete(int token, Object cookie, List result) {
        if (mOnOperateListener != null) {
            mOnOperateListener.onQueryComplete(token, cookie, result);
        }
    }

    public void query(int token, Object cookie,
                      Uri uri, String[] projection,
                      String selection, String[] selectionArgs,
                      String orderBy) {
        startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
    }


    public void update(int token, Object cookie,
                       Uri uri, ContentValues values,
                       String selection, String[] selectionArgs) {
        startUpdate(token, cookie, uri, values, selection, selectionArgs);

    }

    public void delete(int token, Object cookie,
                       Uri uri, String selection,
                       String[] selectionArgs) {
        startDelete(token, cookie, uri, selection, selectionArgs);
    }

    public void insert(int token, Object cookie, Uri uri,
                       ContentValues initialValues) {
        // The duplicate check runs synchronously on the calling thread and counts rows whose
        // linkUrl equals the new one.
        Cursor cursor = mContentResolver.query(uri, null, KEY_LINKURL + "=?", new String[]{initialValues.getAsString(KEY_LINKURL)}, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            // Any match turns the insert into an async update of all matching rows, so the
            // listener gets onUpdateComplete instead of onInsertComplete. A null cursor starts
            // neither operation and produces no callback.
            if (count > 0) {
                startUpdate(token, cookie, uri, initialValues, KEY_LINKURL + "=?", new String[]{initialValues.getAsString(KEY_LINKURL)});
            } else
                startInsert(token, cookie, uri, initialValues);
        }
    }

    public String getOrderAscBy(String _id) {
        return _id + " ASC";
    }

    public String getOrderDescBy(String _id) {
        return _id + " DESC";
    }

    /**
     * Example: getOrderDescByLimit("time", 0, 20) gives "time DESC limit 0,20". When a provider
     * places the sort string into SQLite's ORDER BY, the tail becomes LIMIT offset,count.
     */
    public String getOrderDescByLimit(String _id, int start, int length) {
        return _id + " DESC limit " + start + "," + length;
    }

    public String getOrderAscByLimit(String _id, int start, int length) {
        return _id + " ASC limit " + start + "," + length;
    }


    public void setOnOperateListener(OnOperateListener onOperateListener) {
        this.mOnOperateListener = onOperateListener;
    }
}
