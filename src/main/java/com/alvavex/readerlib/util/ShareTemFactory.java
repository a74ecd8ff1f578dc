/*
 * Builds share-card images from one of three inflated card layouts and renders the chosen card
 * into a bitmap. A lazily created singleton inflates each layout once, either from the constructor
 * on io threads or on demand through the synchronized no-argument init methods, and keeps the
 * child views in fields. Each createView or createViewUn call therefore refills the same view tree
 * with the book name, quoted text, optional note, author and a QR code of the share link. Book
 * names are reduced to one or two display lines, shortened with an ellipsis when too long. After
 * the filled view is laid out, a one-shot layout listener stores its combined line count in the
 * root's tag; getViewBitmap reads that tag, picks scale factors and an optional tiled background,
 * and draws the view. Calls must run in that order: createView or createViewUn, then a layout
 * pass, then getViewBitmap.
 */
package com.alvavex.readerlib.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.DensityUtil;
import com.alvavex.lib.util.EncodingHandler;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.ShareContent;
import com.alvavex.readerlib.view.JustifyTextView;
import com.alvavex.readerlib.view.VerticalSingleTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 单例，用于生产各种分享模板
 */
public class ShareTemFactory {
    /**
     * Line-count threshold: below 40 combined lines, createSnapshot targets a 2600-pixel height
     * instead of 3500 and may tile background images; at 40 or more lines it never draws the
     * tiles.
     */
    private static final int MAXLINE = 40;//划线最大限值
    /**
     * Side length in pixels of the square QR code bitmap, converted from 40dp once in the
     * constructor and passed as both width and height to createQRCode.
     */
    private int BITMAPSIZE; //二维码大小

    /**
     * Application context, reassigned on every newInstance call; used for assets, strings, colours
     * and the inflater service.
     */
    private static Context mContext;
    /**
     * Read only by createSnapshot, and only when its package-name check matches; it selects
     * between the friend-feed scaling rules and a single uniform scale.
     */
    private boolean mIsWeChatFriendShare = false;   //当前分享类型是否为朋友圈

    /**
     * Child views of the first template, looked up once in initFir() and refilled on every build;
     * the second and third groups below follow the same pattern for their templates.
     */
    private LinearLayout llContentFir;
    private JustifyTextView jtvFirContent;
    private JustifyTextView tvFirNote;
    private VerticalSingleTextView tvFirBookNameA;
    private VerticalSingleTextView tvFirBookNameB;
    private TextView tvFirAuthor;
    private ImageView ivFirCode;
    private TextView tvFirNoteName;
    private TextView tvFirCodeName;
    private TextView tvFirTagName;

    private JustifyTextView tvSecContent;
    private JustifyTextView tvSecNote;
    private TextView tvSecBookNameA;
    private TextView tvSecAuthor;
    private ImageView ivSecCode;
    private TextView tvSecNoteName;
    private TextView tvSecCodeName;
    private TextView tvSecTagName;
    private View lineViewSecBottom;

    private ImageView ivThrHead;
    private JustifyTextView jtvThrContent;
    private TextView tvThrBookNameA;
    private TextView tvThrBookNameB;
    private JustifyTextView tvThrNote;
    private TextView tvThrAuthor;
    private ImageView ivThrCode;
    private TextView tvThrNoteName;
    private TextView tvThrCodeName;
    private TextView tvThrTagName;
    private View lineViewThrBottom;

    /**
     * Design margins of llContentFir, captured once when the first template is inflated.
     */
    private int leftMargin;//用于记录书名A,B都有时的margin值
    private int rightMargin;

    /**
     * Designed top margin of the second template's author view, captured in initSec();
     * reLayout(TextView, TextView, boolean) restores it or reduces it relative to this value.
     */
    private int topMargin;
    private static ShareTemFactory mStf;
    /**
     * Inflated template roots; each synchronized init method fills its field once, and its null
     * check makes later calls return the cached tree.
     */
    private View temFir;
    private View temSec;
    private View temThr;
    /**
     * Single ellipsis character that caculateLines appends after a truncated book-name line.
     */
    private static final String END = "\u2026"; //省略号

    /**
     * View whose background is tinted for the snapshot and reset to white afterwards; each of the
     * six build methods points it at a view of the template it just filled, so it refers to the
     * most recently built template.
     */
    private View mColorView;
    private static String addressMozhi = "http://download.example/webApp/download.html";/*下载页地址*/


    /**
     * Returns the shared instance, creating it on first call; mContext is stored before
     * construction because the constructor's background inflation reads it through
     * getLayoutInflater.
     */
    public static ShareTemFactory newInstance() {
        mContext = RApplication.getApplication();
        if (mStf == null)
            mStf = new ShareTemFactory();
        return mStf;
    }

    /**
     * Cached icon bitmap, decoded once by getInconBitmap.
     */
    private Bitmap mBitmep;

    /**
     * Last view returned by createView or createViewUn; an unrecognized template id leaves it
     * unchanged, so that call returns it again.
     */
    private View custonView;

    /**
     * Starts inflating all three templates on io-scheduler threads, so a later build usually finds
     * them ready.
     */
    private ShareTemFactory() {
        BITMAPSIZE = DensityUtil.dipToPx(RApplication.getApplication(), 40);
        // just() emits the current, still null, field only to trigger the chain; initFir() itself
        // stores the view and its children under the instance lock, so the main-thread assignment
        // repeats the same reference.
        Observable.just(temFir).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<View, View>() {
            @Override
            public View call(View view) {
                return initFir();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<View>() {
            @Override
            public void call(View view) {
                temFir = view;
            }
        });

        Observable.just(temSec).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<View, View>() {
            @Override
            public View call(View view) {
                return initSec();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<View>() {
            @Override
            public void call(View view) {
                temSec = view;
            }
        });

        Observable.just(temThr).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<View, View>() {
            @Override
            public View call(View view) {
                return initThr();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<View>() {
            @Override
            public void call(View view) {
                temThr = view;
            }
        });
    }

    /**
     * 初始化第三个模板的布局文件
     * 只初始化一次，然后在模板创建时调用
     */
    private synchronized View initThr() {
        // Early return keeps inflation to one run: the constructor's background job and the build
        // methods both call this, and synchronized makes the second caller wait and then see the
        // finished tree.
        if (temThr != null)
            return temThr;
        temThr = getLayoutInflater().inflate(R.layout.share_template_thrid, null);
        tvThrBookNameA = (TextView) temThr.findViewById(R.id.tv_tem_thrid_bookname_fir);
        jtvThrContent = (JustifyTextView) temThr.findViewById(R.id.tv_thrid_content);
        tvThrAuthor = (TextView) temThr.findViewById(R.id.tv_thrid_author);
        tvThrNote = (JustifyTextView) temThr.findViewById(R.id.tv_thrid_note);
        tvThrNoteName = (TextView) temThr.findViewById(R.id.tv_thrid_notename);
        tvThrCodeName = (TextView) temThr.findViewById(R.id.tv_thr_code_name);
        tvThrTagName = (TextView) temThr.findViewById(R.id.tv_thr_tag_name);
        ivThrCode = (ImageView) temThr.findViewById(R.id.iv_thrid_qr_code);
        ivThrHead = (ImageView) temThr.findViewById(R.id.iv_thr_head);
        lineViewThrBottom = temThr.findViewById(R.id.iv_tem_line_sec);

        // Book name, quoted text and author use the font bundled in assets; the note and captions
        // keep the layout's default.
        tvThrBookNameA.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));
        jtvThrContent.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));
        tvThrAuthor.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));

        return temThr;
    }

    /**
     * 初始化第二个模板的布局文件
     * 只初始化一次，然后在模板创建时调用
     */
    private synchronized View initSec() {
        // Same once-only guard as initThr(); the build methods rely on it when the background job
        // has not finished.
        if (temSec != null)
            return temSec;
        temSec = getLayoutInflater().inflate(R.layout.share_template_sec, null);
        tvSecBookNameA = (TextView) temSec.findViewById(R.id.tv_tem_sec_bookname_fir);
        tvSecContent = (JustifyTextView) temSec.findViewById(R.id.tv_sec_content);
        tvSecAuthor = (TextView) temSec.findViewById(R.id.tv_sec_author);
        tvSecNote = (JustifyTextView) temSec.findViewById(R.id.tv_sec_note);
        tvSecNoteName = (TextView) temSec.findViewById(R.id.tv_sec_notename);
        tvSecCodeName = (TextView) temSec.findViewById(R.id.tv_sec_code_name);
        tvSecTagName = (TextView) temSec.findViewById(R.id.tv_sec_tag_name);
        ivSecCode = (ImageView) temSec.findViewById(R.id.iv_sec_qr_code);
        lineViewSecBottom = temSec.findViewById(R.id.v_sec_line_unnote_bottom);

        tvSecBookNameA.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));
        // In this template the note and its heading also get the asset font, unlike the other two
        // templates.
        tvSecContent.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));
        tvSecNote.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));
        tvSecAuthor.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));
        tvSecNoteName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));

        // The cast requires the author view to sit in a LinearLayout; its designed top margin is
        // saved before any reLayout call can change it.
        LinearLayout.LayoutParams tvlayoutParams = (LinearLayout.LayoutParams) tvSecAuthor.getLayoutParams();
        topMargin = tvlayoutParams.topMargin;
        return temSec;
    }

    /**
     * 初始化第一个模板的布局文件
     * 只初始化一次，然后在模板创建时调用
     */
    private synchronized View initFir() {
        if (temFir != null)
            return temFir;

        temFir = getLayoutInflater().inflate(R.layout.share_template_fir, null);
        llContentFir = (LinearLayout) temFir.findViewById(R.id.ll_content_fir);
        tvFirBookNameA = (VerticalSingleTextView) temFir.findViewById(R.id.tv_tem_fir_bookname_fir);
        tvFirBookNameB = (VerticalSingleTextView) temFir.findViewById(R.id.tv_tem_fir_bookname_sec);
        jtvFirContent = (JustifyTextView) temFir.findViewById(R.id.jtv_fir_content);
        tvFirAuthor = (TextView) temFir.findViewById(R.id.tv_fir_author);
        tvFirNote = (JustifyTextView) temFir.findViewById(R.id.jtv_fir_note);
        tvFirNoteName = (TextView) temFir.findViewById(R.id.tv_fir_notename);
        tvFirCodeName = (TextView) temFir.findViewById(R.id.tv_fir_code_name);
        tvFirTagName = (TextView) temFir.findViewById(R.id.tv_fir_tag_bottom);
        ivFirCode = (ImageView) temFir.findViewById(R.id.iv_qr_code);
        tvFirBookNameA.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));
        tvFirBookNameB.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));
        jtvFirContent.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));
        tvFirAuthor.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/FangZhengSong.TTF"));
        // Captured before setFirBookName's reLayout overwrites leftMargin on these same params.
        RelativeLayout.LayoutParams rllayoutParams = (RelativeLayout.LayoutParams) llContentFir.getLayoutParams();//获取llContentFir设计边距
        leftMargin = rllayoutParams.leftMargin;
        rightMargin = rllayoutParams.rightMargin;
        return temFir;
    }

    /**
     * Fills the template whose layout resource id is temp, including the note, and returns its
     * root; synchronized so builds do not interleave on the shared child-view fields. An id
     * matching none of the three layouts returns the previously built view, or null if none was
     * built.
     */
    public synchronized View createView(int temp, ShareContent shareContent) {
        if (temp == R.layout.share_template_fir) {
            custonView = initFir(shareContent);
        } else if (temp == R.layout.share_template_sec) {
            custonView = initSec(shareContent);
        } else if (temp == R.layout.share_template_thrid) {
            custonView = initThr(shareContent);
        }
        return custonView;
    }

    /**
     * Same dispatch as createView but uses the note-free variants, which hide the note views and
     * leave them out of the line count.
     */
    public synchronized View createViewUn(int temp, ShareContent shareContent) {
        if (temp == R.layout.share_template_fir) {
            custonView = initFirUn(shareContent);
        } else if (temp == R.layout.share_template_sec) {
            custonView = initSecUn(shareContent);
        } else if (temp == R.layout.share_template_thrid) {
            custonView = initThrUn(shareContent);
        }
        return custonView;
    }

    /**
     * 初始化0号模板的布局文件(包含笔记)
     */
    private View initFir(ShareContent shareContent) {
        // Inflates on the calling thread if the constructor's background job has not stored the
        // tree yet.
        if (temFir == null)
            temFir = initFir();

        setFirBookName(shareContent);

        // Visibility is reset on every build because the note-free variant sets these views to
        // GONE on the same shared tree.
        tvFirNote.setVisibility(View.VISIBLE);
        tvFirNoteName.setVisibility(View.VISIBLE);
        jtvFirContent.setText(shareContent.getOriginalText());
        tvFirNote.setText(shareContent.getNoteText());
        // A new QR bitmap is generated on every build and replaces the previous one in the shared
        // image view.
        ivFirCode.setImageBitmap(EncodingHandler.createQRCode(shareContent.getShareLink(), BITMAPSIZE, BITMAPSIZE, null));
        // The first template tints its book-name column during the snapshot; the other two tint
        // the code caption or the tag view.
        mColorView = tvFirBookNameA;
        jtvFirContent.refreshView();
        tvFirNote.refreshView();
        loadFirTemName();
        temFir.invalidate();
        tvFirNoteName.getLineCount();

        // The listener fires after the next layout pass, and its count sets how far down the QR
        // code sits.
        setViewLineCount(temFir, jtvFirContent, tvFirNote, new OnLineCountListener() {
            @Override
            public void lineCount(int lineCount) {
                setIvCodeMargin(lineCount);
            }
        });

        return temFir;
    }

    /**
     * Sets the QR code's top margin from the combined line count and zeroes the other margins: two
     * lines or fewer get 80dp when the package name matches the checked package and 150dp
     * otherwise; three or more get 60dp. Example: one content line plus one note line gives 2, so
     * the larger margin applies.
     */
    private void setIvCodeMargin(int lineCount) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivFirCode.getLayoutParams();
        if (lineCount <= 2) {
            if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
                layoutParams.setMargins(0, DensityUtil.dipToPx(mContext, 80), 0, 0);
            } else {
                layoutParams.setMargins(0, DensityUtil.dipToPx(mContext, 150), 0, 0);
            }
            ivFirCode.setLayoutParams(layoutParams);
        } else {
            layoutParams.setMargins(0, DensityUtil.dipToPx(mContext, 60), 0, 0);
            ivFirCode.setLayoutParams(layoutParams);
        }
    }

    /**
     * 初始化1号模板(包含笔记)
     */
    private View initSec(ShareContent shareContent) {
        if (temSec == null)
            temSec = initSec();

        setSecBookName(shareContent);

        tvSecNote.setVisibility(View.VISIBLE);
        tvSecNoteName.setVisibility(View.VISIBLE);
        tvSecContent.setText(shareContent.getOriginalText());
        tvSecNote.setText(shareContent.getNoteText());
        ivSecCode.setImageBitmap(EncodingHandler.createQRCode(shareContent.getShareLink(), BITMAPSIZE, BITMAPSIZE, null));
        mColorView = tvSecCodeName;
        // The divider below the note is shown only together with the note; initSecUn hides it.
        lineViewSecBottom.setVisibility(View.VISIBLE);
        tvSecContent.refreshView();
        tvSecNote.refreshView();
        loadSecTemName();
        temSec.invalidate();
        // No listener here: the second and third templates only need the stored line count for
        // createSnapshot.
        setViewLineCount(temSec, tvSecContent, tvSecNote, null);
        return temSec;
    }

    /**
     * 初始化2号模板布局文件（包含笔记）
     */
    private View initThr(ShareContent shareContent) {
        if (temThr == null)
            temThr = initThr();

        setThrBookName(shareContent);

        tvThrNote.setVisibility(View.VISIBLE);
        tvThrNoteName.setVisibility(View.VISIBLE);
        jtvThrContent.setText(shareContent.getOriginalText());
        tvThrNote.setText(shareContent.getNoteText());
        ivThrCode.setImageBitmap(EncodingHandler.createQRCode(shareContent.getShareLink(), BITMAPSIZE, BITMAPSIZE, null));
        // For this template the tag-name view is the one the snapshot tints.
        mColorView = tvThrTagName;
        lineViewThrBottom.setVisibility(View.VISIBLE);
        jtvThrContent.refreshView();
        tvThrNote.refreshView();
        loadThrTemName();
        temThr.invalidate();
        setViewLineCount(temThr, jtvThrContent, tvThrNote, null);
        return temThr;
    }

    /**
     * 初始化0号模板的布局文件(不包含笔记)
     */
    private View initFirUn(ShareContent shareContent) {
        if (temFir == null)
            temFir = initFir();

        setFirBookName(shareContent);

        // Note views are hidden rather than cleared, so their old text stays but takes no space.
        tvFirNote.setVisibility(View.GONE);
        tvFirNoteName.setVisibility(View.GONE);
        jtvFirContent.setText(shareContent.getOriginalText());
        ivFirCode.setImageBitmap(EncodingHandler.createQRCode(shareContent.getShareLink(), BITMAPSIZE, BITMAPSIZE, null));
        mColorView = tvFirBookNameA;
        jtvFirContent.refreshView();
        loadFirTemName();
        temFir.invalidate();

        // Passing null for the note makes the line count cover the quoted text only.
        setViewLineCount(temFir, jtvFirContent, null, new OnLineCountListener() {
            @Override
            public void lineCount(int lineCount) {
                setIvCodeMargin(lineCount);
            }
        });

        return temFir;
    }

    /**
     * 初始化1号模板的布局文件(不包含笔记)
     */
    private View initSecUn(ShareContent shareContent) {
        if (temSec == null)
            temSec = initSec();

        setSecBookName(shareContent);

        tvSecNote.setVisibility(View.GONE);
        tvSecNoteName.setVisibility(View.GONE);
        tvSecContent.setText(shareContent.getOriginalText());
        ivSecCode.setImageBitmap(EncodingHandler.createQRCode(shareContent.getShareLink(), BITMAPSIZE, BITMAPSIZE, null));
        mColorView = tvSecCodeName;
        lineViewSecBottom.setVisibility(View.GONE);
        tvSecContent.refreshView();
        loadSecTemName();
        temSec.invalidate();

        setViewLineCount(temSec, tvSecContent, null, null);

        return temSec;
    }

    /**
     * 初始化2号模板的布局文件(不包含笔记)
     */
    private View initThrUn(ShareContent shareContent) {
        if (temThr == null)
            temThr = initThr();

        setThrBookName(shareContent);

        tvThrNote.setVisibility(View.GONE);
        tvThrNoteName.setVisibility(View.GONE);
        jtvThrContent.setText(shareContent.getOriginalText());
        ivThrCode.setImageBitmap(EncodingHandler.createQRCode(shareContent.getShareLink(), BITMAPSIZE, BITMAPSIZE, null));
        mColorView = tvThrTagName;
        lineViewThrBottom.setVisibility(View.GONE);
        jtvThrContent.refreshView();
        loadThrTemName();
        temThr.invalidate();
        setViewLineCount(temThr, jtvThrContent, null, null);
        return temThr;
    }

    /**
     * Receives the combined line count once the template has been laid out.
     */
    private interface OnLineCountListener{
        void lineCount(int lineCount);
    }

    /**
     * Fills the fixed captions; the tag line shows one string resource for the checked package
     * name and the app name otherwise.
     */
    private void loadFirTemName() {

        tvFirNoteName.setText(mContext.getText(R.string.share_note_title));
        tvFirCodeName.setText(mContext.getText(R.string.press_for_read));
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            tvFirTagName.setText(mContext.getText(R.string.logo_tag));
        } else {
            tvFirTagName.setText(mContext.getText(R.string.app_name));
        }
    }

    private void loadSecTemName() {
        tvSecNoteName.setText(mContext.getText(R.string.share_note_title));
        tvSecCodeName.setText(mContext.getText(R.string.press_for_read));
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            tvSecTagName.setText(mContext.getText(R.string.logo_tag));
        } else {
            tvSecTagName.setText(mContext.getText(R.string.app_name));
        }
    }

    private void loadThrTemName() {
        tvThrNoteName.setText(mContext.getText(R.string.share_note_title));
        tvThrCodeName.setText(mContext.getText(R.string.press_for_read));
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            tvThrTagName.setText(mContext.getText(R.string.logo_tag));
        } else {
            tvThrTagName.setText(mContext.getText(R.string.app_name));
        }
    }

    /**
     * Registers a one-shot global layout listener on the template root. On the first layout pass
     * it sums the line counts of the content and note views, counting null as zero, stores the sum
     * as an Integer tag for createSnapshot, calls the optional listener and unregisters itself, so
     * later passes, including one triggered by the listener's margin change, do not recount.
     * Example: 12 content lines and 3 note lines store 15.
     */
    private void setViewLineCount(final View view, final JustifyTextView content, final JustifyTextView note,final OnLineCountListener onLineCountListener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = 0;
                lineCount = (content != null ? content.getLineCount() : 0) + (note != null ? note.getLineCount() : 0);
                view.setTag(lineCount);
                if(onLineCountListener != null){
                    onLineCountListener.lineCount(lineCount);
                }
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Decodes the icon resource on first use and returns the same cached bitmap afterwards.
     */
    private Bitmap getInconBitmap() {
        if (mBitmep == null)
            mBitmep = BitmapFactory.decodeResource(UIUtils.getResources(), R.mipmap.mozhi_link);
        return mBitmep;
    }

    /**
     * Turns a book name into one or two display lines. Names of 13 characters or more drop
     * separators and closing brackets; the first separator with at least one kept character before
     * it marks the split point. If the result is still over 13 characters and no split point was
     * found, a second pass looks for the first 的, 与, 及 or space. Shorter names only have their
     * separators turned into spaces. caculateLines then truncates the lines.
     */
    private List<String> spliteBookname(String bookName) {
        List<String> lines;
        if (bookName.length() >= 13) {//本段处理TextView中的文字，完成插入换行符划分多行，并对长度进行限定
            StringBuilder sb = new StringBuilder();
            lines = new ArrayList<>();
            int temp = 0;
            for (int i = 0; i < bookName.length(); i++) {
                char c = bookName.charAt(i);
                // Example: 'ABCDEFG:HIJKLMN' (15 characters): the colon at index 7 sets temp to 7
                // and is dropped, newStr 'ABCDEFGHIJKLMN' has 14 characters, so the lines become
                // 'ABCDEFG' and 'HIJKLMN'.
                if (c == '\"' || c == '“' || c == '”' ||
                        c == '(' || c == '（' ||
                        c == ',' || c == '，' ||
                        c == '：' || c == ':' || c == '-' || c == '.' || c == '、' || c == '+') {//去除分隔字符并划线分行
                    // A plus sign is kept and temp is taken after appending it, so the plus ends
                    // the first line.
                    if (c == '+') {
                        sb.append(c);
                        if (temp == 0)
                            temp = sb.length();
                    } else {
                        // A separator at the very start leaves sb empty, so temp stays 0 and that
                        // separator does not count as a split point.
                        if (temp == 0)//temp==0判断是为了只保留书名第一部分 ，以兼容书名或作者名含有分割符的情况
                            temp = sb.length();
                        // Appending an empty string drops the separator from the name.
                        sb.append("");
                    }
                } else if (c == ')' || c == '）') {
                    sb.append("");
                } else {
                    sb.append(c);
                }
            }

            String newStr = sb.toString();
            // The builder is emptied for reuse by the second pass and by caculateLines.
            sb.delete(0, sb.toString().length());
            if (newStr.length() > 13) {//再次判断去除重要词语的长度
                if (temp == 0) {//没有分隔符时，按"的"、"与"、"及"或空格划分多行
                    for (int i = 0; i < newStr.length(); i++) {
                        char c = newStr.charAt(i);
                        // Nothing has been dropped in this pass before the first split point, so
                        // temp = i is also the position in the output; the split falls just before
                        // the word, which stays at the start of the second line.
                        if (c == '的' || c == '与' || c == '及') {//划分多行
                            if (temp == 0)
                                temp = i;
                            sb.append(c);
                        } else if (c == ' ') {//只保留一个分隔符
                            // Only the first space is a split point and is dropped; later spaces
                            // are kept as written.
                            if (temp == 0) {
                                temp = i;
                                sb.append("");
                            } else {
                                sb.append(c);
                            }
                        } else {
                            sb.append(c);
                        }
                    }

                    String newStrNoChar = sb.toString();//将上述处理后的字符串提取出来，并保存在newStrNoChar中

                    if (temp == 0) {
                        lines.add(newStrNoChar);//传递得来的字符串直接进行判断和收集
                    } else {
                        lines.add(newStrNoChar.substring(0, temp));
                        lines.add(newStrNoChar.substring(temp, newStrNoChar.length()));
                    }
                } else {//收集之前的两个子串
                    lines.add(newStr.substring(0, temp));
                    lines.add(newStr.substring(temp, newStr.length()));
                }
            } else {//剩下的直接收集
                // Example: 'ABCDEF(GHIJK)' (13 characters): '(' at index 6 sets temp to 6, ')' is
                // dropped, and 'ABCDEFGHIJK' (11 characters) splits into 'ABCDEF' and 'GHIJK'.
                if (temp == 0) {
                    lines.add(newStr);
                } else {
                    // When the split point is at the end of the kept text, the second substring is
                    // empty and still counts as a line.
                    lines.add(newStr.substring(0, temp));
                    lines.add(newStr.substring(temp, newStr.length()));
                }
            }
            lines = caculateLines(sb, lines);
        } else {
            // Short names: separators become spaces and closing brackets vanish; '-', '+' and
            // quotes are kept here, and the result is one line.
            StringBuilder sb = new StringBuilder();
            lines = new ArrayList<>();
            for (int i = 0; i < bookName.length(); i++) {
                char c = bookName.charAt(i);
                if (c == '(' || c == '（' ||
                        c == ',' || c == '，' ||
                        c == '：' || c == ':' || c == '.' || c == '、') {
                    sb.append(" ");
                } else if (c == ')' || c == '）') {
                    sb.append("");
                } else {
                    sb.append(c);
                }
            }
            String newStr = sb.toString();
            lines.add(newStr);
            lines = caculateLines(sb, lines);
        }
        return lines;
    }

    @NonNull
    private List<String> caculateLines(StringBuilder sb, List<String> lines) {
        sb.delete(0, sb.toString().length());
        if (lines.size() > 1) {
            List<String> temps = new ArrayList<>();
            for (String line : lines) {
                if (line.length() > 14) {
                    sb.append(line.substring(0, 14));
                    sb.append(END);
                    temps.add(sb.toString().trim());
                    sb.delete(0, sb.toString().length());
                } else {
                    temps.add(line.trim());
                }
            }
            return temps;
        } else {
            String s = lines.get(0);
            if (s.length() > 13) {
                sb.append(s.substring(0, 13));
                sb.append(END);
            } else {
                sb.append(s);
            }
            lines.clear();
            lines.add(sb.toString().trim());
            return lines;
        }
    }

    /**
     * Places the split name in the first template's vertical columns: two lines fill both columns
     * and widen llContentFir's left margin to fit them, one line hides the second column. The
     * author is hidden but keeps its space for book source type 1; otherwise it gets a dash
     * prefix.
     */
    private void setFirBookName(ShareContent shareContent) {
        String bookName = shareContent.getBookName();
        List<String> lines = spliteBookname(bookName);
        if (lines.size() != 0) {
            //最终处理，对收集的子串个数进行判断，只取第一个和第二个子串,完成划分多行功能，设置内容
            if (lines.size() > 1) {//判断是否为多行情况
                caculateFirBookNameLength(tvFirBookNameA, lines.get(0));//书名A
                caculateFirBookNameLength(tvFirBookNameB, lines.get(1));//书名B
                reLayout(llContentFir, tvFirBookNameB, true);
                tvFirBookNameB.setVisibility(View.VISIBLE);
                tvFirBookNameA.refreshView();
                tvFirBookNameB.refreshView();

            } else {//单行则仍放在里面
                caculateFirBookNameLength(tvFirBookNameA, lines.get(0));//书名A
                reLayout(llContentFir, tvFirBookNameB, false);
                tvFirBookNameA.refreshView();
            }

            if (shareContent.getBookSourceType() == 1) {
                tvFirAuthor.setVisibility(View.INVISIBLE);
            } else {
                tvFirAuthor.setVisibility(View.VISIBLE);
                tvFirAuthor.setText("——" + shareContent.getAuthor());
            }
        }
    }

    /**
     * Column text is capped at 13 characters, so a truncated 15-character line from caculateLines
     * (14 characters plus the ellipsis) is cut to its first 13 and loses the ellipsis.
     */
    private void caculateFirBookNameLength(TextView textview,String bookName){
        if(bookName.length() >= 13){
            textview.setText(bookName.substring(0,13));
        }else{
            textview.setText(bookName);
        }
    }

    /**
     * The second and third templates show both lines in one text view, separated by a newline.
     */
    private void setSecBookName(ShareContent shareContent) {
        String bookName = shareContent.getBookName();
        List<String> lines = spliteBookname(bookName);
        if (lines.size() != 0) {
            //最终处理，对收集的子串个数进行判断，只取第一个和第二个子串,完成划分多行功能，设置内容
            if (lines.size() > 1) {//判断是否为多行情况
                String s = lines.get(0);
                String s1 = lines.get(1);
                tvSecBookNameA.setText(s + "\n" + s1);
            } else {//单行则仍放在第一个里面
                tvSecBookNameA.setText(lines.get(0));
            }
            if (shareContent.getBookSourceType() == 1) {
                tvSecAuthor.setVisibility(View.INVISIBLE);
            } else {
                tvSecAuthor.setVisibility(View.VISIBLE);
                tvSecAuthor.setText("——" + shareContent.getAuthor());
            }
        }
    }

    private void setThrBookName(ShareContent shareContent) {
        String bookName = shareContent.getBookName();
        List<String> lines = spliteBookname(bookName);
        if (lines.size() != 0) {
            //最终处理，对收集的子串个数进行判断，只取第一个和第二个子串,完成划分多行功能，设置内容
            if (lines.size() > 1) {//判断是否为多行情况
                String s = lines.get(0);
                String s1 = lines.get(1);
                tvThrBookNameA.setText(s + "\n" + s1);
            } else {//单行则仍放在第一个里面
                tvThrBookNameA.setText(lines.get(0));
            }
            // The header image height follows the book name's measured height, so this runs after
            // the name text is set.
            reLayout(tvThrBookNameA, ivThrHead);
            if (shareContent.getBookSourceType() == 1) {
                tvThrAuthor.setVisibility(View.INVISIBLE);
            } else {
                tvThrAuthor.setVisibility(View.VISIBLE);
                tvThrAuthor.setText("——" + shareContent.getAuthor());
            }

        }
    }

    /**
     * 布局需调整时调整
     *
     * @param linearLayout 计算
     * @param tvFirBookB   根据tvFirBookB调整
     * @param isShow       根据是否显示测算 true显示 ， false隐藏
     */
    private void reLayout(LinearLayout linearLayout, TextView tvFirBookB, boolean isShow) {
        // Measures the second column without constraints and sets the content block's left margin
        // to twice its width when both columns show, or to its width once when the second is
        // hidden; the hidden column becomes GONE. Example: a 30px-wide column gives 60px or 30px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        tvFirBookB.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        if (isShow) {
            layoutParams.leftMargin = tvFirBookB.getMeasuredWidth() * 2;
        } else {
            layoutParams.leftMargin = tvFirBookB.getMeasuredWidth();
            tvFirBookB.setVisibility(View.GONE);
        }

        linearLayout.setLayoutParams(layoutParams);
    }

    /**
     * Shown keeps the topMargin captured in initSec(); hidden subtracts half the book name's
     * measured height and sets the name to GONE. Example: topMargin 40 and height 30 give 40 - 15
     * = 25.
     */
    private void reLayout(TextView bookname, TextView tvFirAuthor, boolean isShow) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvFirAuthor.getLayoutParams();
        bookname.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (isShow) {
            layoutParams.topMargin = topMargin;
        } else {
            layoutParams.topMargin = topMargin - bookname.getMeasuredHeight() / 2;
            bookname.setVisibility(View.GONE);
        }

        tvFirAuthor.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the third template's header image from the measured book name: for the checked
     * package, 3 times its height with more than one line and 4 times with one; otherwise 2.5
     * times, truncated to int, or 4 times. Example: measured height 50 with two lines gives 150 or
     * 125.
     */
    private void reLayout(TextView bookName, ImageView ivThrHead) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivThrHead.getLayoutParams();
        bookName.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int lineCount = bookName.getLineCount();
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            if (lineCount > 1) {
                layoutParams.height = bookName.getMeasuredHeight() * 3;
            } else {
                layoutParams.height = bookName.getMeasuredHeight() * 4;
            }
        } else {
            if (lineCount > 1) {
                layoutParams.height = (int) (2.5f * bookName.getMeasuredHeight());
            } else {
                layoutParams.height = bookName.getMeasuredHeight() * 4;
            }
        }


        ivThrHead.setLayoutParams(layoutParams);
    }

    /**
     * Call after createView or createViewUn and after that view's first layout pass, so mColorView
     * is set and the root's tag holds the line count. The tint set here is reset to white by
     * createSnapshot. The view is removed from any parent so it can be measured and laid out
     * alone, which also removes all of the parent's other children.
     */
    public Bitmap getViewBitmap(View view) {
        mColorView.setBackgroundColor(mContext.getResources().getColor(R.color.long_tem_back));
        view.invalidate();
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
            p.removeAllViews();
        }
        Bitmap b = null;
        int color = mContext.getResources().getColor(R.color.long_tem_back);
        b = createSnapshot(Bitmap.Config.ARGB_8888, color, view);
        return b;
    }

    /**
     * Tiles the background images from top to bottom at full width in the view's natural
     * coordinates; createSnapshot has already scaled the canvas. Each tile is drawn at its height
     * after compression; when the remaining height is less than the tile, that tile is drawn
     * aligned to the bottom edge, overlapping the previous one, and filling stops. Example: height
     * 1000 with 400px tiles draws 0-400, 400-800, then 600-1000.
     */
    private void drawBitmap(int width, int height, Resources resources, Canvas canvas) {
        int count = 0;//背景图片id
        int scale = 1;//背景图片宽高放大倍数
        int rectTop = 0;//背景图片每张图片填充时，绘制到当前画布的长度
        int quality = 60;//图片压缩比例
        int rectWidth = 100;//压缩判定大小

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(resources.getColor(R.color.long_tem_back));
        while (height - rectTop > 0) {//背景图片全部填充完成退出
            Bitmap backgroundBitmap = BitmapFactory.decodeResource(resources,
                    images[count]);
            //设置判定大小范围来压缩图片
            backgroundBitmap = FrescoUtil.compressImage(backgroundBitmap, rectWidth, quality);
            //如果最后一张图片填充的时候，剩余长度小与下一张图片，执行填充代码
            if (height - rectTop < backgroundBitmap.getHeight()) {
                canvas.drawBitmap(backgroundBitmap, null, new Rect(0, height - backgroundBitmap.getHeight() * scale, width, height), paint);
                backgroundBitmap.recycle();
                break;
            }


            canvas.drawBitmap(backgroundBitmap, null,
                    new Rect(0, rectTop, width, rectTop + backgroundBitmap.getHeight() * scale), paint);
            backgroundBitmap.recycle();
            rectTop = rectTop + backgroundBitmap.getHeight() * scale;
            // The index wraps to 0 after the last image, so tall views repeat the set.
            if (count < images.length - 1) {
                count++;
            } else {
                count = 0;
            }
        }
    }

    /**
     * 背景图片id集合
     */
    private int[] images = new int[]{R.mipmap.share_bg_01,
            R.mipmap.share_bg_02,
            R.mipmap.share_bg_04,
            R.mipmap.share_bg_05,
            R.mipmap.share_bg_06,
            R.mipmap.share_bg_07
    };

    /**
     * Passed to FrescoUtil.compressImage as the size argument for the finished snapshot.
     */
    private static final int SIZE = 15000; //压缩长图大小

    /**
     * Renders the view into a scaled bitmap. The view is measured without constraints and laid out
     * at its natural size, then chargeHeight is set to 3500, or 2600 below MAXLINE lines. For the
     * checked package, non-friend shares scale both axes by chargeHeight over the natural height;
     * other packages use 0.8 on both axes. Example: a natural size of 1000 x 1300 at 0.8 gives 800
     * x 1040.
     */
    private Bitmap createSnapshot(Bitmap.Config quality, int backgroundColor, View mPageViews) {
        mPageViews.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mPageViews.layout(0, 0, mPageViews.getMeasuredWidth(), mPageViews.getMeasuredHeight());
        // Unboxing the tag throws if setViewLineCount's listener has not stored a count yet.
        int lineCount = (Integer) mPageViews.getTag();
        int originwidth = mPageViews.getMeasuredWidth();
        int originheight = mPageViews.getMeasuredHeight();

        float scaleW;
        float scaleH;
        boolean isNeedBackground = true;
        int chargeHeight = 3500;
        if (lineCount < MAXLINE) {
            chargeHeight = 2600;
        }
        YLLog.i("TAG","lineCount:" + lineCount);
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            // Base scale is chargeHeight over the height, rounded to one decimal. Views more than
            // twice as tall as wide use it on both axes. Otherwise heights under 1314 use 1500
            // over the height on both axes and skip the tiles, e.g. 1080 x 1300 gives 1500/1300
            // rounded to 1.2. Taller ones keep the height scale and fit the width to
            // chargeHeight/2 - 100 pixels, e.g. 2600 gives 1200 over the width.
            if (mIsWeChatFriendShare) {//如果当前分享类型为朋友圈，则计算比例
                scaleH = (float) div(chargeHeight, originheight, 1);
                if(originwidth * 2 < originheight){
                    //正常情况
                    scaleW = scaleH;
                }else  if (originheight < 1314) {
                    scaleH = (float) div(1500, originheight, 1);
                    scaleW = scaleH;
                    isNeedBackground = false;
                } else {
                    scaleW = (float) div(chargeHeight / 2 - 100, originwidth, 1);
                }
            } else {//如果当前共享类型为微信等非朋友圈
                scaleW = (float) div(chargeHeight, originheight, 1);
                scaleH = scaleW;
            }
        } else {
            scaleW = 0.8f;
            scaleH = 0.8f;
        }

        // Adding 0.5 before the int cast rounds positive sizes to the nearest pixel.
        int width = (int) (originwidth * scaleW + 0.5f);
        int height = (int) (originheight * scaleH + 0.5f);
        Bitmap bitmap = null;
        Resources resources = UIUtils.getResources();
        // Below API 17 no bitmap is created and the null check below throws OutOfMemoryError;
        // sizes of zero or less are clamped to 1 because createBitmap rejects them.
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (width <= 0)
                width = 1;
            if (height <= 0)
                height = 1;
            bitmap = Bitmap.createBitmap(displayMetrics, width, height, quality);
        }
        if (bitmap == null) {
            throw new OutOfMemoryError();
        } else {
            bitmap.setDensity(resources.getDisplayMetrics().densityDpi);
            Canvas canvas = new Canvas(bitmap);
            // eraseColor runs only when the colour's alpha byte is non-zero, so a fully
            // transparent colour leaves the new bitmap as created.
            if ((backgroundColor & 0xff000000) != 0)
                bitmap.eraseColor(backgroundColor);
            int saveCount = canvas.save();
            // Scaling the canvas lets the tiles and the view draw in natural coordinates while
            // landing at the target size.
            canvas.scale(scaleW, scaleH);

            // Tiles are skipped at 40 or more lines and in the short friend-feed case that cleared
            // isNeedBackground.
            if (lineCount < MAXLINE && isNeedBackground) {
                drawBitmap(originwidth, originheight, resources, canvas);
            }

            mPageViews.draw(canvas);
            canvas.restoreToCount(saveCount);
            // Detaching the bitmap ends drawing into it; the tint applied by getViewBitmap is then
            // reset to white on the shared template.
            canvas.setBitmap(null);
            mColorView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            mPageViews.invalidate();
            return FrescoUtil.compressImage(bitmap, SIZE, 80);
        }
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    private double div(float v1, float v2, int scale) {
        // Operands go through Float.toString, so BigDecimal works with their short decimal form
        // rather than the exact binary value; the quotient is rounded half-up to scale places and
        // narrowed to float. Example: div(2600, 1300, 1) is 2.0, and div(1500, 1300, 1) rounds
        // 1.153 to 1.2. A zero divisor makes divide throw ArithmeticException.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Inflater from the application context; the templates are inflated with a null root, so the
     * root element's layout_ attributes are not applied.
     */
    private LayoutInflater getLayoutInflater() {
        return (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Must be set before getViewBitmap to affect that snapshot's scaling; the value stays on the
     * singleton across later shares.
     */
    public void setIsWeChatFriendShare(boolean isfriend) {
        mIsWeChatFriendShare = isfriend;
    }
}
