/*
 * Shows a text file as fixed-size pages: the file is memory-mapped, split into newline-terminated
 * paragraphs, and each paragraph is wrapped into screen lines with TextPaint.breakText. Each line
 * keeps its absolute byte range in the file. beginPos and endPos bound the current page in bytes;
 * next() and prev() move them, and onDraw or pagePrevContent refills the contents list. Touches go
 * to a GestureDetector and to a state machine (default, line, modify, complete) that turns
 * long-press drags into byte-range selections in signs, which onDraw underlines. onDraw also draws
 * a bookmark icon and a status bar with progress, clock and battery, and taps, flings and finished
 * selections are reported to an OnClickListener.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alvavex.lib.util.FileUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class ReaderView extends View implements GestureDetector.OnGestureListener {
    private static final String TAG = "ReaderView";

    /**
     * Selection states. STATUS_LINE starts on a long press and lasts for the first drag.
     * STATUS_MODIFY shows handles after the finger lifts. STATUS_COMPLETE is set by a touch
     * outside both handles and goes back to STATUS_DEFAULT on the next ACTION_UP.
     */
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_LINE = 1;
    private static final int STATUS_MODIFY = 2;
    private static final int STATUS_COMPLETE = 3;
    /**
     * Handle points in view pixels, which calculate snaps to character boundaries and underline
     * height; all four at 0 means there is nothing to compute.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    /**
     * Size in dp as last passed to setTextSize; it stays 0 until that call, because the
     * constructor sets the paint size directly.
     */
    private float textSize;
    private float lineHeight;
    private float lineSpacingExtra;
    /**
     * Taken from the display metrics rather than the measured view size, so the layout assumes the
     * view fills the screen.
     */
    private float widthPixels;
    private float heightPixels;
    private float otherTextSize;
    private float textWidth;
    private float textHeight;
    private float marginWidth;
    private float marginHeight;
    private float otherMarginBottom;
    private float battery;
    /**
     * Byte offsets into the mapped file: beginPos is the first byte of the top line, and endPos is
     * the first byte after the last line shown.
     */
    private int beginPos;
    private int endPos;
    private int maxLineCount;
    private int status = STATUS_DEFAULT;
    /**
     * Index into signs found by the latest isOnClickSign call, or -1; callers read
     * signs.get(position) right after that call.
     */
    private int position;

    private long length;
    private String charset;
    /**
     * True once calculate has appended a provisional sign, so the next call replaces it instead of
     * adding another.
     */
    private boolean isRemove;
    private TextPaint mTextPaint;
    private GestureDetectorCompat detector;
    /**
     * Lines of the current page in reading order; when the list is empty, onDraw builds the page
     * forward from endPos.
     */
    private Vector<Content> contents = new Vector<>();
    private Paint paint;
    private Paint otherPaint;
    private Bitmap bitmap;
    private MappedByteBuffer mbBuff;

    /**
     * Bookmarks as byte offsets; the icon shows when any of them falls in [beginPos, endPos).
     */
    private List<Integer> marks = new ArrayList<>();
    /**
     * Selections as byte ranges; begin exceeds end when the drag ran backward, so every reader
     * swaps them first.
     */
    private List<Content> signs = new ArrayList<>();

    /**
     * next() clears the lines and moves beginPos to the old endPos, so the page is laid out lazily
     * here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contents.isEmpty()) {
            pageNextContent();
        }
        if (!contents.isEmpty()) {
            // At most one icon is drawn, at the top right margin, however many marks fall on the
            // page.
            for (int mark : marks) {
                if (mark >= beginPos && mark < endPos) {
                    canvas.drawBitmap(bitmap, widthPixels - marginWidth - bitmap.getWidth(), 0, otherPaint);
                    break;
                }
            }
            int lineCount = 0;
            for (Content content : contents) {
                lineCount += 1;
                // The baseline of line k (counting from 1) is marginHeight + k * lineHeight;
                // calculate and isOnClickSign invert this mapping.
                canvas.drawText(content.getText(), marginWidth, marginHeight + (lineHeight * lineCount), mTextPaint);
                int n = 0;
                int size = signs.size();
                for (Content sign : signs) {
                    n += 1;
                    float x1 = marginWidth;
                    float x2 = marginWidth;
                    int lineTempBeginPos = sign.getLineBeginPos();
                    int lineTempEndPos = sign.getLineEndPos();
                    if (lineTempBeginPos > lineTempEndPos) {
                        int temp = lineTempBeginPos;
                        lineTempBeginPos = lineTempEndPos;
                        lineTempEndPos = temp;
                    }
                    int lineBeginPos = content.getLineBeginPos();
                    int lineEndPos = content.getLineEndPos();
                    // x1 moves right only when the sign starts strictly inside this line;
                    // otherwise the underline starts at the left margin. The offset is the
                    // measured width of the decoded bytes from the line start up to the sign
                    // start.
                    if (lineTempBeginPos > lineBeginPos && lineTempBeginPos < lineEndPos) {
                        byte[] b = new byte[lineTempBeginPos - lineBeginPos];
                        for (int i = 0; i < b.length; i++) {
                            b[i] = mbBuff.get(lineBeginPos + i);
                        }
                        try {
                            String s = new String(b, charset);
                            x1 += mTextPaint.measureText(s);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (lineTempEndPos > lineBeginPos && lineTempEndPos < lineEndPos) {
                        byte[] b = new byte[lineTempEndPos - lineBeginPos];
                        for (int i = 0; i < b.length; i++) {
                            b[i] = mbBuff.get(lineBeginPos + i);
                        }
                        try {
                            String s = new String(b, charset);
                            x2 += mTextPaint.measureText(s);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (lineTempEndPos >= lineEndPos && lineTempBeginPos < lineEndPos) {
                        String s = content.getText().replaceAll("\r\n", "").replaceAll("\n", "");
                        x2 += mTextPaint.measureText(s);
                    }
                    // Both ends still at the margin means the sign does not touch this line.
                    if (x1 == marginWidth && x2 == marginWidth) {
                        continue;
                    }
                    // The underline sits two descents below the baseline, the same height
                    // calculate gives the handles.
                    float y = marginHeight + (lineHeight * lineCount) + 2 * mTextPaint.descent();
                    canvas.drawLine(x1, y, x2, y, paint);
                }
            }
            // Handles are drawn in every non-default state, at the snapped points calculate
            // stored.
            if (status != 0) {
                canvas.drawCircle(startX, startY, 6, paint);
                canvas.drawCircle(endX, endY, 6, paint);
            }

            otherPaint.setStyle(Paint.Style.FILL);
            //进度
            canvas.drawText(getProgress() + "%", marginWidth, heightPixels - otherMarginBottom, otherPaint);

            //时间
            Calendar calendar = Calendar.getInstance();
            int minute = calendar.get(Calendar.MINUTE);
            // Minutes are zero-padded and hours are not, e.g. 9:05.
            String time = calendar.get(Calendar.HOUR_OF_DAY) + ":" + (minute < 10 ? ("0" + minute) : minute);
            float timeWidth = otherPaint.measureText(time);
            canvas.drawText(time, widthPixels - marginWidth - timeWidth, heightPixels - otherMarginBottom, otherPaint);

            //电量边框
            otherPaint.setStyle(Paint.Style.STROKE);
            RectF rectF = new RectF();
            // The battery outline sits left of the clock, between 1.7 clock widths and one clock
            // width plus 5 px from the right margin; a clock 100 px wide gives an outline 65 px
            // wide.
            rectF.left = widthPixels - marginWidth - 1.7f * timeWidth;
            rectF.top = heightPixels - otherMarginBottom - otherPaint.getFontMetrics().descent * 2;
            rectF.right = widthPixels - marginWidth - timeWidth - 5;
            rectF.bottom = heightPixels - otherMarginBottom;
            canvas.drawRoundRect(rectF, 50, 50, otherPaint);

            otherPaint.setStyle(Paint.Style.FILL);
            //电量
            rectF.left += 3;
            rectF.top += 3;
            rectF.right -= 3;
            rectF.bottom -= 3;
            // The fill is inset 3 px and its width scaled by battery, a fraction from 0 to 1; at
            // 0.5, a 59 px inner box fills 29.5 px. setBattery does not redraw, so a new level
            // shows on the next draw.
            rectF.right = rectF.left + rectF.width() * battery;
            canvas.drawRoundRect(rectF, 50, 50, otherPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event reaches the detector first, so long press, tap and fling callbacks can change
        // status before the switch below reads it.
        detector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new down during the first drag is ignored.
                if (status == STATUS_LINE) {
                    return true;
                } else if (status == STATUS_MODIFY) {
                    // A touch on a handle keeps STATUS_MODIFY so the following moves edit the
                    // selection; any other touch ends editing and reports the selection with true.
                    if (isOnClickEdit(event.getX(), event.getY())) {

                    } else {
                        status = STATUS_COMPLETE;
                        if (mOnClickListener != null) {
                            // isOnClickSign must run before signs.get(position) because it sets
                            // position; the snapped start point is used so the hit lands inside
                            // the selection.
                            float[] v = isOnClickSign(startX, startY);
                            if (v != null) {
                                mOnClickListener.noteComplete(v, signs.get(position), true);
                            }
                        }
                    }
                    return true;
                }
                // Stored on each down outside selection states so a later long press has its
                // anchor.
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (status == STATUS_LINE) {
                    status = STATUS_MODIFY;
                    endX = event.getX();
                    endY = event.getY();
                    // The last sign is the one calculate just appended for the final point.
                    calculate();
                    Content sign = signs.get(signs.size() - 1);
                    // An empty range, when the finger lifts at the press point, selects the whole
                    // paragraph instead. readParagraph widens the sign, it is reported with false,
                    // and the view returns to default without handles.
                    if (sign.getLineBeginPos() == sign.getLineEndPos()) {
                        readParagraph(sign);

                        signs.remove(signs.size() - 1);
                        signs.add(sign);

                        invalidate();

                        if (mOnClickListener != null) {
                            float[] v = isOnClickSign(startX, startY);
                            if (v != null) {
                                mOnClickListener.noteComplete(v, signs.get(position), false);
                            }
                        }

                        status = STATUS_DEFAULT;
                        isRemove = false;
                        startX = 0;
                        startY = 0;
                        endX = 0;
                        endY = 0;
                    }
                } else if (status == STATUS_COMPLETE) {
                    status = STATUS_DEFAULT;
                    invalidate();
                    isRemove = false;
                    startX = 0;
                    startY = 0;
                    endX = 0;
                    endY = 0;
                }
                YLLog.e(TAG, signs.toString());
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves only count while selecting; since calculate replaces the provisional sign,
                // a drag leaves one sign in the list.
                if (status == STATUS_LINE || status == STATUS_MODIFY) {
                    endX = event.getX();
                    endY = event.getY();
                    calculate();
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        YLLog.e(TAG, "onDown");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        YLLog.e(TAG, "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps count only in default state. A tap on a sign opens it; otherwise the screen width
        // is split in thirds, so on 1080 px, x below 360 is left, below 720 middle, and the rest
        // right.
        if (e.getAction() == MotionEvent.ACTION_UP && status == STATUS_DEFAULT) {
            float clickX = e.getX();
            float clickY = e.getY();
            float[] v = isOnClickSign(clickX, clickY);
            if (v != null) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClickNote(v, signs.get(position));
                }
            } else {
                float temp = widthPixels / 3;
                if (clickX < temp) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClickLeft();
                    }
                } else if (clickX < 2 * temp) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClickMiddle();
                    }
                } else {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClickRight();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Only default state starts a selection; ACTION_DOWN already stored the anchor.
        if (status == STATUS_DEFAULT) {
            status = STATUS_LINE;
        }
        YLLog.e(TAG, "onLongPress:" + status);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        YLLog.e(TAG, "onFling:");
        // Only the horizontal order of the two points decides: a move to the right calls
        // onClickLeft, and anything else, including equal x, calls onClickRight.
        if (status == STATUS_DEFAULT) {
            if (mOnClickListener != null) {
                if (e1.getX() < e2.getX()) {
                    mOnClickListener.onClickLeft();
                } else {
                    mOnClickListener.onClickRight();
                }
            }
        }
        return false;
    }

    /**
     * noteComplete's flag is true when editing ended by a touch outside the handles, and false for
     * an automatic paragraph selection.
     */
    public interface OnClickListener {
        void onClickLeft();

        void onClickMiddle();

        void onClickRight();

        void onClickNote(float[] v, Content Content);

        void noteComplete(float[] v, Content sign, boolean b);
    }

    private OnClickListener mOnClickListener;

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public ReaderView(Context context) {
        this(context, null);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styled attributes are obtained and released without reading any. changeTextSize replaces the
     * marginHeight set here and needs widthPixels, heightPixels, otherMarginBottom and
     * otherTextSize set first; the starting text size is 20 dp.
     */
    public ReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        context.obtainStyledAttributes(attrs, R.styleable.ReaderView, defStyleAttr, 0).recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;

        otherTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        marginWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        marginHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        otherMarginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/思圆黑体-Regular.ttf"));
        otherPaint.setColor(Color.GRAY);
        otherPaint.setStrokeWidth(2);
        otherPaint.setTextSize(otherTextSize);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/汉仪书宋二简-Regular.ttf"));
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setSubpixelText(true);

        detector = new GestureDetectorCompat(context, this);

        changeTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm));

        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.nav_bookmark_down);
    }

    /**
     * Lines are 1.8 text sizes apart. marginHeight puts the first baseline, at marginHeight +
     * lineHeight, one descent above the h52 dimension. maxLineCount is the floor of the remaining
     * text height in lines: 1920 px with 40 px margins and 30 px each for bottom margin and status
     * text leaves 1780 px, or 16 lines of 108 px.
     */
    private void changeTextSize(float textSize) {
        mTextPaint.setTextSize(textSize);
        lineSpacingExtra = textSize * 0.8f;
        textWidth = widthPixels - marginWidth * 2;
        lineHeight = textSize + lineSpacingExtra;
        marginHeight = getResources().getDimension(R.dimen.h52) - lineHeight - mTextPaint.descent();
        // textHeight uses the marginHeight just set for this text size.
        textHeight = heightPixels - marginHeight * 2 - otherMarginBottom - otherTextSize;
        maxLineCount = (int) (textHeight / lineHeight);
    }

    /**
     * Maps the file and resets to its start; the page is built on the next draw.
     */
    public void setFilePath(String filePath) {
        openBook(filePath);
        invalidate();
    }

    /**
     * The multiplication is done in long so large offsets do not overflow int; length must be
     * nonzero, because division by zero throws ArithmeticException. Example: endPos 250 of 1000
     * gives 25.
     */
    public int getProgress() {
        return (int) ((long) endPos * 100 / length);
    }

    /**
     * Converts a percentage to a byte offset, e.g. 37 of a 1000-byte file is byte 370; 100 would
     * give length itself, past the last byte, so it steps back one.
     */
    public void setProgress(int progress) {
        int pos = (int) (length * progress / 100);
        if (pos == length) {
            pos--;
        }
        setBeginPos(pos);
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Keeps the dp value, then wraps again from the file start so the shown page is the one
     * holding the old first byte.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        changeTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize,
                getResources().getDisplayMetrics()));
        setBeginPos(beginPos);
    }

    public int getBeginPos() {
        return beginPos;
    }

    /**
     * Lays out pages from byte 0 onward until one starts at or before the target and ends after
     * it, then snaps beginPos to that page's start, so page boundaries match forward paging. The
     * cost grows with the offset, and the target must lie below length for a page to contain it.
     */
    public void setBeginPos(int beginPos) {
        this.beginPos = 0;
        endPos = this.beginPos;
        contents.clear();
        do {
            pageNextContent();
            if (contents.get(0).getLineBeginPos() <= beginPos
                    && contents.get(contents.size() - 1).getLineEndPos() > beginPos) {
                this.beginPos = contents.get(0).getLineBeginPos();
                invalidate();
                break;
            }
            contents.clear();
        } while (true);
    }

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public List<Integer> getMarks() {
        return marks;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes appear on the next
     * draw.
     */
    public void setMarks(List<Integer> marks) {
        this.marks = marks;
        invalidate();
    }

    public List<Content> getSigns() {
        return signs;
    }

    public void setSigns(List<Content> signs) {
        this.signs = signs;
        invalidate();
    }

    public float getBattery() {
        return battery;
    }

    public void setBattery(float battery) {
        this.battery = battery;
    }

    /**
     * False at the file start. Otherwise the current start becomes the new end and pagePrevContent
     * fills lines backward, so the previous page ends exactly where this one began.
     */
    public boolean prev() {
        if (beginPos <= 0) {
            return false;
        }
        contents.clear();
        endPos = beginPos;
        pagePrevContent();
        invalidate();
        return true;
    }

    /**
     * Only moves beginPos and clears the lines; endPos advances when onDraw builds the page, so
     * getEndPos reports the old end until then.
     */
    public boolean next() {
        if (endPos >= length) {
            return false;
        }
        contents.clear();
        beginPos = endPos;
        invalidate();
        return true;
    }

    /**
     * Skips paragraphs that are empty once line breaks are removed, and returns the first
     * non-blank one without breaks, or "" at the file end. Since beginPos can fall inside a
     * paragraph, the result can be that paragraph's tail.
     */
    public String getFirstParagraph() {
        String paragraph = "";
        int nextEndPos = beginPos;
        while (TextUtils.isEmpty(paragraph) && nextEndPos < length) {
            byte[] bytes = readNextParagraph(nextEndPos);
            nextEndPos += bytes.length;
            try {
                paragraph = new String(bytes, charset).replaceAll("\r\n", "").replaceAll("\n", "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return paragraph;
    }

    /**
     * Length is read before the existence check; File.length gives 0 for a missing file, and then
     * true is returned without mapping. The mapping stays valid after the file closes, since
     * FileChannel mappings do not depend on the channel.
     */
    private boolean openBook(String filePath) {
        File file = new File(filePath);
        charset = FileUtils.getCharset(filePath);
        length = file.length();
        if (!file.exists() || !file.isFile()) {
            return true;
        }
        beginPos = 0;
        endPos = 0;
        contents.clear();
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                FileChannel fc = raf.getChannel();
                mbBuff = fc.map(FileChannel.MapMode.READ_ONLY, 0, length);
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Walks paragraphs back from beginPos, wraps each one, and inserts its lines ahead of those
     * already held, keeping their own order through start. Extra lines are dropped from the top
     * and their bytes added back to beginPos, so beginPos stays the first shown byte. Example: 14
     * lines held plus a 5-line paragraph makes 19, so the top 3 go.
     */
    private void pagePrevContent() {
        String paragraph = "";
        while (contents.size() < maxLineCount && beginPos > 0) {
            byte[] bytes = readPrevParagraph(beginPos);
            beginPos -= bytes.length;
            try {
                paragraph = new String(bytes, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int start = 0, index;
            int lineBeginPos = beginPos;
            while (!TextUtils.isEmpty(paragraph)) {
                // breakText counts the characters that fit textWidth; the encoded byte length of
                // that text moves the absolute offset, which assumes the decoded text encodes back
                // to the same bytes.
                index = mTextPaint.breakText(paragraph, true, textWidth, null);
                ReaderView.Content Content = new ReaderView.Content();
                Content.setText(paragraph.substring(0, index));
                Content.setLineBeginPos(lineBeginPos);
                try {
                    lineBeginPos += Content.getText().getBytes(charset).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Content.setLineEndPos(lineBeginPos);
                contents.add(start, Content);
                start += 1;
                paragraph = paragraph.substring(index);
            }
            while (contents.size() > maxLineCount) {
                try {
                    beginPos += contents.remove(0).getText().getBytes(charset).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * endPos first jumps past the whole paragraph; if the page fills mid-paragraph, the loop stops
     * and the bytes of the unused tail are taken back, leaving endPos at the next unshown line.
     * Example: a 300-byte paragraph whose two shown lines take 180 bytes moves endPos by 300, then
     * back by 120.
     */
    private void pageNextContent() {
        String paragraph = "";
        while (contents.size() < maxLineCount && endPos < length) {
            byte[] bytes = readNextParagraph(endPos);
            try {
                paragraph = new String(bytes, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int index;
            int lineBeginPos = endPos;
            endPos += bytes.length;
            while (!TextUtils.isEmpty(paragraph)) {
                index = mTextPaint.breakText(paragraph, true, textWidth, null);
                ReaderView.Content Content = new ReaderView.Content();
                Content.setText(paragraph.substring(0, index));
                Content.setLineBeginPos(lineBeginPos);
                try {
                    lineBeginPos += Content.getText().getBytes(charset).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Content.setLineEndPos(lineBeginPos);
                contents.add(Content);
                paragraph = paragraph.substring(index);
                if (contents.size() == maxLineCount) {
                    break;
                }
            }
            try {
                endPos -= paragraph.getBytes(charset).length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Widens an empty sign to the paragraph around its position. The backward scan starts one byte
     * past that position so the position's own byte is included, which lets a position on a
     * paragraph's line break still find that paragraph; the result is capped at length. The text
     * is then read forward from the found start through the line break.
     */
    private void readParagraph(ReaderView.Content sign) {
        String paragraph = "";
        int prevEnd = (int) Math.min(sign.getLineBeginPos() + 1L, length);
        byte[] bytes = readPrevParagraph(prevEnd);
        sign.setLineBeginPos(prevEnd - bytes.length);
        try {
            paragraph = new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bytes = readNextParagraph(sign.getLineBeginPos());
        sign.setLineEndPos(sign.getLineBeginPos() + bytes.length);
        try {
            paragraph = new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sign.setText(paragraph);
        YLLog.e(TAG, "paragraph:" + paragraph);
    }

    //读取上一段落
    private byte[] readPrevParagraph(int curBeginPos) {
        // Returns the bytes from the start of the paragraph ending at curBeginPos up to
        // curBeginPos. A break at curBeginPos - 1 is that paragraph's own end and is skipped; the
        // scan stops after the next earlier break, or at byte 0. Example: "ab\ncd\n" with
        // curBeginPos 6 gives bytes 3..6, "cd\n".
        int i;
        for (i = Math.max(curBeginPos - 1, 0); i > 0; i--) {
            if (mbBuff.get(i) == '\n') {
                if (i != curBeginPos - 1) {
                    i++;
                    break;
                }
            }
        }
        int size = curBeginPos - i;
        byte[] b = new byte[size];
        for (int j = 0; j < size; j++) {
            b[j] = mbBuff.get(i + j);
        }
        return b;
    }

    //读取下一段落
    private byte[] readNextParagraph(int curEndPos) {
        // Returns the bytes from curEndPos through the next line break inclusive, or to the file
        // end; the result is empty at or past length. Example: "ab\ncd" gives "ab\n" from 0 and
        // "cd" from 3.
        int i = curEndPos;
        while (i < length) {
            byte b = mbBuff.get(i++);
            if (b == '\n') {
                break;
            }
        }
        int size = i - curEndPos;
        byte[] b = new byte[size];
        for (int j = 0; j < size; j++) {
            b[j] = mbBuff.get(curEndPos + j);
        }
        return b;
    }

    /**
     * Decodes the half-open range [beginPos, endPos); callers pass the smaller offset first.
     */
    private String read(int beginPos, int endPos) {
        String paragraph = "";
        byte[] bytes = new byte[endPos - beginPos];
        for (int i = beginPos; i < endPos; i++) {
            bytes[i - beginPos] = mbBuff.get(i);
        }
        try {
            paragraph = new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return paragraph;
    }

    private synchronized String calculate() {
        if (isRemove && signs.size() != 0) {
            signs.remove(signs.size() - 1);
        }
        if (startX > 0 || startY > 0 || endX > 0 || endY > 0) {
            String str = "";

            int startY2 = Math.round((startY - marginHeight) / lineHeight);
            if (startY2 == 0) {
                startY2 = 1;
            } else if (startY2 > contents.size()) {
                startY2 = contents.size();
            }

            int endY2 = Math.round((endY - marginHeight) / lineHeight);
            if (endY2 == 0) {
                endY2 = 1;
            } else if (endY2 > contents.size()) {
                endY2 = contents.size();
            }

            int lineBeginPos = 0;
            int lineEndPos = 0;

            ReaderView.Content content = contents.get(startY2 - 1);
            int index = mTextPaint.breakText(content.getText(), true, startX - marginWidth, null);

            str = content.getText().substring(0, index);

            startX = marginWidth + mTextPaint.measureText(str);
            startY = marginHeight + (lineHeight * startY2) + 2 * mTextPaint.descent();
            try {
                lineBeginPos = content.getLineBeginPos() + str.getBytes(charset).length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            content = contents.get(endY2 - 1);
            index = mTextPaint.breakText(content.getText(), true, endX - marginWidth, null);
            str = content.getText().substring(0, index).replaceAll("\r\n", "").replaceAll("\n", "");

            endX = marginWidth + mTextPaint.measureText(str);
            endY = marginHeight + (lineHeight * endY2) + 2 * mTextPaint.descent();
            try {
                lineEndPos = content.getLineBeginPos() + str.getBytes(charset).length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ReaderView.Content sign = new ReaderView.Content();
            sign.setLineBeginPos(lineBeginPos);
            sign.setLineEndPos(lineEndPos);
            if (lineBeginPos > lineEndPos) {
                str = read(lineEndPos, lineBeginPos);
            } else {
                str = read(lineBeginPos, lineEndPos);
            }
            sign.setText(str);

            signs.add(sign);
            isRemove = true;
        }
        return "";
    }

    /**
     * Maps a point to a byte offset as calculate does; in default state, a point past the drawn
     * text matches nothing. The first sign in list order whose inclusive range holds the offset
     * sets position. Its vertical span is the whole text area if it covers the page; otherwise it
     * runs from the top of its start line to the bottom of its end line, and a side not on this
     * page stays 0. Returns null when nothing matches.
     */
    private float[] isOnClickSign(float clickX, float clickY) {
        float x = clickX - marginWidth;
        float y = clickY - marginHeight;

        position = -1;

        float[] v = null;

        int number = Math.round(y / lineHeight);
        if (number == 0) {
            number = 1;
        } else if (number > contents.size()) {
            number = contents.size();
        }

        ReaderView.Content content = contents.get(number - 1);
        YLLog.e("ReaderDebug", "number：" + number);
        if ((status != STATUS_DEFAULT || x <= mTextPaint.measureText(content.getText()))) {
            int index = mTextPaint.breakText(content.getText(), true, x, null);
            try {
                int lineBeginPos = content.getText().substring(0, index).getBytes(charset).length + content.getLineBeginPos();
                int aa = 0;
                int bb = 0;
                for (int i = 0; i < signs.size(); i++) {
                    ReaderView.Content sign = signs.get(i);
                    aa = sign.getLineBeginPos();
                    bb = sign.getLineEndPos();
                    if (aa > bb) {
                        int temp = aa;
                        aa = bb;
                        bb = temp;
                    }
                    if (lineBeginPos >= aa && lineBeginPos <= bb) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    v = new float[2];
                    if (aa <= beginPos && bb >= endPos) {
                        v[0] = marginHeight;
                        v[1] = marginHeight + textHeight;
                        return v;
                    }
                    for (int i = 1; i <= contents.size(); i++) {
                        content = contents.get(i - 1);
                        if (aa >= content.getLineBeginPos() && aa <= content.getLineEndPos()) {
                            v[0] = marginHeight + (lineHeight * i) - Math.abs(mTextPaint.ascent());
                        }
                        if (bb <= content.getLineEndPos() && bb >= content.getLineBeginPos()) {
                            v[1] = marginHeight + (lineHeight * i) + mTextPaint.descent();
                            break;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    /**
     * Hits are 100 px squares centred on each handle, and the start handle is checked first.
     * Hitting the start handle moves start onto the end handle, so the old end becomes the anchor
     * and the following moves, which always set endX and endY, drag the other side.
     */
    private boolean isOnClickEdit(float clickX, float clickY) {
        Region region = new Region();
        region.set((int) startX - 50, (int) startY - 50, (int) startX + 50, (int) startY + 50);
        boolean isContains = region.contains((int) clickX, (int) clickY);
        if (isContains) {
            startX = endX;
            startY = endY;
        } else {
            region.set((int) endX - 50, (int) endY - 50, (int) endX + 50, (int) endY + 50);
            isContains = region.contains((int) clickX, (int) clickY);
        }
        return isContains;
    }

    /**
     * Serves both as a page line, with its text and byte range, and as a sign, whose range may run
     * backward; noteText is never touched by this view.
     */
    public static class Content implements Serializable {
        private String text;
        private String noteText;
        private int lineBeginPos;
        private int lineEndPos;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getNoteText() {
            return noteText;
        }

        public void setNoteText(String noteText) {
            this.noteText = noteText;
        }

        public int getLineBeginPos() {
            return lineBeginPos;
        }

        public void setLineBeginPos(int lineBeginPos) {
            this.lineBeginPos = lineBeginPos;
        }

        public int getLineEndPos() {
            return lineEndPos;
        }

        public void setLineEndPos(int lineEndPos) {
            this.lineEndPos = lineEndPos;
        }
    }
}
