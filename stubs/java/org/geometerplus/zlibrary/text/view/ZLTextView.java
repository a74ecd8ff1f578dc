// Stand-in for the FBReader engine: the text view, without a rendering engine. The paragraphs are
// shown as plain text in a TextView inside a ScrollView; a page is one screen height of scrolling.
package org.geometerplus.zlibrary.text.view;

import android.text.Layout;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ZLTextView {
    public static class PagePosition {
        public final int Current;
        public final int Total;

        PagePosition(int current, int total) {
            Current = current;
            Total = total;
        }
    }

    private final List<String> myParagraphs = new ArrayList<String>();
    private int[] myStarts = new int[0];
    private String myText = "";

    private ScrollView myScrollWidget;
    private TextView myTextWidget;
    private int myPendingOffset = -1;
    private int myPendingPage = -1;

    protected final void attach(ScrollView scrollWidget, TextView textWidget) {
        myScrollWidget = scrollWidget;
        myTextWidget = textWidget;
        textWidget.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (myPendingOffset >= 0 || myPendingPage > 0) {
                    myScrollWidget.post(new Runnable() {
                        @Override
                        public void run() {
                            applyPending();
                        }
                    });
                }
            }
        });
        textWidget.setText(myText);
    }

    protected final void setParagraphs(List<String> paragraphs) {
        myParagraphs.clear();
        myParagraphs.addAll(paragraphs);
        myStarts = new int[myParagraphs.size()];
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < myParagraphs.size(); ++i) {
            if (i > 0) {
                builder.append('\n');
            }
            myStarts[i] = builder.length();
            builder.append(myParagraphs.get(i));
        }
        myText = builder.toString();
        myPendingPage = -1;
        myPendingOffset = 0;
        if (myTextWidget != null) {
            myTextWidget.setText(myText);
            myTextWidget.requestLayout();
        }
    }

    /**
     * Before layout, or while a jump is pending, this gives the target offset or the text start.
     * It does not give what is on screen, unlike FBReader, which returns the start of the page it
     * has built.
     */
    public ZLTextWordCursor getStartCursor() {
        final int offset;
        if (myPendingOffset >= 0) {
            offset = myPendingOffset;
        } else if (myPendingPage > 0 || !isLaidOut()) {
            offset = 0;
        } else {
            offset = firstVisibleOffset();
        }
        return cursorAt(offset);
    }

    protected final ZLTextPosition getEndPosition() {
        if (myPendingOffset >= 0 || myPendingPage > 0 || !isLaidOut()) {
            return getStartCursor();
        }
        return cursorAt(lastVisibleOffset());
    }

    protected final boolean isOnPage(int paragraphIndex, int elementIndex, int charIndex) {
        final int offset = offsetOf(paragraphIndex, elementIndex, charIndex);
        if (offset < 0) {
            return false;
        }
        final ZLTextPosition start = getStartCursor();
        final ZLTextPosition end = getEndPosition();
        return offsetOf(start.getParagraphIndex(), start.getElementIndex(), start.getCharIndex()) <= offset
                && offset <= offsetOf(end.getParagraphIndex(), end.getElementIndex(), end.getCharIndex());
    }

    protected final String getTextFrom(ZLTextPosition position, int maxLength) {
        final int offset = offsetOf(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
        if (offset < 0) {
            return "";
        }
        final int end = Math.min(myText.length(), offset + maxLength);
        return myText.substring(offset, end).replace('\n', ' ').trim();
    }

    /**
     * FBReader numbers pages from its own pagination of the text. Here they count viewport heights
     * of scroll: 2500 px of content in a 1000 px viewport gives 3 pages, and the last page is
     * reported once the bottom is in view.
     */
    public PagePosition pagePosition() {
        if (!isLaidOut()) {
            return new PagePosition(1, 1);
        }
        final int viewport = myScrollWidget.getHeight();
        final int content = myTextWidget.getTop() + myTextWidget.getHeight();
        final int total = Math.max(1, (content + viewport - 1) / viewport);
        final int scrollY = myScrollWidget.getScrollY();
        final int current = scrollY + viewport >= content ? total : Math.min(total, scrollY / viewport + 1);
        return new PagePosition(current, total);
    }

    public void gotoHome() {
        myPendingPage = -1;
        myPendingOffset = 0;
        applyPending();
    }

    public void gotoPage(int page) {
        myPendingOffset = -1;
        myPendingPage = Math.max(1, page);
        applyPending();
    }

    public boolean gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
        final int offset = offsetOf(paragraphIndex, elementIndex, charIndex);
        if (offset < 0) {
            return false;
        }
        myPendingPage = -1;
        myPendingOffset = offset;
        applyPending();
        return true;
    }

    private int offsetOf(int paragraphIndex, int elementIndex, int charIndex) {
        if (paragraphIndex < 0 || paragraphIndex >= myParagraphs.size()) {
            return -1;
        }
        final int length = myParagraphs.get(paragraphIndex).length();
        return myStarts[paragraphIndex] + Math.max(0, Math.min(length, elementIndex + charIndex));
    }

    private ZLTextWordCursor cursorAt(int offset) {
        if (myStarts.length == 0) {
            return new ZLTextWordCursor(0, 0, 0);
        }
        int low = 0;
        int high = myStarts.length - 1;
        while (low < high) {
            final int middle = (low + high + 1) / 2;
            if (myStarts[middle] <= offset) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        final int element = Math.min(myParagraphs.get(low).length(), Math.max(0, offset - myStarts[low]));
        return new ZLTextWordCursor(low, element, 0);
    }

    private boolean isLaidOut() {
        if (myScrollWidget == null || myTextWidget == null || myScrollWidget.getHeight() <= 0) {
            return false;
        }
        final Layout layout = myTextWidget.getLayout();
        return layout != null && myTextWidget.getHeight() >= layout.getHeight()
                + myTextWidget.getCompoundPaddingTop() + myTextWidget.getCompoundPaddingBottom();
    }

    private int textTop() {
        return myTextWidget.getTop() + myTextWidget.getTotalPaddingTop();
    }

    private int firstVisibleOffset() {
        final Layout layout = myTextWidget.getLayout();
        final int y = myScrollWidget.getScrollY() - textTop();
        if (y <= 0) {
            return 0;
        }
        int line = layout.getLineForVertical(y);
        if (layout.getLineTop(line) < y && line + 1 < layout.getLineCount()) {
            ++line;
        }
        return layout.getLineStart(line);
    }

    private int lastVisibleOffset() {
        final Layout layout = myTextWidget.getLayout();
        final int first = firstVisibleOffset();
        final int y = myScrollWidget.getScrollY() + myScrollWidget.getHeight() - textTop();
        int line = layout.getLineForVertical(Math.max(0, y));
        if (layout.getLineBottom(line) > y && line > 0 && layout.getLineStart(line) > first) {
            --line;
        }
        return Math.max(first, layout.getLineEnd(line) - 1);
    }

    private void applyPending() {
        if (!isLaidOut()) {
            return;
        }
        if (myPendingPage > 0) {
            myScrollWidget.scrollTo(0, (myPendingPage - 1) * myScrollWidget.getHeight());
        } else if (myPendingOffset >= 0) {
            final Layout layout = myTextWidget.getLayout();
            final int offset = Math.min(myPendingOffset, myText.length());
            final int line = layout.getLineForOffset(offset);
            final int y = line == 0 ? 0 : layout.getLineTop(line) + textTop();
            myScrollWidget.scrollTo(0, y);
        }
        myPendingPage = -1;
        myPendingOffset = -1;
    }
}
