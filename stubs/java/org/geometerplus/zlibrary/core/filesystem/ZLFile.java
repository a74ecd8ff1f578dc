// Stand-in for the FBReader engine: a file named by its path (the reader uses it for the wallpaper).
package org.geometerplus.zlibrary.core.filesystem;

public class ZLFile {
    private final String myPath;

    public ZLFile(String path) {
        myPath = path;
    }

    public String getPath() {
        return myPath;
    }
}
