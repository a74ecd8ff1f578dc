/*
 * Draws its text vertically, one character per line. onMeasure walks the characters, adds each
 * one's step to a running baseline y, and sets the width to the text size and the height to the
 * total plus a bottom padding. onDraw repeats the same walk with the same shared fields to place
 * each character. onMeasure must run before onDraw, since it sets mText, textSize and
 * measuredWidth.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvavex.lib.util.CommonUtils;

public class VerticalSingleTextView extends TextView{
    private String mText;
    private float textSize;
    /**
     * Added to the text size per character: -5 for non-Chinese and +5 for Chinese. With a text
     * size of 40, a Chinese character steps 45, a Latin one 35 and a space 20.
     */
    private float lineSpacingExtra = -5f;//英文
    private float lineSpacingExtraCN = 5f;// 中文
    private int mLineY;
    /**
     * Extra pixels added below the last baseline in the measured height.
     */
    private int paddingBottom = 10;
    private int measuredWidth;

    public VerticalSingleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalSingleTextView(Context context) {
        this(context, null);
    }

    public VerticalSingleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        textSize = getTextSize();
        mText = getText().toString();
        mLineY = 0;
        measuredWidth = getMeasuredWidth();
        // E.g. "A 书" at size 40 gives steps of 35, 20 and 45, so mLineY is 100 and the height is
        // 110.
        for (int i = 0; i < mText.length(); i++) {
            String word = String.valueOf(mText.charAt(i));
            caculateBookNameHeight(word, i);
        }
        // The width equals the text size, truncated to int; the earlier measured width is kept for
        // centering.
        setMeasuredDimension((int) textSize, mLineY + paddingBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset so the drawing walk reproduces the baselines computed in onMeasure.
        mLineY = 0;
        for (int i = 0; i < mText.length(); i++) {
            String word = String.valueOf(mText.charAt(i));
            float measureTextX = 0;
            boolean flag = caculateBookNameHeight(word, i);
            // Characters that are not Chinese, including spaces, are centered in the width from
            // super.onMeasure; Chinese ones are drawn at x 0.
            if (!flag) {
                float cnWordW = StaticLayout.getDesiredWidth(word, getPaint());
                measureTextX = (measuredWidth - cnWordW) / 2;
            }
            // mLineY is the baseline, so the first character is drawn one step below the top.
            canvas.drawText(word, measureTextX, mLineY, getPaint());

        }
    }

    /**
     * Changes mLineY as a side effect. A space adds half the text size, and the compound
     * assignment truncates the result to int.
     */
    private boolean caculateBookNameHeight(String word, int i) {
        boolean flag = false;// 如果是中文，返回true
        if (mText.charAt(i) == ' ') {
            mLineY += (textSize / 2);
        } else if (CommonUtils.isCN(word)) {
            mLineY = (int) (mLineY + (textSize + lineSpacingExtraCN));
            flag = true;
        } else {
            mLineY = (int) (mLineY + (textSize + lineSpacingExtra));
        }
        return flag;
    }

    /**
     * requestLayout re-runs onMeasure to pick up new text and size, and invalidate redraws.
     */
    public void refreshView() {
        requestLayout();
        invalidate();
    }
}
