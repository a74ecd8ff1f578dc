// Stand-in for the FBReader engine: a boolean option.
package org.geometerplus.zlibrary.core.options;

/**
 * Held in memory only, unlike FBReader, which saves options in its configuration.
 */
public final class ZLBooleanOption extends ZLOption {
    private final boolean myDefaultValue;

    public ZLBooleanOption(String group, String name, boolean defaultValue) {
        super(group, name);
        myDefaultValue = defaultValue;
    }

    public boolean getValue() {
        final Object value = getStoredValue();
        return value instanceof Boolean ? (Boolean) value : myDefaultValue;
    }

    public void setValue(boolean value) {
        setStoredValue(value);
    }
}
