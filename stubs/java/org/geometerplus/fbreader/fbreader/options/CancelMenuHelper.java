// Stand-in for the FBReader engine: the kinds of cancel action (closing the reader).
package org.geometerplus.fbreader.fbreader.options;

public class CancelMenuHelper {
    public enum ActionType {
        close
    }
}
