/*
 * Makes SQLiteOpenHelper copy a database file shipped in the APK's assets into the app's database
 * path on the first readable or writable request; after that the normal helper opens it. The copy
 * is written to a temporary file and then renamed into place. Both getters are synchronized, so
 * two threads cannot copy at once. The schema callbacks are empty because the shipped file already
 * holds the tables and data.
 */
package com.alvavex.readerlib.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 随应用打包在 assets 中的只读数据库：第一次使用时复制到应用的数据库目录再打开。
 * 在 assets/databases/&lt;name&gt; 或 assets/&lt;name&gt; 中查找。
 */
public class SQLiteAssetHelper extends SQLiteOpenHelper {

    private static final String ASSET_DB_FOLDER = "databases";

    private final Context mContext;
    private final String mName;

    public SQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Keeping the application context means the helper does not hold an Activity for its whole
        // lifetime. The fallback covers a context whose getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mName = name;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // The copy must happen before super opens the path. Otherwise SQLiteOpenHelper would
        // create an empty database there, the file would then exist, and the asset would never be
        // copied.
        copyDatabaseIfNeeded();
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        copyDatabaseIfNeeded();
        return super.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表与数据来自 assets 中的数据库
    }

    /**
     * A version mismatch only updates the stored version. An existing copy is never replaced by a
     * newer asset, because copying happens only when the file is missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void copyDatabaseIfNeeded() {
        File dbFile = mContext.getDatabasePath(mName);
        if (dbFile.exists()) {
            return;
        }
        File parent = dbFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Writing to a side file means a failure partway through leaves no partial database at the
        // real path, which would otherwise pass the exists check next time.
        File tmp = new File(dbFile.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openAsset();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            // Setting out to null stops the finally block from closing the stream a second time
            // after a successful close.
            out = null;
            // renameTo returns false instead of throwing. Throwing here routes that case into the
            // same cleanup as a read failure.
            if (!tmp.renameTo(dbFile)) {
                throw new IOException("rename failed: " + tmp);
            }
        } catch (IOException e) {
            // The partial temp file is removed, and the failure surfaces from the getter as an
            // unchecked exception, so the caller gets no database.
            tmp.delete();
            throw new IllegalStateException("Unable to copy asset database " + mName, e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private InputStream openAsset() throws IOException {
        try {
            // The databases subfolder is tried first. Only a missing file there falls back to the
            // assets root; other I/O errors propagate.
            return mContext.getAssets().open(ASSET_DB_FOLDER + "/" + mName);
        } catch (FileNotFoundException e) {
            return mContext.getAssets().open(mName);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
