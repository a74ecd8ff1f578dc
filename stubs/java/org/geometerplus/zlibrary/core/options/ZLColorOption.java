// Stand-in for the FBReader engine: a colour option.
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Held in memory only, unlike FBReader, which saves options in its configuration.
 */
public final class ZLColorOption extends ZLOption {
    private final ZLColor myDefaultValue;

    public ZLColorOption(String group, String name, ZLColor defaultValue) {
        super(group, name);
        myDefaultValue = defaultValue;
    }

    public ZLColor getValue() {
        final Object value = getStoredValue();
        return value instanceof ZLColor ? (ZLColor) value : myDefaultValue;
    }

    public void setValue(ZLColor value) {
        setStoredValue(value);
    }
}
