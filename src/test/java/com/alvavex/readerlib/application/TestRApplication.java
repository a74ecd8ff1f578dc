package com.alvavex.readerlib.application;

import java.io.File;

/**
 * The Application that Robolectric runs: a device always sets nativeLibraryDir, Robolectric does
 * not, and Fresco's SoLoader needs it.
 */
public class TestRApplication extends RApplication {
    @Override
    public void onCreate() {
        File dir = new File(getFilesDir(), "lib");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}
