// Stand-in for the FBReader engine: the reader application. It holds the opened book model, the
// text view, the options and the app's reading state (rack row and chapters), keeps the page
// bookmarks of the opened book, and writes the reading position back to the app's rack row.
package org.geometerplus.fbreader.fbreader;

import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.ReadPosition;
import com.google.gson.Gson;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.options.CancelMenuHelper;
import org.geometerplus.fbreader.fbreader.options.MiscOptions;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public final class FBReaderApp extends ZLApplication {
    public volatile BookRackInfo mBookRackInfo;
    public volatile ChapterInfo mCurrentChapterInfo;
    public volatile List<ChapterInfo> mTotalChapterInfos;
    public volatile int mTotalChapterCount;
    public volatile int mCurentChapterIndex;
    public volatile int mValidateChapterTotalCount;

    public volatile BookModel Model;
    public final FBView BookTextView;
    public final ViewOptions ViewOptions = new ViewOptions();
    public final MiscOptions MiscOptions = new MiscOptions();

    private final BookCollectionShadow myCollection;
    private final List<Bookmark> myInvisibleBookmarks = new ArrayList<Bookmark>();
    private ZLAndroidWidget myWidget;

    public FBReaderApp(BookCollectionShadow collection) {
        myCollection = collection;
        BookTextView = new FBView(this);
    }

    public ZLTextView getTextView() {
        return BookTextView;
    }

    public ZLAndroidWidget getViewWidget() {
        return myWidget;
    }

    public void setViewWidget(ZLAndroidWidget widget) {
        myWidget = widget;
        BookTextView.attachWidget(widget);
    }

    public void openModel(BookModel model) {
        Model = model;
        BookTextView.showParagraphs(model.getParagraphs());
        reloadBookmarks();
        showBookTextView();
    }

    /**
     * FBReader makes the book text view the current view here; this stub only resets and repaints
     * the widget.
     */
    public void showBookTextView() {
        if (myWidget != null) {
            myWidget.reset();
            myWidget.repaint();
        }
    }

    public void onBookUpdated(Book book) {
        final BookModel model = Model;
        if (model != null && model.Book.equals(book)) {
            showBookTextView();
        }
    }

    public TOCTree getCurrentTOCElement() {
        final BookModel model = Model;
        if (model == null) {
            return null;
        }
        // FBReader also moves to the next paragraph when the start cursor sits at the end of a
        // paragraph, and it stops at the first entry past that paragraph; this stub has neither
        // step and returns the last entry at or before the start paragraph.
        final int paragraph = BookTextView.getStartCursor().getParagraphIndex();
        TOCTree current = null;
        for (TOCTree tree : model.TOCTree) {
            final TOCTree.Reference reference = tree.getReference();
            if (reference != null && reference.ParagraphIndex <= paragraph) {
                current = tree;
            }
        }
        return current;
    }

    /**
     * Writes the page shown (start and end) into the rack row of the book, with the chapter for a
     * book read by chapters. Books without a stored rack row keep no position.
     */
    public void storePosition() {
        final BookRackInfo rack = mBookRackInfo;
        if (Model == null || rack == null || rack.id <= 0) {
            return;
        }
        final ZLTextPosition start = BookTextView.getStartCursor();
        final ZLTextPosition end = BookTextView.endPosition();
        final String readPosition = new Gson().toJson(new ReadPosition(
                start.getParagraphIndex(), start.getElementIndex(), start.getCharIndex(),
                end.getParagraphIndex(), end.getElementIndex(), end.getCharIndex()));
        final long now = System.currentTimeMillis();
        final ChapterInfo chapter = mCurrentChapterInfo;

        final List<BookRackInfo> rows = RApplication.getLiteOrm().query(
                new QueryBuilder<BookRackInfo>(BookRackInfo.class).whereEquals("id", rack.id));
        final List<BookRackInfo> targets = new ArrayList<BookRackInfo>();
        targets.add(rack);
        if (rows != null && !rows.isEmpty()) {
            targets.add(rows.get(0));
        }
        for (BookRackInfo info : targets) {
            info.readPosition = readPosition;
            info.lastReadTime = now;
            if (rack.fileFormat == 1 && chapter != null) {
                info.lastReadChapterId = chapter.chapterId;
                info.lastReadChapterSerialNumber = chapter.chapterSerialNumber;
            }
        }
        if (targets.size() > 1) {
            RApplication.getLiteOrm().update(targets.get(1));
        }
    }

    public Bookmark createBookmark(int visible) {
        final BookModel model = Model;
        if (model == null) {
            return null;
        }
        final ZLTextPosition start = BookTextView.getStartCursor();
        final ZLTextPosition end = BookTextView.endPosition();
        final BookRackInfo rack = mBookRackInfo;
        final ChapterInfo chapter = mCurrentChapterInfo;
        return new Bookmark(0L, null, null, model.Book.getId(), model.Book.getTitle(),
                BookTextView.textFrom(start, 60), null, System.currentTimeMillis(), 0L, 0L, null,
                start.getParagraphIndex(), start.getElementIndex(), start.getCharIndex(),
                end.getParagraphIndex(), end.getElementIndex(), end.getCharIndex(),
                visible, 0, 0L, rack != null ? rack.bookId : 0L,
                rack != null && rack.fileFormat == 1 && chapter != null ? chapter.chapterId : 0L, 1);
    }

    public void reloadBookmarks() {
        final BookModel model = Model;
        final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        if (model != null) {
            BookmarkQuery query = new BookmarkQuery(model.Book, 0, 50, 0, 0);
            while (true) {
                final List<Bookmark> page = myCollection.bookmarks(query);
                if (page.isEmpty()) {
                    break;
                }
                bookmarks.addAll(page);
                query = query.next();
            }
        }
        synchronized (myInvisibleBookmarks) {
            myInvisibleBookmarks.clear();
            myInvisibleBookmarks.addAll(bookmarks);
        }
        if (myWidget != null) {
            myWidget.repaint();
        }
    }

    private List<Bookmark> invisibleBookmarksOnPage() {
        final List<Bookmark> onPage = new ArrayList<Bookmark>();
        synchronized (myInvisibleBookmarks) {
            for (Bookmark bookmark : myInvisibleBookmarks) {
                if (BookTextView.isOnPage(bookmark)) {
                    onPage.add(bookmark);
                }
            }
        }
        return onPage;
    }

    public boolean isInvisibleBookmark() {
        return Model != null && !invisibleBookmarksOnPage().isEmpty();
    }

    public void addInvisibleBookmark() {
        if (Model == null || isInvisibleBookmark()) {
            return;
        }
        myCollection.saveBookmark(createBookmark(0));
        reloadBookmarks();
    }

    public void deleteInvisibleBookmark() {
        for (Bookmark bookmark : invisibleBookmarksOnPage()) {
            // a bookmark the server knows waits for the next sync to be deleted there
            if (bookmark.getServerBookmarkId() > 0) {
                bookmark.setModifyType(2);
                myCollection.saveBookmark(bookmark);
            } else {
                myCollection.deleteBookmark(bookmark);
            }
        }
        reloadBookmarks();
    }

    public void runCancelAction(CancelMenuHelper.ActionType type, Bookmark bookmark) {
        if (type == CancelMenuHelper.ActionType.close) {
            storePosition();
            runAction("close");
        }
    }
}
