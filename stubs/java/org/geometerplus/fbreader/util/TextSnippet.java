// Stand-in for the FBReader engine: a piece of the book text (the current selection).
package org.geometerplus.fbreader.util;

public interface TextSnippet {
    String getText();
}
