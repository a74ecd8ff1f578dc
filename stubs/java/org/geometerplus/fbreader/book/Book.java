// Stand-in for the FBReader engine: a book of the collection, one per file.
package org.geometerplus.fbreader.book;

/**
 * Holds only id, path and title, unlike the engine's book, which also has authors and tags.
 */
public final class Book {
    private final long myId;
    private final String myPath;
    private final String myTitle;

    Book(long id, String path, String title) {
        myId = id;
        myPath = path;
        myTitle = title;
    }

    public long getId() {
        return myId;
    }

    public String getTitle() {
        return myTitle;
    }

    public String getPath() {
        return myPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Book && ((Book) o).myId == myId;
    }

    @Override
    public int hashCode() {
        return (int) (myId ^ (myId >>> 32));
    }
}
