/*
 * Declares the click and long-click callbacks that list items report their position to.
 */
package com.alvavex.readerlib.view.lfrecyclerview;

public interface OnItemClickListener {
    void onClick(int position);
    void onLongClick(int postion);
}
