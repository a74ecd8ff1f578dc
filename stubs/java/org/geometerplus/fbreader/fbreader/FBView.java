// Stand-in for the FBReader engine: the book text view of the reader, with its wallpaper.
package org.geometerplus.fbreader.fbreader;

import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public final class FBView extends ZLTextView {
    private final FBReaderApp myReader;

    FBView(FBReaderApp reader) {
        myReader = reader;
    }

    /**
     * FBReader also gives null when the wallpaper file does not exist; this stub checks only for
     * an empty path.
     */
    public ZLFile getWallpaperFile() {
        final String path = myReader.ViewOptions.getColorProfile().WallpaperOption.getValue();
        return path == null || path.length() == 0 ? null : new ZLFile(path);
    }

    void attachWidget(ZLAndroidWidget widget) {
        attach(widget.getScrollWidget(), widget.getTextWidget());
    }

    void showParagraphs(List<String> paragraphs) {
        setParagraphs(paragraphs);
    }

    ZLTextPosition endPosition() {
        return getEndPosition();
    }

    boolean isOnPage(Bookmark bookmark) {
        return isOnPage(bookmark.ParagraphIndex, bookmark.ElementIndex, bookmark.CharIndex);
    }

    String textFrom(ZLTextPosition position, int maxLength) {
        return getTextFrom(position, maxLength);
    }
}
