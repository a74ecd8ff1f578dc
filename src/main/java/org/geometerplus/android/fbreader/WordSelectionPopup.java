/*
 * Manages a popup panel over the reader view that shows the tail of the current text selection.
 * setPanelInfo stores the activity and root layout; show_ then inflates the panel into that root
 * once per activity and measures it. This lets move place the panel above the selection, below it,
 * or vertically centered, using the measured height. move also copies the last ten characters of
 * the snippet into the panel's text view.
 */
package org.geometerplus.android.fbreader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;

import org.geometerplus.fbreader.fbreader.BookmarkHighlighting;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.util.TextSnippet;
import org.geometerplus.zlibrary.core.application.ZLApplication;

class WordSelectionPopup extends ZLApplication.PopupPanel {
    final static String ID = "WordSelectionPopup";

    private final FBReaderApp myFBReader;
    private volatile RelativeLayout myRoot;
    private FBReader fbReaderActivity;
    private BookmarkHighlighting mBookmarkHighlighting;
    private volatile FBReader myActivity;
    private volatile SimplePopupWindow myWindow;
    private TextView showSelectTv;
    private TextSnippet textSnippet;

    private boolean isSign = false;// 是否有标记


    protected WordSelectionPopup(FBReaderApp fbreader, FBReader activity) {
        super(fbreader);
        myFBReader = fbreader;
        fbReaderActivity = activity;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected void update() {
        YLLog.i(ID, "update");
    }

    @Override
    protected void hide_() {
        if (myWindow != null) {
            myWindow.hide();
        }
    }

    @Override
    protected void show_() {
        // Without an earlier setPanelInfo call no panel is built, and show_ shows nothing unless a
        // window already exists.
        if (myActivity != null)
            createPanel(myActivity, myRoot);
        if (myWindow != null) {
            myWindow.show();
        }
    }

    private void createPanel(FBReader activity, RelativeLayout root) {
        // Skips inflating again for the same activity; otherwise each show would add another copy
        // of the layout to root.
        if (myWindow != null && activity == myWindow.getContext()) {
            return;
        }
        final LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.word_selection_panel, root);
        myWindow = (SimplePopupWindow) root.findViewById(R.id.word_selection_panel);
        showSelectTv = (TextView) root.findViewById(R.id.showSelectTv);


        // Measuring here gives move a measured height before the panel has been laid out.
        myWindow.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);

    }

    public void setTextSnippet(TextSnippet textSnippet) {
        this.textSnippet = textSnippet;
    }

    public void setBookmarkHighlighting(BookmarkHighlighting bookmarkHighlighting) {
        mBookmarkHighlighting = bookmarkHighlighting;
    }

    public void setSign(boolean isSign) {
        this.isSign = isSign;
    }

    /**
     * 弹框移动方法
     *
     * @param startY top of the selection
     * @param endY   bottom of the selection
     */
    public void move(int startY, int endY) {
        if (myWindow != null) {
            int top = 0;
            int Height = myWindow.getMeasuredHeight();
            // 获取父View的高度
            ViewGroup ff = (ViewGroup) myWindow.getParent();
            int screenHeight = ff.getHeight();
            // Goes above when the panel fits over the selection's top: a Height of 200 and a
            // startY of 500 give a top of 305.
            if (Height < startY) {
                top = startY - Height + 5;
                myWindow.setBackgroundResource(R.drawable.bg_share_top);
            } else {
                // 控件距离屏幕底部的距离大于要share框的高度
                if (Height < (screenHeight - endY)) {
                    // Enough room remains below the selection's bottom, so the panel starts right
                    // at endY.
                    top = endY;
                    myWindow.setBackgroundResource(R.drawable.bg_share_bottom);
                } else {
                    // It fits neither above nor below, so it is centered in the parent's height.
                    top = (screenHeight - Height) / 2;
                    myWindow.setBackgroundResource(R.drawable.bg_share_top);
                }
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, top, 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            myWindow.setLayoutParams(params);

            if (textSnippet != null && textSnippet.getText().toString().length() > 0) {
                YLLog.e("move", "textSnippet.getText().toString().length() = " + textSnippet.getText().toString().length());
                // Trimmed text longer than ten characters keeps only its last ten: for 25
                // characters, the substring runs from 15 to 25.
                if (textSnippet.getText().toString().trim().length() > 10) {
                    int endIndex = textSnippet.getText().toString().trim().length();//截取的结束位置
                    int startIndex = endIndex - 10;
                    showSelectTv.setText(textSnippet.getText().toString().trim().substring(startIndex, endIndex));
                } else {
                    showSelectTv.setText(textSnippet.getText().toString().trim());
                }
            }
        }
    }

    public void setPanelInfo(FBReader activity, RelativeLayout root) {
        myActivity = activity;
        myRoot = root;
    }
}
