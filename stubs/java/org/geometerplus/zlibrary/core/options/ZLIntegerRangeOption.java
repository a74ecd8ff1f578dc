// Stand-in for the FBReader engine: an integer option kept within [MinValue, MaxValue].
package org.geometerplus.zlibrary.core.options;

/**
 * Held in memory only and clamped on set, unlike FBReader, which saves options in its
 * configuration.
 */
public final class ZLIntegerRangeOption extends ZLOption {
    public final int MinValue;
    public final int MaxValue;
    private final int myDefaultValue;

    public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
        super(group, name);
        MinValue = minValue;
        MaxValue = maxValue;
        myDefaultValue = clamp(defaultValue);
    }

    private int clamp(int value) {
        return Math.max(MinValue, Math.min(MaxValue, value));
    }

    public int getValue() {
        final Object value = getStoredValue();
        return value instanceof Integer ? (Integer) value : myDefaultValue;
    }

    public void setValue(int value) {
        setStoredValue(clamp(value));
    }
}
