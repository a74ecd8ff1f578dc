// Stand-in for the FBReader engine: one page of the bookmarks of a book. Visible is the bookmark
// kind (0 page bookmarks, 1 notes, below 0 both). ModifyType 0 asks for every bookmark not waiting
// for deletion, a positive value for exactly that modify type, below 0 for every bookmark that
// waits for a sync (modify type other than 0).
package org.geometerplus.fbreader.book;

public final class BookmarkQuery {
    public final Book Book;
    public final int Visible;
    public final int Limit;
    public final int Page;
    public final int ModifyType;

    public BookmarkQuery(Book book, int visible, int limit, int page, int modifyType) {
        this.Book = book;
        Visible = visible;
        Limit = limit;
        Page = page;
        ModifyType = modifyType;
    }

    public BookmarkQuery next() {
        return new BookmarkQuery(Book, Visible, Limit, Page + 1, ModifyType);
    }
}
