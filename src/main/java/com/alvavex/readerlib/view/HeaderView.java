/*
 * Draws the view's text as a single vertical column, one character per line at the left padding,
 * and swaps ASCII or full-width round brackets for the vertical bracket glyphs held in two fields.
 * TextView's own drawing is skipped because super.onDraw is never called, so only what this loop
 * paints appears. After painting, it copies the bottom padding into the RelativeLayout bottom
 * margin.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.YLLog;

/**
 * 竖排绘制文字，括号替换为竖排括号
 */
public class HeaderView extends TextView {


    /**
     * Baseline y of the next character, rebuilt from zero on every draw.
     */
    private int mLineY;
    private String left = "︵";
    private String right = "︶";

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }




    @Override
    protected void onDraw(Canvas canvas) {

        TextPaint paint = getPaint();
        CharSequence text = getText();

        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();


        mLineY = 0;
        // drawText takes a baseline, so the first character sits one text size below the top
        // padding; for example, text size 40 and padding 10 give a baseline of 50.
        mLineY += getTextSize()+getPaddingTop();


        for(int i = 0;i<text.length();i++){
            // Opening brackets are drawn a quarter text size higher (10 px at size 40) and y is
            // restored straight after, so only this glyph moves.
            if(text.charAt(i)=='('||text.charAt(i)=='（'){
                mLineY -= getTextSize()/4;
                canvas.drawText(left,getPaddingLeft(),mLineY, getPaint());
                mLineY += getTextSize()/4;

            }else if(text.charAt(i)==')'||text.charAt(i)=='）'){
                mLineY += getTextSize()/4;
                canvas.drawText(right,getPaddingLeft(),mLineY, getPaint());
                mLineY -= getTextSize()/4;
            }else {
                //canvas绘制的起始点坐标是左下角
                canvas.drawText(text.charAt(i) + "", getPaddingLeft(),mLineY, getPaint());

            }
            // Every character, brackets included, advances one line height.
            mLineY +=getLineHeight();

        }

        ViewGroup.LayoutParams lParams = getLayoutParams();
        // The cast requires the parent to be a RelativeLayout; any other parent throws here.
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) lParams;
        // setLayoutParams requests a new layout and draw, so the margin is written only when it
        // differs, which stops the cycle on the next pass.
        if (rParams.bottomMargin != getPaddingBottom()) {
            rParams.bottomMargin = getPaddingBottom();
            YLLog.i("TAG","getPaddingBottom:"+getPaddingBottom());
            setLayoutParams(rParams);
        }

    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }
}
