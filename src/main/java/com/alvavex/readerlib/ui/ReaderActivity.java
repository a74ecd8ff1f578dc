/*
 * Runs the full-screen reading screen for one book: it shows downloaded chapter files in a
 * ReaderView, moves between pages and chapters, and manages bookmarks and underline notes. The
 * launch intent supplies the BookInfo, and loadData then asks for the chapter list.
 * setChapterInfos restores the saved chapter and position and asks for the marks and notes, which
 * come back through setBookMarksInfos and setReadNotesInfos. chapterPos, currentChapterId and the
 * cached chapter, mark and note lists are shared by every navigation and editing method. onPause
 * saves the reading position, and onDestroy sends pending deletions and unsynced records to the
 * server and updates the bookshelf progress.
 */
package com.alvavex.readerlib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookMarkBean;
import com.alvavex.readerlib.bean.BookMarkInfo;
import com.alvavex.readerlib.bean.BookNoteBean;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.BookShareBean;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.CreateOrder;
import com.alvavex.readerlib.bean.DelBookMark;
import com.alvavex.readerlib.bean.DelBookNote;
import com.alvavex.readerlib.bean.EditNote;
import com.alvavex.readerlib.bean.OrderRequest;
import com.alvavex.readerlib.bean.ReadNoteInfo;
import com.alvavex.readerlib.bean.RequestSynMark;
import com.alvavex.readerlib.bean.RequestSynNote;
import com.alvavex.readerlib.bean.ResponseSynMark;
import com.alvavex.readerlib.bean.ResponseSynNote;
import com.alvavex.readerlib.bean.SearchDetails;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.download.DownloadInfo;
import com.alvavex.readerlib.download.DownloadModel;
import com.alvavex.readerlib.download.DownloadState;
import com.alvavex.readerlib.download.listener.DownloadOnNextListener;
import com.alvavex.readerlib.httprequest.bookmarks.BookMarkContract;
import com.alvavex.readerlib.httprequest.bookmarks.BookMarkPresenter;
import com.alvavex.readerlib.httprequest.booknote.BookNoteContract;
import com.alvavex.readerlib.httprequest.booknote.BookNotePresenter;
import com.alvavex.readerlib.httprequest.bookshare.ShareContract;
import com.alvavex.readerlib.httprequest.bookshare.SharePresenter;
import com.alvavex.readerlib.httprequest.createorder.CreateOrderContract;
import com.alvavex.readerlib.httprequest.createorder.CreateOrderPresenter;
import com.alvavex.readerlib.httprequest.payoperate.PayOperatePresenter;
import com.alvavex.readerlib.httprequest.searchdetails.SearchDetailsContract;
import com.alvavex.readerlib.httprequest.searchdetails.SearchDetailsPresenter;
import com.alvavex.readerlib.user.UserContract;
import com.alvavex.readerlib.user.UserPresenter;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.RSystem;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ShareOperater;
import com.alvavex.readerlib.util.TimeUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.ContentPopupWindow;
import com.alvavex.readerlib.view.OperatePopupWindow;
import com.alvavex.readerlib.view.ReaderView;
import com.alvavex.readerlib.view.ShareByBookWindow;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 阅读界面
 */

public class ReaderActivity extends RBaseActivity implements ReaderView.OnClickListener, ContentPopupWindow.ContentPopupsListener, OperatePopupWindow.OperaterPopusListener, ReaderContract.IView, IWeiboHandler.Response, BookMarkContract.IAddView, BookMarkContract.IDelView, BookMarkContract.ISynView, BookNoteContract.IAddView, BookNoteContract.IDelView, BookNoteContract.IEditView, SearchDetailsContract.IView, CreateOrderContract.IView, ShareContract.IView {
    /**
     * Log tag used for download progress messages.
     */
    private static final String TAG = "ReaderActivity";
    /**
     * 页面返回时的请求码：笔记页面返回、目录页面返回
     */
    private static final int REQUEST_CODE_TYPE_NOTES_CALLBACK = 1;
    private static final int REQUEST_CODE_TYPE_CHAPTERS = 2;
    /**
     * 分享弹出框
     */
    private ShareOperater mShareOperater;
    private ShareByBookWindow mShareByBookWindow;
    /**
     * Obtained from mShareOperater in preCreate, before onNewIntent runs, because onNewIntent
     * hands every intent to it first.
     */
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * 阅读器视图
     */
    private ReaderView rvContent;
    /**
     * 弹出窗
     */
    private ContentPopupWindow mContentPopupWindow;
    private OperatePopupWindow mOperatePopupWindow;
    /**
     * 书籍基础信息
     */
    private BookInfo bookInfo;
    /**
     * Chapters of the current book in list order; chapterPos indexes into it, so it must be
     * non-empty before any chapter method runs.
     */
    private List<ChapterInfo> chapterInfos;
    /**
     * Last full bookmark list delivered for the book, covering all chapters; setBookMarksInfos
     * filters it down to the open chapter.
     */
    private List<BookMarkInfo> bookMarkInfos;
    private List<ReadNoteInfo> readNoteInfos;
    private List<RequestSynMark> requestSynMarks = new ArrayList<>();
    /**
     * 订单
     */
    private List<OrderRequest> orderRequests = new ArrayList<>();
    /**
     * 当前章节信息
     */
    private int chapterPos;
    /**
     * Stays -1 until a chapter file is actually opened, so onClickMiddle matches no bookmark
     * before then.
     */
    private long currentChapterId = -1;

    private ReaderPresenter mReaderPresenter;
    private BookMarkPresenter mBookMarkPresenter;
    private BookNotePresenter mBookNotePresenter;
    private SearchDetailsPresenter mSearchDetailsPresenter;
    private CreateOrderPresenter mCreateOrderPresenter;
    private UserPresenter mUserPresenter;
    private SharePresenter mSharePresenter;

    /**
     * Null until showSearchDetails runs; while null, the note popup, buy and order creation after
     * login do nothing.
     */
    private SearchDetails mSearchDetails;

    /**
     * Its actions are added in configViews, and the receiver is registered with it in init and
     * unregistered in onDestroy.
     */
    private IntentFilter intentFilter = new IntentFilter();
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 监听电量与时间变化
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The battery broadcast reports a raw level and its scale, so a level of 45 with a
                // scale of 100 gives 0.45 to the view.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 0);
                rvContent.setBattery((float) level / scale);
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                // The time tick arrives once a minute and forces the view to redraw.
                rvContent.invalidate();
            }
        }
    };

    /**
     * Only loginResult acts: after a successful login, with book details loaded and isSerialize
     * not equal to 1, it places an order for the book. All other callbacks do nothing.
     */
    private UserContract.IView mCallback = new UserContract.IView() {

        @Override
        public void loginResult(boolean isSuccess) {
            if (isSuccess && mSearchDetails != null) {
                if (mSearchDetails.isSerialize != 1) {
                    createOrder();
                }
            }
        }

        @Override
        public void logOutResult(boolean isSuccess) {
        }

        @Override
        public void showUserInfo(User user) {
        }

        @Override
        public void showUserInfoFinish() {
        }

        @Override
        public void showUserInfoFailed(int errorCode, String errorMsg) {
        }

        @Override
        public void showUserInfoExecption(Throwable throwable) {
        }

    };

    @Override
    protected void preCreate() {
        super.preCreate();
        // Hides the status bar and the action bar so the page fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        // Must run before onNewIntent below, which calls mWeiboShareAPI on every intent.
        mShareOperater = ShareOperater.newInstance();
        mWeiboShareAPI = mShareOperater.getIWeiboShareAPI();

        // Applies the launch intent; with no type extra it takes the default branch, which stores
        // the BookInfo that loadData and most other methods read.
        onNewIntent(getIntent());
        setVerifySource(false);
    }

    @Override
    protected int setView() {
        return R.layout.activity_reader;
    }

    /**
     * 初始化视图
     */
    @Override
    protected void configViews() {
        rvContent = (ReaderView) findViewById(R.id.reader_content);
        // The popups get this activity both as their context and as the listener for their menu
        // actions.
        mContentPopupWindow = new ContentPopupWindow(this, this);
        mReaderPresenter = new ReaderPresenter(this);

        mOperatePopupWindow = new OperatePopupWindow(this, this);

        mShareByBookWindow = new ShareByBookWindow(this);
        mSharePresenter = new SharePresenter(this);

        // Battery changes and minute ticks feed the receiver, which updates the reader's battery
        // and clock display.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
    }

    /**
     * 数据初始化
     */
    @Override
    protected void init() {
        // This activity serves as the add, delete and sync views for bookmark requests.
        mBookMarkPresenter = new BookMarkPresenter(this, this, this);
        // Note sync replies need no handling here, so an empty view is passed.
        mBookNotePresenter = new BookNotePresenter(this, this, this, new BookNoteContract.ISynView() {
            @Override
            public void showSynResult(List<ResponseSynNote> responseSynNotes) {
            }
        });
        mSearchDetailsPresenter = new SearchDetailsPresenter(this);
        mCreateOrderPresenter = new CreateOrderPresenter(this);
        mUserPresenter = new UserPresenter(mCallback);
        rvContent.setOnClickListener(this);
        // Battery change is a sticky broadcast, so registering delivers the current level at once
        // instead of waiting for the next change.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void loadData() {
        // Requests the chapter list by book id; setChapterInfos is the view method that receives
        // it and opens a chapter.
        mReaderPresenter.setChapterInfos(bookInfo.bookId);
        mSearchDetailsPresenter.getSearchDetails(bookInfo.bookId);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Nothing is saved while no chapters are loaded.
        if (chapterInfos != null && !chapterInfos.isEmpty()) {
            // The chapter and position keys end with the book id, for example SHARE_KEY_CHAPTER_ID
            // + 42 for book 42, so each book keeps its own place; setChapterInfos reads them back.
            SharedPreferencesHelper.setSharedLong(RConstant.SHARE_KEY_BOOK_ID, chapterInfos.get(chapterPos).bookId);
            SharedPreferencesHelper.setSharedLong(RConstant.SHARE_KEY_CHAPTER_ID + bookInfo.bookId, chapterInfos.get(chapterPos).chapterId);
            SharedPreferencesHelper.setSharedInt(RConstant.SHARE_KEY_POSITION + bookInfo.bookId, rvContent.getBeginPos());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除服务器的 书签
        if (!mReaderPresenter.getNeedDelMarks().isEmpty()) {
            mBookMarkPresenter.getDelResult(mReaderPresenter.getNeedDelMarks());
        }
        if (!mReaderPresenter.getNeedDelMarkFromCatalogue().isEmpty()) {
            mBookMarkPresenter.getDelResult(mReaderPresenter.getNeedDelMarkFromCatalogue());
        }
        // Runs after the deletions, and takes only local bookmarks with isDel 0 and uploadTag 0.
        bookMarkSyn();
        // 删除服务器的 笔记
        List<Long> noteFromReader = mReaderPresenter.getNeedDelNotes();
        // Note deletions are sent before bookNoteSyn uploads the remaining unsynced notes.
        if (!noteFromReader.isEmpty()) {
            mBookNotePresenter.getDelResult(noteFromReader);
        }
        bookNoteSyn();

        // The bookshelf entry and the number of stored chapters for this book drive the reading
        // progress saved below.
        List<BookRackInfo> list = RApplication.getInstance().getLiteOrm().
                query(new QueryBuilder<BookRackInfo>(BookRackInfo.class).
                        where("bookId = ?", bookInfo.bookId + ""));
        int count = (int) RApplication.getInstance().getLiteOrm().
                queryCount(new QueryBuilder<ChapterInfo>(ChapterInfo.class).
                        where("bookId = ?", bookInfo.bookId + ""));
        for (BookRackInfo info : list) {
            if (info.bookId == bookInfo.bookId) {
                info.lastReadTime = TimeUtils.getCurrentTimeInLong();
                // Progress is the percentage of chapters reached: chapterPos 4 of 20 chapters
                // gives 5 * 100 / 20 = 25. With no stored chapters the old value is kept, which
                // also avoids dividing by zero.
                info.readNum = count == 0 ? info.readNum : (chapterPos + 1) * 100 / count;
                RApplication.getInstance().getLiteOrm().update(info);
                // Broadcast after each update so listeners can refresh the bookshelf entry.
                sendBroadcast(new Intent("com.yulong.jv.reader.ACTION_UPDATE_BOOK_MODIFYTIME"));
            }
        }
        unregisterReceiver(receiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets the Weibo SDK check the intent for a share result and report it through onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
        if (intent != null) {
            // With no type extra the value is -1, which falls to the default branch.
            int type = intent.getIntExtra("INTENT_FLAG_TYPE", -1);
            Serializable serializable = intent.getSerializableExtra("INTENT_FLAG_OBJ");
            switch (type) {
                // Type 0 carries a chapter picked in the catalogue. The search finds it by book
                // and chapter id; if none matches, chapterPos and the open file stay unchanged.
                // The marks and notes are then reloaded from local storage.
                case 0:
                    ChapterInfo chapterInfo = (ChapterInfo) serializable;
                    int j = 0;
                    for (ChapterInfo ci : chapterInfos) {
                        if (ci.bookId == chapterInfo.bookId && ci.chapterId == chapterInfo.chapterId) {
                            chapterPos = j;
                            rvContent.setFilePath(ci.savePath);
                            currentChapterId = ci.chapterId;
                            break;
                        }
                        j++;
                    }
                    mReaderPresenter.setBookMarksInfosLocal(bookInfo.bookId);
                    mReaderPresenter.setReadNotesInfosLocal(bookInfo.bookId);
                    break;
                // Type 1 carries a bookmark. The chapter opens at the bookmark's location, and the
                // cached marks and notes are filtered again for that chapter.
                case 1:
                    BookMarkInfo bookMarkInfo = (BookMarkInfo) serializable;
                    int i = 0;
                    for (ChapterInfo ci : chapterInfos) {
                        if (ci.bookId == bookMarkInfo.bookId && ci.chapterId == bookMarkInfo.chapterId) {
                            chapterPos = i;
                            rvContent.setFilePath(ci.savePath);
                            rvContent.setBeginPos(bookMarkInfo.markLocation);
                            currentChapterId = ci.chapterId;
                            break;
                        }
                        i++;
                    }
                    setBookMarksInfos(bookMarkInfos);
                    setReadNotesInfos(readNoteInfos);
                    break;
                // Type 2 carries a note. The chapter opens at the note's start offset.
                case 2:
                    ReadNoteInfo readNoteInfo = (ReadNoteInfo) serializable;
                    int k = 0;
                    for (ChapterInfo ci : chapterInfos) {
                        if (ci.bookId == readNoteInfo.bookId && ci.chapterId == readNoteInfo.chapterId) {
                            chapterPos = k;
                            rvContent.setFilePath(ci.savePath);
                            rvContent.setBeginPos(readNoteInfo.noteStart);
                            currentChapterId = ci.chapterId;
                            break;
                        }
                        k++;
                    }
                    setBookMarksInfos(bookMarkInfos);
                    setReadNotesInfos(readNoteInfos);
                    break;
                default:
                    // Any other intent replaces the book only when its object really is a
                    // BookInfo.
                    if (serializable instanceof BookInfo) {
                        bookInfo = (BookInfo) serializable;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pages change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TYPE_NOTES_CALLBACK:
                    if (data != null) {
                        // The note page returns the edited underline. It is saved locally, the
                        // list is reloaded, and an edit request is sent under the server id found
                        // for it, which the note keeps when the edit's reply saves it again.
                        ReaderView.Content sign = (ReaderView.Content) data.getSerializableExtra("INTENT_FLAG_OBJ");
                        ReadNoteInfo readNoteInfo = new ReadNoteInfo();
                        readNoteInfo.bookId = bookInfo.bookId;
                        readNoteInfo.chapterId = chapterInfos.get(chapterPos).chapterId;
                        readNoteInfo.noteStart = sign.getLineBeginPos();
                        readNoteInfo.noteEnd = sign.getLineEndPos();
                        readNoteInfo.originalContent = sign.getText();
                        readNoteInfo.noteThought = sign.getNoteText();
                        readNoteInfo.modifyTime = Calendar.getInstance().getTimeInMillis();
                        // An uploadTag of 0 marks the note as not uploaded, so bookNoteSyn
                        // includes it on exit.
                        readNoteInfo.uploadTag = 0;

                        mReaderPresenter.add(readNoteInfo);
                        mReaderPresenter.setReadNotesInfosLocal(bookInfo.bookId);
                        long serverNoteId = readNoteInfo.serverNoteId = mReaderPresenter.getServerNoteId(readNoteInfo);
                        mBookNotePresenter.getEditResult(readNoteInfo, serverNoteId);
                    }
                    break;
                case REQUEST_CODE_TYPE_CHAPTERS:
                    if (data != null) {
                        // The catalogue page returns the bookmarks and notes deleted there. They
                        // are removed from local storage, and each list is reloaded so the page
                        // redraws without them.
                        List<BookMarkInfo> bookMarkInfos = (List<BookMarkInfo>) data.getSerializableExtra("INTENT_FLAG_OBJ_LIST1");
                        mReaderPresenter.deletes(bookMarkInfos);
                        mReaderPresenter.setBookMarksInfosLocal(bookInfo.bookId);
                        List<ReadNoteInfo> readNoteInfos = (List<ReadNoteInfo>) data.getSerializableExtra("INTENT_FLAG_OBJ_LIST2");
                        mReaderPresenter.deletes(readNoteInfos);
                        mReaderPresenter.setReadNotesInfosLocal(bookInfo.bookId);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClickLeft() {
        // prev() returns false on the first page of a chapter. The previous chapter is then opened
        // with progress 100 rather than at its start.
        if (!rvContent.prev()) {
            preChapter(100);
        }
    }

    @Override
    public void onClickMiddle() {
        // 判断当前页面中是否有书签，如果有，就把相应操作名称做修改
        boolean isJoin = false;
        // A bookmark counts for the page when its location is in [begin, end) of the open chapter.
        // With a page from 1200 to 1850, a mark at 1850 belongs to the next page.
        for (BookMarkInfo bookMarkInfo : bookMarkInfos == null ? new ArrayList<BookMarkInfo>() : bookMarkInfos) {
            if (bookMarkInfo.markLocation >= rvContent.getBeginPos() && bookMarkInfo.markLocation < rvContent.getEndPos() && bookMarkInfo.chapterId == currentChapterId) {
                isJoin = true;
                break;
            }
        }
        mContentPopupWindow.setBookmarkStatus(isJoin);
        mContentPopupWindow.setProgress(rvContent.getProgress());
        // The popup's font size control takes a whole number, so the float size is truncated.
        mContentPopupWindow.setFontSizeViewChecked((int) rvContent.getTextSize());
        mContentPopupWindow.show();
    }

    @Override
    public void onClickRight() {
        // next() returns false on the last page of a chapter, which moves on to the next chapter.
        if (!rvContent.next()) {
            nextChapter();
        }
    }

    @Override
    public void onClickNote(float[] point, ReaderView.Content sign) {
        // The operation popup opens only once book details have arrived.
        if (mSearchDetails != null) {
            mOperatePopupWindow.show(point, sign, false);
        }
    }

    @Override
    public void noteComplete(float[] point, ReaderView.Content sign, boolean isMoveLine) {
        // Dragging an existing underline updates the record without opening the popup again.
        if (!isMoveLine) {
            mOperatePopupWindow.show(point, sign, true);
        }
        ReadNoteInfo readNoteInfo = new ReadNoteInfo();
        readNoteInfo.bookId = bookInfo.bookId;
        readNoteInfo.chapterId = chapterInfos.get(chapterPos).chapterId;
        readNoteInfo.chapterSerialNumber = chapterInfos.get(chapterPos).chapterSerialNumber;
        readNoteInfo.noteStart = sign.getLineBeginPos();
        readNoteInfo.noteEnd = sign.getLineEndPos();
        readNoteInfo.originalContent = sign.getText();
        readNoteInfo.noteThought = sign.getNoteText();
        readNoteInfo.modifyTime = Calendar.getInstance().getTimeInMillis();
        // The note is saved and the list reloaded before the text is shortened. The shortening
        // below changes this same object before it goes into the add request.
        mReaderPresenter.add(readNoteInfo);
        mReaderPresenter.setReadNotesInfosLocal(bookInfo.bookId);

        // 上传前截断笔记内容与原文长度
        if(readNoteInfo.noteThought!=null){
            // Thoughts are capped at 190 characters and the underlined text at 490: a
            // 600-character passage sends its first 490 characters, while a 150-character thought
            // is sent whole.
            readNoteInfo.noteThought = readNoteInfo.noteThought.substring(0, readNoteInfo.noteThought.length() < 190 ? readNoteInfo.noteThought.length() : 190);
        }
        readNoteInfo.originalContent = readNoteInfo.originalContent.substring(0, readNoteInfo.originalContent.length() < 490 ? readNoteInfo.originalContent.length() : 490);
        mBookNotePresenter.getAddBookNoteResult(readNoteInfo);
    }

    /**
     * 返回
     */
    @Override
    public void back() {
        this.finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void buy() {
        if (mSearchDetails == null) {
            return;
        }
        // Purchase goes through the payment presenter using the book id from the loaded details.
        new PayOperatePresenter(this).pay(mSearchDetails.bookId);
    }

    /**
     * 生成书籍订单信息
     */
    private void createOrder() {
        // Builds one order line with quantity 1 for the book in mSearchDetails, so it needs
        // details loaded; only the login callback calls this method.
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.itemId = mSearchDetails.bookId;
        orderRequest.itemType = 1;
        orderRequest.itemNum = 1;
        orderRequests.clear();
        orderRequests.add(orderRequest);
        mCreateOrderPresenter.setCreateOrderInfo(orderRequests, null, 0, "");
    }

    /**
     * 分享
     */
    @Override
    public void share(View point, View anchor) {
        // The share request is sent only with a network connection; the share window opens later,
        // in showShareInfo.
        if (NetworkUtils.isConnected(this)) {
            mSharePresenter.getShareInfo(bookInfo.bookId);
        } else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }
    }

    /**
     * 前一章
     */
    @Override
    public void preChapter(int progress) {
        // At the first chapter there is nowhere to go back to, so only a toast is shown.
        if (chapterPos == 0) {
            ToastUtil.show(R.string.begin_page, 0, null);
        } else {
            chapterPos--;
            rvContent.setFilePath(chapterInfos.get(chapterPos).savePath);
            currentChapterId = chapterInfos.get(chapterPos).chapterId;
            // The popup's last record is cleared and the given progress is applied to both the
            // popup and the view. The cached marks and notes are then filtered again for the new
            // chapter.
            mContentPopupWindow.clearLastRecord();
            mContentPopupWindow.setProgress(progress);
            rvContent.setProgress(progress);
            setBookMarksInfos(bookMarkInfos);
            setReadNotesInfos(readNoteInfos);
        }
    }

    /**
     * 下一章
     */
    @Override
    public void nextChapter() {
        // At the last chapter only a toast is shown.
        if (chapterPos == chapterInfos.size() - 1) {
            ToastUtil.show(R.string.last_page, 0, null);
        } else {
            chapterPos++;
            rvContent.setFilePath(chapterInfos.get(chapterPos).savePath);
            currentChapterId = chapterInfos.get(chapterPos).chapterId;
            // The new chapter's progress is read from the view once its file path is set.
            mContentPopupWindow.setProgress(rvContent.getProgress());
            mContentPopupWindow.clearLastRecord();
            setBookMarksInfos(bookMarkInfos);
            setReadNotesInfos(readNoteInfos);
        }
    }

    /**
     * 前往目录页面
     */
    @Override
    public void gotoCatalog() {
        // Opens the catalogue with all current lists; deletions made there return through
        // REQUEST_CODE_TYPE_CHAPTERS to onActivityResult.
        ReaderJumpManager.jumpToCatalogue(this, bookMarkInfos, readNoteInfos, chapterInfos, chapterInfos.get(chapterPos), bookInfo.bookName, REQUEST_CODE_TYPE_CHAPTERS);
        mContentPopupWindow.dismiss();
    }

    /**
     * 加入或移除书签
     *
     * @param isJoin
     */
    @Override
    public void joinBookmark(boolean isJoin) {
        // The bookmark is anchored at the first character of the visible page, and its text is the
        // page's first paragraph.
        BookMarkInfo bookMarkInfo = new BookMarkInfo();
        bookMarkInfo.bookId = bookInfo.bookId;
        bookMarkInfo.chapterId = chapterInfos.get(chapterPos).chapterId;
        bookMarkInfo.chapterSerialNumber = chapterInfos.get(chapterPos).chapterSerialNumber;
        bookMarkInfo.markLocation = rvContent.getBeginPos();
        bookMarkInfo.marksContent = rvContent.getFirstParagraph();
        bookMarkInfo.modifyTime = Calendar.getInstance().getTimeInMillis();
        if (isJoin == true) {
            bookMarkInfo.isDel = 0;
        } else {
            // A removal is stored locally as a record with isDel 1, a server id of 0 and an
            // uploadTag of 0. Only additions are sent to the server here.
            bookMarkInfo.isDel = 1;
            bookMarkInfo.serverBookMarkId = 0;
            bookMarkInfo.uploadTag = 0;
        }
        mReaderPresenter.add(bookMarkInfo);
        mReaderPresenter.setBookMarksInfosLocal(bookInfo.bookId);

        if (isJoin == true) {
            mBookMarkPresenter.getAddBookMarkResult(bookMarkInfo);
        }
    }

    /**
     * 内容进度更改
     *
     * @param progress
     */
    @Override
    public void contentProgressChanged(int progress) {
        // Moves the view to the chosen progress within the open chapter.
        rvContent.setProgress(progress);
    }

    /**
     * 字体大小更改
     */
    @Override
    public void fontSizeChanged(int position) {
        rvContent.setTextSize(position);
        // Saved globally, not per book; setChapterInfos applies it with a default of 20.
        SharedPreferencesHelper.setSharedInt(RConstant.SHARE_KEY_TEXT_SIZE, position);
    }

    @Override
    public String getChapterName() {
        return chapterInfos.get(chapterPos).chapterName;
    }

    @Override
    public void setChapterInfos(List<ChapterInfo> chapterInfos) {
        this.chapterInfos = chapterInfos;
        ChapterInfo chapterInfo;
        // Both keys are written by onPause. A chapter id of 0 means nothing is saved, so the
        // current chapterPos is kept.
        long chapterId = SharedPreferencesHelper.getSharedLong(RConstant.SHARE_KEY_CHAPTER_ID + bookInfo.bookId, 0);
        int position = SharedPreferencesHelper.getSharedInt(RConstant.SHARE_KEY_POSITION + bookInfo.bookId, 0);
        if (this.chapterInfos.size() != 0) {
            // The chapter at the current chapterPos is the fallback when the saved chapter id is
            // not in the list.
            chapterInfo = this.chapterInfos.get(chapterPos);
            // 恢复上次阅读的章节
            if (chapterId != 0) {
                int i = 0;
                for (ChapterInfo ci : this.chapterInfos) {
                    if (ci.chapterId == chapterId) {
                        chapterInfo = ci;
                        chapterPos = i;
                        break;
                    }
                    i++;
                }
            }
            // An empty save path means the chapter file is not downloaded. Only a Snackbar is
            // shown, and currentChapterId keeps its old value.
            if (TextUtils.isEmpty(chapterInfo.savePath)) {
                Snackbar.make(rvContent, R.string.file_no_download, Snackbar.LENGTH_SHORT).show();
            } else {
                rvContent.setFilePath(chapterInfo.savePath);
                currentChapterId = chapterInfo.chapterId;
                int textSize = SharedPreferencesHelper.getSharedInt(RConstant.SHARE_KEY_TEXT_SIZE, 20);
                rvContent.setTextSize(textSize);
                // The saved offset is applied after the file and text size are set, so it refers
                // to the loaded chapter.
                rvContent.setBeginPos(position);
                // Marks and notes are requested only once a chapter is open, since their filtering
                // reads chapterInfos at chapterPos.
                mReaderPresenter.setBookMarksInfos(bookInfo.bookId);
                mReaderPresenter.setReadNotesInfos(bookInfo.bookId);
            }
        }

    }

    @Override
    public void setBookMarksInfos(List<BookMarkInfo> bookMarksInfos) {
        // The full list is cached so that changing chapter can filter it again without a new
        // request; only the open chapter's positions reach the view.
        bookMarkInfos = bookMarksInfos;
        ChapterInfo chapterInfo = chapterInfos.get(chapterPos);
        List<Integer> marks = new ArrayList<>();
        for (BookMarkInfo bookMarkInfo : bookMarksInfos == null ? new ArrayList<BookMarkInfo>() : bookMarksInfos) {
            if (bookMarkInfo.chapterId == chapterInfo.chapterId) {
                marks.add(bookMarkInfo.markLocation);
            }
        }
        rvContent.setMarks(marks);
    }

    @Override
    public void setReadNotesInfos(List<ReadNoteInfo> readNotesInfos) {
        // Each stored note of the open chapter becomes a view Content carrying its offsets, its
        // underlined text and its thought.
        readNoteInfos = readNotesInfos;
        ChapterInfo chapterInfo = chapterInfos.get(chapterPos);
        List<ReaderView.Content> signs = new ArrayList<>();
        for (ReadNoteInfo readNoteInfo : readNotesInfos == null ? new ArrayList<ReadNoteInfo>() : readNotesInfos) {
            if (readNoteInfo.chapterId == chapterInfo.chapterId) {
                ReaderView.Content sign = new ReaderView.Content();
                sign.setLineBeginPos(readNoteInfo.noteStart);
                sign.setLineEndPos(readNoteInfo.noteEnd);
                sign.setText(readNoteInfo.originalContent);
                sign.setNoteText(readNoteInfo.noteThought);
                signs.add(sign);
            }
        }
        rvContent.setSigns(signs);
    }

    /**
     * 划线或取消划线
     *
     * @param sign
     */
    @Override
    public void sign(ReaderView.Content sign, boolean isFirst) {
        ReadNoteInfo readNoteInfo = new ReadNoteInfo();
        readNoteInfo.bookId = bookInfo.bookId;
        readNoteInfo.chapterId = chapterInfos.get(chapterPos).chapterId;
        readNoteInfo.noteStart = sign.getLineBeginPos();
        readNoteInfo.noteEnd = sign.getLineEndPos();
        readNoteInfo.originalContent = sign.getText();
        readNoteInfo.noteThought = sign.getNoteText();
        // A first underline is only added, while removing one also reloads the list so the view
        // drops it.
        if (isFirst == true) {
            mReaderPresenter.add(readNoteInfo);
        } else {
            mReaderPresenter.delete(readNoteInfo);
            mReaderPresenter.setReadNotesInfosLocal(bookInfo.bookId);
        }
    }

    @Override
    public void note(ReaderView.Content sign) {
        // The note page returns the edited underline through REQUEST_CODE_TYPE_NOTES_CALLBACK,
        // where it is saved and sent as an edit.
        ReaderJumpManager.jumpToNoteFromReader(this, sign, REQUEST_CODE_TYPE_NOTES_CALLBACK);
    }

    private void download() {
        for (ChapterInfo chapterInfo : chapterInfos) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setUrl(chapterInfo.downUrl);
            downloadInfo.setSavePath(RSystem.getBookPath(0, bookInfo.bookId) + "/test.apk");
            downloadInfo.setListener(new DownloadOnNextListener<DownloadInfo>() {
                @Override
                public void onNext(DownloadInfo info) {
                    ToastUtil.show("文件保存路径：" + info.getSavePath(), 1, null);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void updateProgress(long readLength, long countLength) {
                    YLLog.d(TAG, "readLength：" + readLength + "/" + countLength);
                }
            });
            downloadInfo.setState(DownloadState.START);
            DownloadModel.getInstance().startDown(downloadInfo);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Error code 0 shows success and 2 shows failure with the SDK message; other codes show
        // nothing.
        if (baseResp != null) {
            switch (baseResp.errCode) {
                // 分享成功
                case 0:
                    ToastUtil.show(getResources().getString(R.string.toast_share_success), null);
                    break;
                // 分享失败
                case 2:
                    ToastUtil.show(getString(R.string.toast_share_failed) + "Error Message: " + baseResp.errMsg, null);
                    break;
            }
        }
    }

    @Override
    public void showAddBookMarkResult(BookMarkBean bookMarkBean) {
        YLLog.d("BookMarkBean", bookMarkBean.toString());
    }

    @Override
    public void showDelResult(DelBookMark delBookMark) {

    }

    @Override
    public void showSynResult(List<ResponseSynMark> markResults) {

    }

    @Override
    public void showDelResult(DelBookNote delBookNote) {

    }

    @Override
    public void showEditResult(EditNote editNote) {

    }

    /**
     * 书签 本地库 与 服务端库 同步操作
     */
    public void bookMarkSyn() {
        // Only undeleted bookmarks whose uploadTag is 0 are sent. The matching local records
        // travel with the request, so the presenter can pair them with the reply.
        List<BookMarkInfo> bookMarkInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder<BookMarkInfo>(BookMarkInfo.class).where("bookId = " + bookInfo.bookId + " and isDel = '0'"));
        List<RequestSynMark> requestSynMarks = new ArrayList<>();
        List<BookMarkInfo> needSynMarks = new ArrayList<>();
        for (BookMarkInfo bookMarkInfo : bookMarkInfos) {
            if (bookMarkInfo.uploadTag == 0) {
                needSynMarks.add(bookMarkInfo);
                RequestSynMark requestSynMark = new RequestSynMark();
                // Both the local id and the server id are sent; a bookmark the server has not
                // stored yet carries whatever server id it holds locally.
                requestSynMark.appMarkId = bookMarkInfo.bookMarkId;
                requestSynMark.bookId = bookMarkInfo.bookId;
                requestSynMark.bookmarkId = bookMarkInfo.serverBookMarkId;
                requestSynMark.chapterId = bookMarkInfo.chapterId;
                requestSynMark.createTime = bookMarkInfo.modifyTime;
                requestSynMark.isDelete = bookMarkInfo.isDel;
                // Mark text is capped at 90 characters, so a 120-character paragraph sends its
                // first 90.
                requestSynMark.markContent = bookMarkInfo.marksContent.substring(0, bookMarkInfo.marksContent.length() < 90 ? bookMarkInfo.marksContent.length() : 90);
                requestSynMark.markLocation = bookMarkInfo.markLocation;

                YLLog.d("-----requestSynMarks", "" + bookMarkInfo.toString());
                requestSynMarks.add(requestSynMark);

            }
        }

        // No request is made when nothing is pending.
        if (!requestSynMarks.isEmpty()) {
            mBookMarkPresenter.getSynResult(requestSynMarks, needSynMarks);
        }
    }

    /**
     * 笔记 本地库 与 服务端库 同步操作
     */
    public void bookNoteSyn() {
        // Same selection as bookMarkSyn: undeleted notes whose uploadTag is 0.
        List<ReadNoteInfo> readNoteInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder<ReadNoteInfo>(ReadNoteInfo.class).where("bookId = " + bookInfo.bookId + " and isDel = '0'"));
        List<RequestSynNote> requestSynNotes = new ArrayList<>();
        List<ReadNoteInfo> needSynNotes = new ArrayList<>();
        for (ReadNoteInfo rni : readNoteInfos) {
            if (rni.uploadTag == 0) {
                needSynNotes.add(rni);
                RequestSynNote rsn = new RequestSynNote();
                rsn.bookId = rni.bookId;
                rsn.chapterId = rni.chapterId;
                rsn.noteId = rni.serverNoteId;
                rsn.editTime = rni.modifyTime;
                rsn.isDelete = rni.isDel;
                rsn.noteEnd = rni.noteEnd;
                rsn.noteStart = rni.noteStart;
                YLLog.d("-----requestSynNotes", "" + rsn.toString());
                if(rni.noteThought!=null){
                    // Uses the same 190 and 490 character caps as noteComplete.
                    rsn.noteThought = rni.noteThought.substring(0, rni.noteThought.length() < 190 ? rni.noteThought.length() : 190);
                }
                rsn.originalContent = rni.originalContent.substring(0, rni.originalContent.length() < 490 ? rni.originalContent.length() : 490);
                YLLog.d("-----requestSynNotes", "" + rsn.toString());
                requestSynNotes.add(rsn);

            }
        }

        if (!requestSynNotes.isEmpty()) {
            mBookNotePresenter.getSynResult(requestSynNotes, needSynNotes);
        }
    }

    @Override
    public void showAddBookNoteResult(BookNoteBean bookNoteBean) {

    }

    @Override
    public void showSearchDetails(SearchDetails searchDetails) {
        // Storing the details enables the note popup, buy and order creation after login.
        this.mSearchDetails = searchDetails;
    }

    @Override
    public void onSearchStart() {

    }

    @Override
    public void onSearchFinish() {

    }

    @Override
    public void onSearchFailed(int code, String msg) {

    }

    @Override
    public void onSearchException(Throwable throwable) {

    }

    @Override
    public void showCreateOrderInfo(CreateOrder createOrder) {

    }

    @Override
    public void onCreateOrderFailed(int code, String msg) {

    }

    @Override
    public void onCreateOrderException(Throwable throwable) {

    }

    @Override
    public void showShareInfo(BookShareBean bookShareBean) {
        // The share card combines the local book data with the server's share link and
        // introduction, and is anchored to the share and top views of the content popup.
        BookRackInfo bookRackInfo = ObjectUitls.bookInfo2BookRackInfo(bookInfo);
        bookRackInfo.shareUrl = bookShareBean.shareUrl;
        bookRackInfo.briefIntroduction = bookShareBean.briefIntroduction;
        mShareByBookWindow.show(mContentPopupWindow.getShareView(), mContentPopupWindow.getTopContainerView(), bookRackInfo, mContentPopupWindow);
    }

    @Override
    public void onShareInfoFinish() {

    }

    @Override
    public void onShareInfoFailed(int code, String msg) {

    }

    @Override
    public void onShareInfoException(Throwable throwable) {

    }

}
