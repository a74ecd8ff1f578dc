// Stand-in for the FBReader engine: the table of contents; each entry has a title and the paragraph
// where it starts.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public class TOCTree extends ZLTree<TOCTree> {
    public static class Reference {
        public final int ParagraphIndex;

        Reference(int paragraphIndex) {
            ParagraphIndex = paragraphIndex;
        }
    }

    private String myText = "";
    private Reference myReference;

    TOCTree() {
        super();
    }

    TOCTree(TOCTree parent) {
        super(parent);
    }

    public String getText() {
        return myText;
    }

    void setText(String text) {
        myText = text != null ? text : "";
    }

    public Reference getReference() {
        return myReference;
    }

    void setReference(int paragraphIndex) {
        myReference = new Reference(paragraphIndex);
    }
}
