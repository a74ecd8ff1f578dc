/*
 * Full-screen popup laid over the reading screen, with a top bar, a default bottom menu and two
 * alternate bottom panels: font size choices, and chapter navigation with a progress seek bar.
 * Each user action is passed to a ContentPopupsListener supplied by the host. The constructor
 * inflates the layout and registers this object as the click, seek, touch and dismiss listener for
 * its own views. show() hides both alternate panels and displays the window over the activity's
 * decor view, and the chapter and font buttons then switch between the panels. The flag field and
 * the LastRecordSeekBar together record the reading position at the start of a drag, and onDismiss
 * wipes that record.
 */
package com.alvavex.readerlib.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.util.NetworkUtils;

/**
 * 阅读主页面弹出界面
 */
public class ContentPopupWindow extends PopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener, PopupWindow.OnDismissListener {
    /**
     * The context must be an Activity because show() anchors the popup to its window's decor view.
     * The listener may be null, since every use of it in this class is guarded by a null check.
     */
    public ContentPopupWindow(Activity context, ContentPopupsListener l) {
        super(context);
        if (context == null) {
            new IllegalArgumentException("ContentPopupWindow构造方法activity参数不能为空！");
        }
        mActivity = context;
        mContentPopupsListener = l;
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so the width and height set just below decide the popup
        // size.
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.popups_content, null);

        this.setContentView(mRootView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体外部可点击
        this.setOutsideTouchable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        // The top bar and the three bottom containers looked up here are the views whose edges
        // onTouch compares to decide whether a tap landed in the empty middle area.
        mLlBottom1 = (LinearLayout) mRootView.findViewById(R.id.ll_popups_bottom1);
        mRgBottom2 = (RadioGroup) mRootView.findViewById(R.id.rg_popups_bottom2);
        mRlTop = (RelativeLayout) mRootView.findViewById(R.id.rl_popups_top);
        mBtnFontSize = (RelativeLayout) mRootView.findViewById(R.id.rl_popups_font_size);
        mBtnCatalog = (RelativeLayout) mRootView.findViewById(R.id.rl_popups_catalog);
        mBtnNextChapter = (Button) mRootView.findViewById(R.id.btn_popups_next_chapter);
        mSbProgress = (LastRecordSeekBar) mRootView.findViewById(R.id.sb_popups_progress);
        mBtnPreChapter = (Button) mRootView.findViewById(R.id.btn_popups_pre_chapter);
        mCbBookmark = (CheckBox) mRootView.findViewById(R.id.cb_popups_bookmark);
        mIBtnShare = (ImageButton) mRootView.findViewById(R.id.ibtn_popups_share);
        mBtnBuy = (ImageButton) mRootView.findViewById(R.id.btn_popups_buy);
        mIBtnBack = (ImageButton) mRootView.findViewById(R.id.ibtn_popups_back);

        // In onClick these five buttons map, in order, to font sizes 14, 16, 18, 20 and 24.
        mRbFontSize1 = (RadioButton) mRootView.findViewById(R.id.rb_popups_font1);
        mRbFontSize2 = (RadioButton) mRootView.findViewById(R.id.rb_popups_font2);
        mRbFontSize3 = (RadioButton) mRootView.findViewById(R.id.rb_popups_font3);
        mRbFontSize4 = (RadioButton) mRootView.findViewById(R.id.rb_popups_font4);
        mRbFontSize5 = (RadioButton) mRootView.findViewById(R.id.rb_popups_font5);

        mBtnChapter = (RelativeLayout) mRootView.findViewById(R.id.rl_popups_chapter);
        mLlChapter = (LinearLayout) mRootView.findViewById(R.id.ll_popups_chapter);
        mChapterName = (TextView) mRootView.findViewById(R.id.chapterTV);

        initListener();
    }

    private void initListener() {
        mIBtnBack.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);
        mIBtnShare.setOnClickListener(this);
        mBtnPreChapter.setOnClickListener(this);
        mBtnNextChapter.setOnClickListener(this);
        mBtnCatalog.setOnClickListener(this);
        mBtnFontSize.setOnClickListener(this);
        mCbBookmark.setOnClickListener(this);
        mRbFontSize1.setOnClickListener(this);
        mRbFontSize2.setOnClickListener(this);
        mRbFontSize3.setOnClickListener(this);
        mRbFontSize4.setOnClickListener(this);
        mRbFontSize5.setOnClickListener(this);
        mSbProgress.setOnSeekBarChangeListener(this);
        mBtnChapter.setOnClickListener(this);
        // Touches on the root view go to onTouch, which closes the popup for taps between the top
        // bar and the visible bottom panel.
        mRootView.setOnTouchListener(this);
        setOnDismissListener(this);
    }

    private Activity mActivity;
    private ContentPopupsListener mContentPopupsListener;
    private View mRootView;
    private LinearLayout mLlBottom1; // 底部布局
    private RelativeLayout mRlTop; // 顶部布局
    private RadioGroup mRgBottom2; // 底部字体布局
    private LinearLayout mLlChapter;

    private RelativeLayout mBtnChapter;// 章节
    private TextView mChapterName;

    private RelativeLayout mBtnFontSize;
    private RelativeLayout mBtnCatalog;
    private Button mBtnNextChapter;
    private LastRecordSeekBar mSbProgress;
    private Button mBtnPreChapter;
    private CheckBox mCbBookmark;
    private ImageButton mIBtnShare;
    private ImageButton mBtnBuy;
    private ImageButton mIBtnBack;

    private RadioButton mRbFontSize1;
    private RadioButton mRbFontSize2;
    private RadioButton mRbFontSize3;
    private RadioButton mRbFontSize4;
    private RadioButton mRbFontSize5;

    /**
     * Last font size picked in onClick. Only onClick writes it, and setFontSizeViewChecked does
     * not update it.
     */
    private int mFontSize;
    /**
     * True after show() or clearLastRecord(). It is cleared by the first drag that starts above
     * progress 0, and by onDismiss.
     */
    private boolean flag; // 记录上次阅读位置标志

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Any id not matched below simply closes the
        // popup.
        int id = v.getId();
        if (id == R.id.ibtn_popups_back) {
            // The popup is closed before the host is told to leave reading.
            dismiss();
            if (mContentPopupsListener != null) {
                mContentPopupsListener.back();
            }
        } else if (id == R.id.btn_popups_buy) {
            if (mContentPopupsListener != null) {
                // buy() is called only while the network is connected. When offline, the buy
                // button is hidden instead and no callback is made.
                if (NetworkUtils.isConnected(RApplication.getApplication())) {
                    mBtnBuy.setVisibility(View.VISIBLE);
                    mContentPopupsListener.buy();
                } else {
                    mBtnBuy.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.ibtn_popups_share) {
            if (mContentPopupsListener != null) {
                // Passes the share button and the top bar. Per the interface doc, the second view
                // is the region to capture.
                mContentPopupsListener.share(mIBtnShare, mRlTop);
            }
        } else if (id == R.id.cb_popups_bookmark) {
            if (mContentPopupsListener != null) {
                // Reports the checkbox state after the click has already toggled it, then closes
                // the popup.
                mContentPopupsListener.joinBookmark(mCbBookmark.isChecked());
            }
            dismiss();
        } else if (id == R.id.btn_popups_pre_chapter) {
            if (mContentPopupsListener != null) {
                // preChapter always gets offset 0. The chapter label is re-read right after, so
                // getChapterName must already return the new chapter's name when this call
                // returns.
                mContentPopupsListener.preChapter(0);
                mChapterName.setText(mContentPopupsListener.getChapterName());
            }
        } else if (id == R.id.btn_popups_next_chapter) {
            if (mContentPopupsListener != null) {
                mContentPopupsListener.nextChapter();
                mChapterName.setText(mContentPopupsListener.getChapterName());
            }
        } else if (id == R.id.rl_popups_catalog) {
            if (mContentPopupsListener != null) {
                mContentPopupsListener.gotoCatalog();
            }
        } else if (id == R.id.rl_popups_chapter) {
            if (mContentPopupsListener != null) {
                // Refreshes the chapter label, then swaps the bottom area to the chapter panel.
                mChapterName.setText(mContentPopupsListener.getChapterName());
                showFontBtnView(false);
            }
        } else if (id == R.id.rl_popups_font_size) {
            // Switches the bottom area to the font size panel. Nothing is sent to the listener
            // until a size is picked.
            showFontBtnView(true);
        } else if (id == R.id.rb_popups_font1) {
            // Each size button stores its size and reports it. For example, the third button sends
            // fontSizeChanged(18).
            mFontSize = 14;
            if (mContentPopupsListener != null) {
                mContentPopupsListener.fontSizeChanged(mFontSize);
            }
        } else if (id == R.id.rb_popups_font2) {
            mFontSize = 16;
            if (mContentPopupsListener != null) {
                mContentPopupsListener.fontSizeChanged(mFontSize);
            }
        } else if (id == R.id.rb_popups_font3) {
            mFontSize = 18;
            if (mContentPopupsListener != null) {
                mContentPopupsListener.fontSizeChanged(mFontSize);
            }
        } else if (id == R.id.rb_popups_font4) {
            mFontSize = 20;
            if (mContentPopupsListener != null) {
                mContentPopupsListener.fontSizeChanged(mFontSize);
            }
        } else if (id == R.id.rb_popups_font5) {
            mFontSize = 24;
            if (mContentPopupsListener != null) {
                mContentPopupsListener.fontSizeChanged(mFontSize);
            }
        } else {
            dismiss();
        }
    }

    /**
     * 显示或隐藏设置字体大小视图
     *
     * @param bl true:显示字体大小布局，false:显示章节布局
     */
    private void showFontBtnView(boolean bl) {
        // After this call exactly one of the two alternate panels is visible.
        mRgBottom2.setVisibility(bl ? View.VISIBLE : View.GONE);
        mLlChapter.setVisibility(bl ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示弹窗
     */
    public void show() {
        // Both panels are reset, so each time the popup opens it shows only the default bottom
        // menu. flag is set so the next drag records a position.
        mRgBottom2.setVisibility(View.GONE);
        mLlChapter.setVisibility(View.GONE);
        showAtLocation(mActivity.getWindow().getDecorView(), 0, 0, 0);
        flag = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        // Only user drags are reported, so progress set by the host through setProgress does not
        // echo back to the listener.
        if (fromUser) {
            if (mContentPopupsListener != null) {
                mContentPopupsListener.contentProgressChanged(seekBar.getProgress());
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While flag is set, each drag start records its current progress as the last position.
        // For example, if the popup opens at 0, a drag records 0 and flag stays set, so a later
        // drag overwrites it. If a drag starts at 35, then 35 is kept and flag clears, so further
        // drags leave the record alone.
        if(flag){
            mSbProgress.setLastProgress(seekBar.getProgress());
            if(seekBar.getProgress()>0){
                flag = false;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final position is reported once more on release, even though onProgressChanged has
        // already reported the moves. Then the seek bar draws its last-position marker.
        if (mContentPopupsListener != null) {
            mContentPopupsListener.contentProgressChanged(seekBar.getProgress());
        }
        mSbProgress.drawLastRecord();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            // Only the finger-up event is checked. The popup closes when y lies strictly between
            // the bottom of the top bar and the top of whichever bottom container is showing. For
            // example, with the top bar ending at 120 and the chapter panel starting at 1500, a
            // tap at 800 dismisses, while a tap at 1600 does not.
            final int rlTopBottom = mRlTop.getBottom();
            final int llBottom1Top = mLlBottom1.getTop();
            final int rgBottom2Top = mRgBottom2.getTop();
            final int llBottom2Top = mLlChapter.getTop();
            final float y = event.getY();
            // The chapter panel is tested first, then the font panel, and when neither is visible,
            // the default bottom menu.
            if (mLlChapter.getVisibility() == View.VISIBLE) {
                if (y > rlTopBottom && y < llBottom2Top) {
                    dismiss();
                }
            } else if (mRgBottom2.getVisibility() == View.VISIBLE) {
                if (y > rlTopBottom && y < rgBottom2Top) {
                    dismiss();
                }
            } else {
                if (y > rlTopBottom && y < llBottom1Top) {
                    dismiss();
                }

            }

        default:
            break;
        }
        // Consuming every event, including ACTION_DOWN, is what makes the later ACTION_UP reach
        // this listener.
        return true;
    }

    /**
     * Callbacks the host implements. Every call from this popup is made on the UI thread from a
     * view listener.
     */
    public interface ContentPopupsListener {
        /**
         * 分享区域触发点击事件
         * 
         * @param v
         *            分享控件
         * @param view
         *            截屏截哪个区域
         */
        public void share(View v, View view);

        /**
         * 书签触发事件
         * 
         * @param bl
         *            书签选中状态
         */
        public void joinBookmark(boolean bl);

        /**
         * 下一章
         */
        public void nextChapter();

        /**
         * 上一章
         * 
         * @param chapterOffset
         *            章节偏移量
         */
        public void preChapter(int chapterOffset);

        /**
         * 跳转到章节目录
         */
        public void gotoCatalog();

        /**
         * 更改字体回调
         *
         * @param fontSize 字体大小
         */
        public void fontSizeChanged(final int fontSize);

        /**
         * 当前章节名称
         * 
         * @return
         */
        public String getChapterName();

        /**
         * 阅读界面，当前章节调动条回调
         * 
         * @param progress
         */
        public void contentProgressChanged(int progress);

        /**
         * 购买时回调
         */
        public void buy();

        /**
         * 退出当前阅读
         */
        public void back();
    }

    /**
     * setChecked does not fire the click listener, so syncing the checkbox from the host does not
     * call joinBookmark.
     */
    public void setBookmarkStatus(boolean b) {
        if (mCbBookmark != null) {
            mCbBookmark.setChecked(b);
        }
    }

    /**
     * A programmatic change arrives in onProgressChanged with fromUser false, so it is not
     * reported back to the listener.
     */
    public void setProgress(int progress) {
        if (mSbProgress != null) {
            mSbProgress.setProgress(progress);
        }
    }

    /**
     * Removes the drawn last-position marker and sets flag again, so the next drag records a new
     * position.
     */
    public void clearLastRecord(){
        if(mSbProgress!=null){
            mSbProgress.clearLastRecord();
            mSbProgress.invalidate();
            flag = true;
        }
    }
    
    /**
     * Sets the last-position record directly, whatever the state of flag.
     */
    public void setLastProgress(int lastProgress){
        mSbProgress.setLastProgress(lastProgress);
    }
    
    public void setBuyDismiss() {
        mBtnBuy.setVisibility(View.GONE);
    }

    /**
     * Selects the radio button for a size without firing onClick, so fontSizeChanged is not
     * called. Sizes other than 14, 16, 18, 20 and 24 select the 20 button.
     */
    public void setFontSizeViewChecked(final int fontSize) {
        switch (fontSize) {
        case 14:
            mRgBottom2.check(R.id.rb_popups_font1);
            break;

        case 16:
            mRgBottom2.check(R.id.rb_popups_font2);
            break;

        case 18:
            mRgBottom2.check(R.id.rb_popups_font3);
            break;

        case 20:
            mRgBottom2.check(R.id.rb_popups_font4);
            break;

        case 24:
            mRgBottom2.check(R.id.rb_popups_font5);
            break;

        default:
            mRgBottom2.check(R.id.rb_popups_font4);
            break;
        }

    }

    /**
     * Runs however the popup closes. The record is wiped and flag stays false until the next
     * show() or clearLastRecord().
     */
    @Override
    public void onDismiss() {
        mSbProgress.clearLastRecord();
        flag = false;
    }

    /**
     * Returns the same share button and top bar views that are passed to share().
     */
    public View getShareView() {
        return mIBtnShare;
    }

    public View getTopContainerView() {
        return mRlTop;
    }

}
