// Stand-in for the FBReader engine: the listener of the book collection.
package org.geometerplus.fbreader.book;

public interface IBookCollection {
    enum Status {
        Succeeded
    }

    interface Listener {
        void onBookEvent(BookEvent event, Object book);

        void onBuildEvent(Status status);
    }
}
