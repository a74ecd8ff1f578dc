// Stand-in for the FBReader engine: base of the reader options. Every option with the same group and
// name shares one value, kept for the life of the process.
package org.geometerplus.zlibrary.core.options;

import java.util.HashMap;
import java.util.Map;

public abstract class ZLOption {
    private static final Map<String, Object> ourValues = new HashMap<String, Object>();

    private final String myKey;

    protected ZLOption(String group, String name) {
        myKey = group + ":" + name;
    }

    protected final Object getStoredValue() {
        synchronized (ourValues) {
            return ourValues.get(myKey);
        }
    }

    protected final void setStoredValue(Object value) {
        synchronized (ourValues) {
            ourValues.put(myKey, value);
        }
    }
}
