// Stand-in for SimpleTagImageView (net.wujingchao.android.view): an ImageView that draws a
// coloured band across its top-left corner with a short tag text written along it.
package net.wujingchao.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class SimpleTagImageView extends ImageView {

    private static final float DEFAULT_TAG_WIDTH_DP = 20;
    private static final float DEFAULT_TAG_TEXT_SIZE_SP = 12;
    private static final int DEFAULT_TAG_COLOR = 0xFFE53935;

    private final Paint mTagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTagPath = new Path();

    private String mTagText;
    /** Width of the band, in pixels. */
    private float mTagWidth;

    public SimpleTagImageView(Context context) {
        this(context, null);
    }

    public SimpleTagImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTagPaint.setStyle(Paint.Style.FILL);
        mTagPaint.setColor(DEFAULT_TAG_COLOR);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_TAG_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        mTagWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_TAG_WIDTH_DP, getResources().getDisplayMetrics());
    }

    public void setTagText(String tagText) {
        mTagText = tagText;
        invalidate();
    }

    public void setTagTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    /** @param sp text size in scaled pixels */
    public void setTagTextSize(float sp) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    /** @param dp width of the band in density-independent pixels */
    public void setTagWidth(float dp) {
        mTagWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(mTagText) || mTagWidth <= 0) {
            return;
        }
        // The band starts one band width away from the corner and runs at 45 degrees.
        float inner = mTagWidth;
        float outer = inner + mTagWidth;
        mTagPath.reset();
        mTagPath.moveTo(inner, 0);
        mTagPath.lineTo(outer, 0);
        mTagPath.lineTo(0, outer);
        mTagPath.lineTo(0, inner);
        mTagPath.close();
        canvas.drawPath(mTagPath, mTagPaint);

        // The text sits centred on the band's middle line, turned to run along it.
        float half = (inner + outer) / 4f;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = half - (fm.ascent + fm.descent) / 2f;
        canvas.save();
        canvas.rotate(-45, half, half);
        canvas.drawText(mTagText, half, baseline, mTextPaint);
        canvas.restore();
    }
}
