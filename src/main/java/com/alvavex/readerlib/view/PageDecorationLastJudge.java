/*
 * Lets a caller ask whether a position is the last page, row or column.
 */
package com.alvavex.readerlib.view;

public interface PageDecorationLastJudge {
    boolean isPageLast(int position);

    boolean isLastRow(int position);

    boolean isLastColumn(int position);
}
