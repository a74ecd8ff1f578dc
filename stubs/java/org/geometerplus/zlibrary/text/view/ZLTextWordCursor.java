// Stand-in for the FBReader engine: a fixed copy of a reading position.
package org.geometerplus.zlibrary.text.view;

public class ZLTextWordCursor extends ZLTextPosition {
    ZLTextWordCursor(int paragraphIndex, int elementIndex, int charIndex) {
        super(paragraphIndex, elementIndex, charIndex);
    }

    public ZLTextWordCursor(ZLTextPosition position) {
        super(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
    }
}
