// Stand-in for the FBReader engine: a place in the text, as paragraph, element and character. In this
// stand-in the element index is the character offset within the paragraph and the character index is
// added to it.
package org.geometerplus.zlibrary.text.view;

public class ZLTextPosition {
    private final int myParagraphIndex;
    private final int myElementIndex;
    private final int myCharIndex;

    public ZLTextPosition(int paragraphIndex, int elementIndex, int charIndex) {
        myParagraphIndex = paragraphIndex;
        myElementIndex = elementIndex;
        myCharIndex = charIndex;
    }

    public int getParagraphIndex() {
        return myParagraphIndex;
    }

    public int getElementIndex() {
        return myElementIndex;
    }

    public int getCharIndex() {
        return myCharIndex;
    }
}
