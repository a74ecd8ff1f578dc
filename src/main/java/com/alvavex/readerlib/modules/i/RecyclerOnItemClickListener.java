/*
 * Callback for a tapped row, given its holder, the bound item (which may be null) and the position
 * captured at bind time.
 */
package com.alvavex.readerlib.modules.i;

import android.support.v7.widget.RecyclerView;

public interface RecyclerOnItemClickListener<T> {
    void onItemClick(RecyclerView.ViewHolder viewHolder, T   t, int position);
}
