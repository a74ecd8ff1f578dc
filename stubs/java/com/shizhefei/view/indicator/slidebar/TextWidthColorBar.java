// Stand-in for the shizhefei ViewPagerIndicator's TextWidthColorBar
// (com.shizhefei.view.indicator.slidebar): a coloured bar along the bottom of the indicator, as
// wide as the current tab's text, sliding and resizing between tabs as the pager moves.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.FixedIndicatorView;

public class TextWidthColorBar {

    private final FixedIndicatorView mIndicatorView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mHeight;

    /** @param height bar height in pixels */
    public TextWidthColorBar(Context context, FixedIndicatorView indicatorView, int color, int height) {
        mIndicatorView = indicatorView;
        mHeight = height;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** Width of the text of the tab at this position; the whole tab when it shows no text. */
    public float getWidth(int position) {
        View tab = mIndicatorView.getItemView(position);
        if (tab instanceof TextView) {
            TextView textView = (TextView) tab;
            float textWidth = textView.getPaint().measureText(textView.getText().toString());
            return tab.getWidth() > 0 ? Math.min(textWidth, tab.getWidth()) : textWidth;
        }
        return tab.getWidth();
    }

    public void draw(Canvas canvas, float centerX, float width, int bottom) {
        canvas.drawRect(centerX - width / 2f, bottom - mHeight, centerX + width / 2f, bottom, mPaint);
    }
}
