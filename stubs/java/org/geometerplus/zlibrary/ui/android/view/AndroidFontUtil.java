// Stand-in for the FBReader engine: the font files the reader can use (the app's font folder) and
// the typefaces made from them.
package org.geometerplus.zlibrary.ui.android.view;

import android.graphics.Typeface;

import com.alvavex.lib.util.BaseSystem;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class AndroidFontUtil {
    private static Map<String, File[]> ourFontFileMap;
    private static final Map<String, Typeface> ourTypefaces = new HashMap<String, Typeface>();

    private AndroidFontUtil() {
    }

    public static synchronized Map<String, File[]> getFontFileMap(boolean forceReload) {
        if (ourFontFileMap == null || forceReload) {
            final Map<String, File[]> map = new TreeMap<String, File[]>();
            final File[] files = new File(BaseSystem.getFontFolderPath()).listFiles();
            if (files != null) {
                for (File file : files) {
                    final String name = file.getName();
                    final String lower = name.toLowerCase();
                    if (file.isFile() && (lower.endsWith(".ttf") || lower.endsWith(".otf") || lower.endsWith(".ttc"))) {
                        // Each file maps, by file name without extension, to a one-file array,
                        // unlike FBReader, which groups up to four style files (regular, bold,
                        // italic, bold italic) per family.
                        map.put(name.substring(0, name.lastIndexOf('.')), new File[]{file});
                    }
                }
            }
            ourFontFileMap = Collections.unmodifiableMap(map);
        }
        return ourFontFileMap;
    }

    public static synchronized void clearFontCache() {
        ourTypefaces.clear();
        ourFontFileMap = null;
    }

    static synchronized Typeface typeface(String family) {
        if (family == null || family.length() == 0) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = ourTypefaces.get(family);
        if (typeface == null) {
            final File[] files = getFontFileMap(false).get(family);
            if (files != null && files.length > 0 && files[0].exists()) {
                try {
                    typeface = Typeface.createFromFile(files[0]);
                } catch (RuntimeException e) {
                    typeface = null;
                }
            }
            if (typeface == null) {
                typeface = Typeface.create(family, Typeface.NORMAL);
            }
            ourTypefaces.put(family, typeface);
        }
        return typeface;
    }
}
