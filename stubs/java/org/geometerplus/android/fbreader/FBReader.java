// Stand-in for the FBReader engine: the reader activity, without a rendering engine. It shows the
// opened book as text in a scrolling view with a page position, and hands over to the app's own code
// where the app expects the engine to: LoadingBookDialog for the VIEW intents, ReaderMenuPopup for
// the menu, CatalogActivity for the contents, WordSelectionPopup for a text selection,
// SyncBookmarkAction with BookmarkPresenter for the bookmark sync, ShowWPSAction for office and PDF
// files, PayOperatePresenter for the purchase panel.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.ReadPosition;
import com.alvavex.readerlib.httprequest.payoperate.PayOperatePresenter;
import com.alvavex.readerlib.modules.reader.BookmarkContract;
import com.alvavex.readerlib.modules.reader.BookmarkPresenter;
import com.alvavex.readerlib.modules.reader.CatalogActivity;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.view.LoadingBookDialog;
import com.google.gson.Gson;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.util.UIMessageUtil;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookEvent;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.util.TextSnippet;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Intents with the VIEW action or the app's INTENT_FLAG_OBJ or INTENT_FLAG_TYPE extras go to the
 * loading dialog, and all other intents go straight to openBook. openBook builds the model, then
 * fills the reader's rack row, chapter list and readable-chapter count from the app's database. It
 * places the text at the given bookmark, else at the rack row's stored JSON position, else at the
 * start, and then runs the bookmark sync. The static instance field points to the activity from
 * onCreate until its own onDestroy.
 */
public final class FBReader extends AppCompatActivity {
    private static final String ACTION_VIEW = "android.fbreader.action.VIEW";
    private static final String ACTION_SHOW_WPS = "showWPS";
    private static final String ACTION_SYNC_BOOKMARKS = "syncBookmarks";

    public static volatile FBReader instance;

    public volatile ChapterInfo mNeedDownloadChapter;
    public volatile FBReaderApp myFBReaderApp;

    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private RelativeLayout myRootView;
    private ZLAndroidWidget myMainView;
    private ReaderMenuPopup myMenuPopup;
    private WordSelectionPopup mySelectionPopup;
    private LoadingBookDialog myLoadingDialog;
    private BookmarkPresenter myBookmarkPresenter;

    public static Intent defaultIntent(Context context) {
        return new Intent(context, FBReader.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static void openBookActivity(Context context, Book book, Bookmark bookmark) {
        final Intent intent = defaultIntent(context);
        FBReaderIntents.putBookExtra(intent, book);
        FBReaderIntents.putBookmarkExtra(intent, bookmark);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openBookActivity(Activity activity, BookInfo bookInfo, Book book, Bookmark bookmark) {
        BookModel.mCurrentBookInfo = bookInfo;
        openBookActivity((Context) activity, book, bookmark);
    }

    /**
     * Opens a chapter of a book read by chapters. The loading dialog opens the chapter's book, or
     * downloads a bought chapter that is not on the device yet, or shows the purchase panel.
     */
    public static void openBookTxt(Activity activity, Book book, Bookmark bookmark, ChapterInfo chapterInfo) {
        final Intent intent = chapterIntent(activity, chapterInfo);
        FBReaderIntents.putBookExtra(intent, book);
        FBReaderIntents.putBookmarkExtra(intent, bookmark);
        activity.startActivity(intent);
    }

    private static Intent chapterIntent(Context context, ChapterInfo chapterInfo) {
        return defaultIntent(context).setAction(ACTION_VIEW)
                .putExtra("INTENT_FLAG_TYPE", 11)
                .putExtra("INTENT_FLAG_NEED_DOWNLOAD_CHAPTER", chapterInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        myCollection.bindToService(this, null);
        myFBReaderApp = new FBReaderApp(myCollection);

        myRootView = new RelativeLayout(this);
        myMainView = new ZLAndroidWidget(this, myFBReaderApp);
        myRootView.addView(myMainView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(myRootView);

        final TextView textWidget = myMainView.getTextWidget();
        textWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        textWidget.setCustomSelectionActionModeCallback(mySelectionCallback);

        myFBReaderApp.addAction(ACTION_SHOW_WPS, new ShowWPSAction(this, myFBReaderApp));
        myFBReaderApp.addAction(ACTION_SYNC_BOOKMARKS, new SyncBookmarkAction(this, myFBReaderApp));
        myFBReaderApp.addAction("catalog", new FBAndroidAction(this, myFBReaderApp) {
            @Override
            protected void run(Object... params) {
                final BookModel model = Reader.Model;
                if (model != null) {
                    Reader.storePosition();
                    final Intent intent = new Intent(BaseActivity, CatalogActivity.class);
                    FBReaderIntents.putBookExtra(intent, model.Book);
                    FBReaderIntents.putBookmarkExtra(intent, Reader.createBookmark(0));
                    BaseActivity.startActivity(intent);
                }
            }
        });
        myFBReaderApp.addAction("increaseFont", new FBAndroidAction(this, myFBReaderApp) {
            @Override
            protected void run(Object... params) {
                if (params.length > 0 && params[0] instanceof Integer) {
                    Reader.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.setValue((Integer) params[0]);
                    Reader.getViewWidget().reset();
                }
            }
        });
        myFBReaderApp.addAction("close", new FBAndroidAction(this, myFBReaderApp) {
            @Override
            protected void run(Object... params) {
                BaseActivity.finish();
            }
        });

        myMenuPopup = new ReaderMenuPopup(myFBReaderApp);
        myMenuPopup.setPanelInfo(this, myRootView);
        mySelectionPopup = new WordSelectionPopup(myFBReaderApp, this);
        mySelectionPopup.setPanelInfo(this, myRootView);

        myCollection.addListener(new IBookCollection.Listener() {
            @Override
            public void onBookEvent(BookEvent event, Object book) {
                if (event == BookEvent.InvisibleBookmarksUpdated) {
                    myFBReaderApp.reloadBookmarks();
                }
            }

            @Override
            public void onBuildEvent(IBookCollection.Status status) {
            }
        });

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myFBReaderApp.MiscOptions.AllowScreenBrightnessAdjustment.getValue()) {
            myMainView.setScreenBrightness(getZLibrary().ScreenBrightnessLevelOption.getValue());
        } else {
            setScreenBrightnessAuto();
        }
        myMainView.repaint();
    }

    @Override
    protected void onPause() {
        myFBReaderApp.storePosition();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (myLoadingDialog != null && myLoadingDialog.isShowing()) {
            myLoadingDialog.dismiss();
        }
        myCollection.unbind();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (myMenuPopup.myWindow != null && myMenuPopup.myWindow.getVisibility() == View.VISIBLE) {
            myMenuPopup.hide_();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public BookCollectionShadow getCollection() {
        return myCollection;
    }

    public ZLibrary getZLibrary() {
        return ZLibrary.Instance();
    }

    public ZLAndroidWidget getViewWidget() {
        return myFBReaderApp.getViewWidget();
    }

    public void setScreenBrightnessAuto() {
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(attributes);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_VIEW.equals(intent.getAction()) || intent.hasExtra("INTENT_FLAG_OBJ")
                || intent.hasExtra("INTENT_FLAG_TYPE")) {
            showLoadingDialog(intent);
        } else {
            openBook(intent, null, true);
        }
    }

    private void showLoadingDialog(Intent intent) {
        if (myLoadingDialog == null) {
            myLoadingDialog = LoadingBookDialog.newInstance(this);
        }
        if (!myLoadingDialog.isShowing()) {
            myLoadingDialog.show();
        }
        myLoadingDialog.toLoadingBook(intent);
    }

    private void showMenu() {
        if (myFBReaderApp.Model != null && myFBReaderApp.mBookRackInfo != null) {
            myMenuPopup.runReaderMenu();
        }
    }

    /**
     * Opens the book of the intent (at the intent's bookmark, or where it was last read). The given
     * bookmark, when not null, takes the place of the intent's. The book already shown is opened
     * again only when force is set or a bookmark is given.
     */
    public void openBook(Intent intent, Bookmark bookmark, boolean force) {
        if (myLoadingDialog != null && myLoadingDialog.isShowing()) {
            myLoadingDialog.dismiss();
        }
        final Book book = FBReaderIntents.getBookExtra(intent, myCollection);
        if (bookmark == null) {
            bookmark = FBReaderIntents.getBookmarkExtra(intent);
        }
        if (book == null) {
            return;
        }
        final BookModel current = myFBReaderApp.Model;
        if (!force && bookmark == null && current != null && current.Book.equals(book)) {
            return;
        }
        if (isOfficeFile(book.getPath())) {
            myFBReaderApp.runAction(ACTION_SHOW_WPS, book.getPath());
            return;
        }

        final BookModel model;
        try {
            model = BookModel.createModel(book);
        } catch (IOException e) {
            UIMessageUtil.showErrorMessage(this, "cannotOpenBook");
            return;
        }
        if (current != null) {
            myFBReaderApp.storePosition();
        }
        resolveReadingState(book);
        myFBReaderApp.openModel(model);

        final ReadPosition position = storedPosition();
        if (bookmark != null) {
            myFBReaderApp.BookTextView.gotoPosition(bookmark.ParagraphIndex, bookmark.ElementIndex, bookmark.CharIndex);
        } else if (position != null) {
            myFBReaderApp.BookTextView.gotoPosition(position.start_paragraphIndex, position.start_elementIndex, position.start_charIndex);
        } else {
            myFBReaderApp.BookTextView.gotoHome();
        }
        myFBReaderApp.storePosition();
        myMainView.repaint();
        myFBReaderApp.runAction(ACTION_SYNC_BOOKMARKS, true);
    }

    /**
     * Opens a chapter of the book read by chapters. A chapter that is not on the device goes to the
     * loading dialog, which downloads it when bought and shows the purchase panel otherwise.
     */
    public void openChapter(boolean storePosition, boolean isNext, ChapterInfo chapterInfo) {
        if (chapterInfo == null) {
            return;
        }
        if (storePosition) {
            myFBReaderApp.storePosition();
        }
        Book book = chapterInfo.fbReaderBookId > 0 ? myCollection.getBookById(chapterInfo.fbReaderBookId) : null;
        if (book == null && !TextUtils.isEmpty(chapterInfo.savePath)) {
            book = myCollection.getBookByFile(chapterInfo.savePath);
        }
        if (book != null) {
            final Intent intent = defaultIntent(this);
            FBReaderIntents.putBookExtra(intent, book);
            openBook(intent, null, true);
        } else {
            showLoadingDialog(chapterIntent(this, chapterInfo));
        }
    }

    /**
     * The app's purchase panel for the book (mNeedDownloadChapter is the chapter to read after it).
     */
    public void showBuyPanel() {
        final BookRackInfo rack = myFBReaderApp.mBookRackInfo;
        if (rack != null) {
            new PayOperatePresenter(this).pay(rack.bookId);
        }
    }

    public void updateBookmarks(boolean isNetBookmark) {
        final BookModel model = myFBReaderApp.Model;
        final BookRackInfo rack = myFBReaderApp.mBookRackInfo;
        if (model == null || rack == null || rack.bookId <= 0) {
            return;
        }
        if (myBookmarkPresenter == null) {
            myBookmarkPresenter = new BookmarkPresenter(myBookmarkView);
        }
        final List<ChapterInfo> chapters = myFBReaderApp.mTotalChapterInfos;
        if (rack.fileFormat == 1 && chapters != null && !chapters.isEmpty()) {
            myBookmarkPresenter.getBooks(myCollection, chapters, isNetBookmark);
        } else {
            myBookmarkView.setBooks(Collections.singletonList(model.Book), isNetBookmark);
        }
    }

    // Upload first what changed here (bookmarks of both kinds with a modify type), then, for a
    // network sync, take the server's bookmarks of the book.
    private final BookmarkContract.IView myBookmarkView = new BookmarkContract.IView() {
        @Override
        public void setBooks(List<Book> books, boolean isNetBookmark) {
            myBookmarkPresenter.getBookmarks(myCollection, books, -1, -1, isNetBookmark);
        }

        @Override
        public void setBookmarks(List<Bookmark> bookmarks, boolean isNetBookmark) {
            myBookmarkPresenter.syncBookmarks(myCollection, bookmarks, isNetBookmark);
        }

        @Override
        public void syncBookmarkFinish(boolean isNetBookmark) {
            final BookModel model = myFBReaderApp.Model;
            final BookRackInfo rack = myFBReaderApp.mBookRackInfo;
            if (!isNetBookmark || model == null || rack == null || rack.bookId <= 0) {
                return;
            }
            final List<ChapterInfo> chapters = myFBReaderApp.mTotalChapterInfos;
            if (rack.fileFormat == 1 && chapters != null && !chapters.isEmpty()) {
                myBookmarkPresenter.getBookmarks(myCollection, chapters);
            } else {
                myBookmarkPresenter.getBookmarks(myCollection, model.Book, rack.bookId);
            }
        }
    };

    private static boolean isOfficeFile(String path) {
        final String name = path.toLowerCase();
        return name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".xls") || name.endsWith(".xlsx")
                || name.endsWith(".ppt") || name.endsWith(".pptx") || name.endsWith(".pdf") || name.endsWith(".wps");
    }

    // ---- the app's reading state of the opened book: its rack row and, for a book read by
    // chapters, the chapter list

    private static <T> T first(List<T> rows) {
        return rows != null && !rows.isEmpty() ? rows.get(0) : null;
    }

    private static BookRackInfo rackRow(long bookId, long userId) {
        return first(RApplication.getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class)
                .whereEquals("bookId", bookId).whereAppendAnd().whereEquals("userId", userId)));
    }

    private void resolveReadingState(Book book) {
        final String path = book.getPath();
        ChapterInfo chapter = first(RApplication.getLiteOrm().query(
                new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("savePath", path)));
        if (chapter == null) {
            chapter = first(RApplication.getLiteOrm().query(
                    new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("fbReaderBookId", book.getId())));
        }
        BookRackInfo rack = chapter != null ? rackRow(chapter.bookId, chapter.userId) : null;
        if (rack == null) {
            rack = first(RApplication.getLiteOrm().query(
                    new QueryBuilder<BookRackInfo>(BookRackInfo.class).whereEquals("savePath", path)));
        }
        final BookInfo bookInfo = BookModel.mCurrentBookInfo;
        if (rack == null && bookInfo != null) {
            if (bookInfo.bookId > 0) {
                rack = rackRow(bookInfo.bookId, bookInfo.userId);
            }
            if (rack == null && bookInfo.savePath != null && new File(bookInfo.savePath).getAbsolutePath().equals(path)) {
                rack = ObjectUitls.bookInfo2BookRackInfo(bookInfo);
            }
        }

        final ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        if (rack != null && rack.fileFormat == 1 && rack.bookId > 0) {
            final List<ChapterInfo> rows = RApplication.getLiteOrm().query(new QueryBuilder<ChapterInfo>(ChapterInfo.class)
                    .whereEquals("bookId", rack.bookId).whereAppendAnd().whereEquals("userId", rack.userId));
            if (rows != null) {
                chapters.addAll(rows);
            }
            Collections.sort(chapters, new Comparator<ChapterInfo>() {
                @Override
                public int compare(ChapterInfo c0, ChapterInfo c1) {
                    return c0.chapterSerialNumber < c1.chapterSerialNumber ? -1
                            : (c0.chapterSerialNumber == c1.chapterSerialNumber ? 0 : 1);
                }
            });
        }
        if (chapter != null && !chapters.contains(chapter)) {
            chapters.add(chapter);
        }
        final int index = chapter != null ? chapters.indexOf(chapter) : -1;
        // readable in a row: up to the last bought chapter, the trial chapters and the open one
        int validate = index + 1;
        for (int i = 0; i < chapters.size(); ++i) {
            if (chapters.get(i).isPay == 1) {
                validate = Math.max(validate, i + 1);
            }
        }
        if (rack != null) {
            validate = Math.max(validate, Math.min(chapters.size(), rack.tryReadSerialNumber));
        }

        myFBReaderApp.mBookRackInfo = rack;
        myFBReaderApp.mCurrentChapterInfo = index >= 0 ? chapters.get(index) : null;
        myFBReaderApp.mTotalChapterInfos = chapters;
        myFBReaderApp.mTotalChapterCount = chapters.size();
        myFBReaderApp.mCurentChapterIndex = Math.max(index, 0);
        myFBReaderApp.mValidateChapterTotalCount = validate;
    }

    private ReadPosition storedPosition() {
        final BookRackInfo rack = myFBReaderApp.mBookRackInfo;
        final ChapterInfo chapter = myFBReaderApp.mCurrentChapterInfo;
        if (rack == null || TextUtils.isEmpty(rack.readPosition)) {
            return null;
        }
        if (rack.fileFormat == 1 && chapter != null && rack.lastReadChapterId != chapter.chapterId) {
            return null;
        }
        try {
            return new Gson().fromJson(rack.readPosition, ReadPosition.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- text selection: the app's WordSelectionPopup shows the end of the selected text

    private final ActionMode.Callback mySelectionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            showSelectionPopup();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mySelectionPopup.hide_();
            myFBReaderApp.clearActivePopup(mySelectionPopup);
        }
    };

    private void showSelectionPopup() {
        final TextView text = myMainView.getTextWidget();
        final Layout layout = text.getLayout();
        final int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
        final int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
        if (myFBReaderApp.Model == null || layout == null || start < 0 || end <= start) {
            return;
        }
        final String selected = text.getText().subSequence(start, end).toString();
        mySelectionPopup.setTextSnippet(new TextSnippet() {
            @Override
            public String getText() {
                return selected;
            }
        });
        myFBReaderApp.showPopup(WordSelectionPopup.ID);
        final int top = myMainView.getTop() + text.getTop() + text.getTotalPaddingTop()
                - myMainView.getScrollWidget().getScrollY();
        mySelectionPopup.move(top + layout.getLineTop(layout.getLineForOffset(start)),
                top + layout.getLineBottom(layout.getLineForOffset(end)));
    }
}
