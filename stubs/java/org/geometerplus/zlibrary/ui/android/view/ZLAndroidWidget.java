// Stand-in for the FBReader engine: the reader's view widget. It shows the book text in a
// scrolling TextView styled from the view options, the page number at the bottom and the page
// ribbon (BookmarkCursor) when the page holds a bookmark.
package org.geometerplus.zlibrary.ui.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.BookmarkCursor;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;

public class ZLAndroidWidget extends FrameLayout {
    private static final ZLColor RIBBON_COLOR = new ZLColor(0xE0, 0x4B, 0x3A);
    private static final int PLAIN_BACKGROUND = Color.rgb(0xF6, 0xF1, 0xE7);

    private final FBReaderApp myReader;
    private final ScrollView myScrollWidget;
    private final TextView myTextWidget;
    private final TextView myPageWidget;
    private String myLayoutStyle;
    private String myWallpaper;

    public ZLAndroidWidget(Context context, FBReaderApp reader) {
        super(context);
        myReader = reader;

        myScrollWidget = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                repaint();
            }
        };
        myTextWidget = new TextView(context);
        myTextWidget.setTextIsSelectable(true);
        myTextWidget.setLineSpacing(0, 1.4f);
        myTextWidget.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                repaint();
            }
        });
        myScrollWidget.addView(myTextWidget, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(myScrollWidget, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        myPageWidget = new TextView(context);
        myPageWidget.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        final FrameLayout.LayoutParams pageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        final int margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        pageParams.setMargins(margin, margin, margin * 2, margin);
        addView(myPageWidget, pageParams);

        reader.setViewWidget(this);
        reset();
    }

    public TextView getTextWidget() {
        return myTextWidget;
    }

    public ScrollView getScrollWidget() {
        return myScrollWidget;
    }

    /**
     * FBReader's widget reset only drops its cached page bitmaps. This one reapplies font,
     * margins, colours and wallpaper from the options, and returns to the old start position when
     * the layout changes.
     */
    public void reset() {
        final ViewOptions options = myReader.ViewOptions;
        final ZLTextBaseStyle baseStyle = options.getTextStyleCollection().getBaseStyle();
        final ColorProfile profile = options.getColorProfile();

        final int fontSize = baseStyle.FontSizeOption.getValue();
        final String fontFamily = baseStyle.FontFamilyOption.getValue();
        final int sideMargin = options.RightMargin.getValue();
        final int topMargin = options.TopMargin.getValue();
        final String layoutStyle = fontSize + "|" + fontFamily + "|" + sideMargin + "|" + topMargin;
        if (!layoutStyle.equals(myLayoutStyle)) {
            final boolean keepPosition = myLayoutStyle != null;
            final ZLTextView textView = myReader.getTextView();
            final ZLTextWordCursor position = textView.getStartCursor();
            myLayoutStyle = layoutStyle;
            myTextWidget.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            myTextWidget.setTypeface(AndroidFontUtil.typeface(fontFamily));
            myTextWidget.setPadding(sideMargin, topMargin, sideMargin, topMargin);
            myTextWidget.requestLayout();
            if (keepPosition) {
                textView.gotoPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
            }
        }

        final ZLColor textColor = profile.RegularTextOption.getValue();
        myTextWidget.setTextColor(Color.rgb(textColor.Red, textColor.Green, textColor.Blue));
        myPageWidget.setTextColor(Color.argb(0x99, textColor.Red, textColor.Green, textColor.Blue));
        final ZLColor selectionColor = profile.SelectionBackgroundOption.getValue();
        myTextWidget.setHighlightColor(Color.argb(0x55, selectionColor.Red, selectionColor.Green, selectionColor.Blue));

        final String wallpaper = profile.WallpaperOption.getValue();
        if (myWallpaper == null || !myWallpaper.equals(wallpaper)) {
            myWallpaper = wallpaper;
            setBackgroundDrawable(wallpaperDrawable(wallpaper));
        }
        repaint();
    }

    /**
     * Refreshes the page label as well as invalidating, unlike FBReader's widget, whose repaint
     * only posts an invalidate.
     */
    public void repaint() {
        if (myReader.Model != null) {
            final ZLTextView.PagePosition position = myReader.getTextView().pagePosition();
            myPageWidget.setText(position.Current + "/" + position.Total);
            myPageWidget.setVisibility(View.VISIBLE);
        } else {
            myPageWidget.setVisibility(View.GONE);
        }
        invalidate();
    }

    public void setScreenBrightness(int level) {
        final Context context = getContext();
        if (context instanceof Activity) {
            final Window window = ((Activity) context).getWindow();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.screenBrightness = Math.max(1, Math.min(100, level)) / 100f;
            window.setAttributes(attributes);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (myReader.Model != null && myReader.isInvisibleBookmark()) {
            BookmarkCursor.draw(new ZLPaintContext(canvas), RIBBON_COLOR);
        }
    }

    private Drawable wallpaperDrawable(String path) {
        if (path != null && path.length() > 0) {
            InputStream stream = null;
            try {
                stream = getContext().getAssets().open(path);
                final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                if (bitmap != null) {
                    return new BitmapDrawable(getResources(), bitmap);
                }
            } catch (IOException e) {
                // no such wallpaper among the assets: the plain page colour is used
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
            }
        }
        return new ColorDrawable(PLAIN_BACKGROUND);
    }
}
