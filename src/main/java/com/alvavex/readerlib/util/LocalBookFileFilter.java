/*
 * Accepts entries for a local-book picker: non-hidden directories when enabled, and files whose
 * extension maps to a known format and whose length is at least the minimum. getFileFormat can
 * also be used on its own to classify a file by its name.
 */
package com.alvavex.readerlib.util;

import com.alvavex.readerlib.bean.BookRackInfo.FileFormat;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * 本地书籍过滤：txt、epub、doc/docx、xls/xlsx、pdf、ppt/pptx，且不小于最小文件大小
 */
public class LocalBookFileFilter implements FileFilter {

    /** 文件最小大小，字节 */
    private final long mMinSize;
    /** 是否保留文件夹 */
    private final boolean mAcceptDirectory;

    public LocalBookFileFilter() {
        // The defaults accept directories and set no real size limit, since every file length is
        // at least 0.
        this(0L, true);
    }

    public LocalBookFileFilter(long minSize, boolean acceptDirectory) {
        mMinSize = minSize;
        mAcceptDirectory = acceptDirectory;
    }

    @Override
    public boolean accept(File file) {
        // Hidden entries are rejected before the directory check, so hidden folders are dropped
        // even when directories are kept.
        if (file == null || file.isHidden()) {
            return false;
        }
        if (file.isDirectory()) {
            return mAcceptDirectory;
        }
        return getFileFormat(file) != FileFormat.FILE_FORMAT_OTHER && file.length() >= mMinSize;
    }

    /**
     * 按后缀判断文件格式：1 txt，2 epub，3 doc/docx，4 xls/xlsx，5 pdf，6 ppt/pptx，0 其他
     */
    public static int getFileFormat(File file) {
        if (file == null) {
            return FileFormat.FILE_FORMAT_OTHER;
        }
        // Lowercasing with Locale.ENGLISH makes ".PDF" match ".pdf" regardless of the device
        // locale.
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        if (name.endsWith(".txt")) {
            return FileFormat.FILE_FORMAT_TXT;
        } else if (name.endsWith(".epub")) {
            return FileFormat.FILE_FORMAT_EPUB;
        } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
            return FileFormat.FILE_FORMAT_DOC;
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            return FileFormat.FILE_FORMAT_XLS;
        } else if (name.endsWith(".pdf")) {
            return FileFormat.FILE_FORMAT_PDF;
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            return FileFormat.FILE_FORMAT_PPT;
        }
        return FileFormat.FILE_FORMAT_OTHER;
    }
}
