/*
 * Holds one theme option: an image resource, a ZLColor and a name matched against the selected
 * theme; toString renders the fields as JSON through Gson.
 */
package org.geometerplus.android.fbreader;

import com.google.gson.Gson;

import java.io.Serializable;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ThemeInfo implements Serializable {
    public int resId;
    public ZLColor color;
    public String backageName;

    public ThemeInfo(int resId, ZLColor color, String backageName) {
        this.resId = resId;
        this.color = color;
        this.backageName = backageName;

    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
