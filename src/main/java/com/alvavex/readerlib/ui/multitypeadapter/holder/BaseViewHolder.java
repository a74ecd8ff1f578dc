/*
 * Base holder for rows of MultiTypeAdapter: subclasses fill one row from its model in setUpView
 * and fetch child views with getView, which looks each id up once and caches the result.
 */
package com.alvavex.readerlib.ui.multitypeadapter.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.alvavex.readerlib.ui.multitypeadapter.adapter.MultiTypeAdapter;

/**
 * Holder of one row of the multi-type list. Views are looked up once by id and cached.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    //书封默认大小(dp)
    protected static final int IMG_WIDTH = 90;
    protected static final int IMG_HEIGHT = 120;

    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public abstract void setUpView(T model, int position, MultiTypeAdapter adapter);
}
