// Stand-in for the FBReader engine: the type of a bookmark highlighting on the page (this stand-in
// draws no highlightings).
package org.geometerplus.fbreader.fbreader;

public final class BookmarkHighlighting {
    private BookmarkHighlighting() {
    }
}
