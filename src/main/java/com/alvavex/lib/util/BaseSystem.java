/*
 * Builds app folder paths under the app's files directory, creating each folder on the way;
 * UIUtils.init() must have run, since every path starts from UIUtils.getContext().
 */
package com.alvavex.lib.util;

import android.content.Context;

import java.io.File;

/**
 * 应用的目录：项目目录在应用的外部文件目录下（没有外部存储时用内部文件目录），
 * 书籍、字体、下载目录在项目目录下。取路径时目录不存在则创建。
 */
public class BaseSystem {

    private static final String BOOK_FOLDER = "book";
    private static final String FONT_FOLDER = "font";
    private static final String DOWNLOAD_FOLDER = "download";

    public static String getProjectFolderPath() {
        Context context = UIUtils.getContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage isn't available, hence the
        // fallback to internal storage.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            // The mkdirs result is ignored, so a path is returned even if creating the folder
            // failed.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getBookPath() {
        return getSubFolder(BOOK_FOLDER);
    }

    public static String getFontFolderPath() {
        return getSubFolder(FONT_FOLDER);
    }

    public static String getDownloadPath() {
        return getSubFolder(DOWNLOAD_FOLDER);
    }

    private static String getSubFolder(String name) {
        File dir = new File(getProjectFolderPath(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
