// Stand-in for the FBReader engine: the type of a text style.
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextStyle {
}
