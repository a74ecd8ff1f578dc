// Stand-in for the FBReader engine: a text option.
package org.geometerplus.zlibrary.core.options;

/**
 * Held in memory only, unlike FBReader's saved configuration.
 */
public final class ZLStringOption extends ZLOption {
    private final String myDefaultValue;

    public ZLStringOption(String group, String name, String defaultValue) {
        super(group, name);
        myDefaultValue = defaultValue;
    }

    public String getValue() {
        final Object value = getStoredValue();
        return value instanceof String ? (String) value : myDefaultValue;
    }

    public void setValue(String value) {
        setStoredValue(value);
    }
}
