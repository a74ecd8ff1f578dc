// Stand-in for the FBReader engine: an RGB colour.
package org.geometerplus.zlibrary.core.util;

import java.io.Serializable;

public final class ZLColor implements Serializable {
    public final int Red;
    public final int Green;
    public final int Blue;

    public ZLColor(int r, int g, int b) {
        Red = r & 0xFF;
        Green = g & 0xFF;
        Blue = b & 0xFF;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ZLColor)) {
            return false;
        }
        final ZLColor c = (ZLColor) o;
        return c.Red == Red && c.Green == Green && c.Blue == Blue;
    }

    @Override
    public int hashCode() {
        return (Red << 16) | (Green << 8) | Blue;
    }
}
