// Stand-in for the FBReader engine: what changed in the book collection.
package org.geometerplus.fbreader.book;

public enum BookEvent {
    BookmarksUpdated,
    InvisibleBookmarksUpdated
}
