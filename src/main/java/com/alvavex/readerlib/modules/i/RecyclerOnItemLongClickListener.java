/*
 * Long-press counterpart of the item click callback, given the same holder, item and position, and
 * returning a boolean result.
 */
package com.alvavex.readerlib.modules.i;

import android.support.v7.widget.RecyclerView;

public interface RecyclerOnItemLongClickListener<T> {
    boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, T   t,int position);
}
