package com.alvavex.readerlib.application;

import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The Application that Robolectric runs: a device always sets nativeLibraryDir, Robolectric does
 * not, and Fresco's SoLoader needs it. Each test starts as a new process would: FileProvider's
 * static cache of roots would otherwise keep the storage folders of the test before.
 */
public class TestRApplication extends RApplication {
    @Override
    public void onCreate() {
        File dir = new File(getFilesDir(), "lib");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map) cache.get(null)).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
