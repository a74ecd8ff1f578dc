package com.alvavex.readerlib.modules.me.myrights.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One section of a SectionedRecyclerViewAdapter: a header row followed by its content rows, each
 * inflated from the layout given here.
 */
public abstract class StatelessSection {

    private final int mHeaderResourceId;
    private final int mItemResourceId;

    public StatelessSection(int headerResourceId, int itemResourceId) {
        mHeaderResourceId = headerResourceId;
        mItemResourceId = itemResourceId;
    }

    public final int getHeaderResourceId() {
        return mHeaderResourceId;
    }

    public final int getItemResourceId() {
        return mItemResourceId;
    }

    /**
     * Rows the section takes in the list: the header plus its content rows.
     */
    public final int getSectionItemsTotal() {
        return getContentItemsTotal() + 1;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * The header shows its layout as it is unless a section binds something to it.
     */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
