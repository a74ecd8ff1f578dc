package com.alvavex.readerlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines fill the whole width (两端对齐): the space left on a line is spread
 * between its characters, which suits Chinese text that has no spaces to stretch. The last line
 * of each paragraph keeps its natural spacing. Line breaking, line count and maxLines are the
 * TextView's own.
 */
public class AlignTextView extends TextView {

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        CharSequence text = getText();
        if (layout == null || text == null || text.length() == 0) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        int left = getCompoundPaddingLeft();
        int top = getExtendedPaddingTop();
        int contentWidth = getWidth() - left - getCompoundPaddingRight();
        int contentHeight = getHeight() - top - getExtendedPaddingBottom();

        canvas.save();
        canvas.clipRect(left, top, left + contentWidth, top + contentHeight);
        canvas.translate(left, top);
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            // Lines past maxLines lie below the view's height and are not drawn.
            if (layout.getLineTop(i) >= contentHeight) {
                break;
            }
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            boolean paragraphEnd = i == lineCount - 1 || line.endsWith("\n");
            line = trimEnd(line);
            float baseline = layout.getLineBaseline(i);
            if (paragraphEnd || line.length() < 2) {
                canvas.drawText(line, layout.getLineLeft(i), baseline, paint);
            } else {
                drawJustified(canvas, line, baseline, contentWidth, paint);
            }
        }
        canvas.restore();
    }

    private static void drawJustified(Canvas canvas, String line, float baseline, int width, TextPaint paint) {
        int glyphs = line.codePointCount(0, line.length());
        float gap = glyphs > 1 ? (width - paint.measureText(line)) / (glyphs - 1) : 0;
        if (gap < 0) {
            gap = 0;
        }
        float x = 0;
        int index = 0;
        while (index < line.length()) {
            int next = index + Character.charCount(line.codePointAt(index));
            canvas.drawText(line, index, next, x, baseline, paint);
            x += paint.measureText(line, index, next) + gap;
            index = next;
        }
    }

    private static String trimEnd(String line) {
        int end = line.length();
        while (end > 0 && Character.isWhitespace(line.charAt(end - 1))) {
            end--;
        }
        return line.substring(0, end);
    }
}
