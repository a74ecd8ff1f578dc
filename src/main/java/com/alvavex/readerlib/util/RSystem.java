/*
 * Builds storage paths by appending per-user and per-book folders, or a log file name, to base
 * folders provided by BaseSystem.
 */
package com.alvavex.readerlib.util;

import com.alvavex.lib.util.BaseSystem;

import java.io.File;

/**
 * 阅读模块的存储路径
 */
public class RSystem {

    private static final String USER_ACTION_LOG_NAME = "userActionLog.txt";

    /**
     * 某个用户某本书的存储目录：书籍目录/用户id/图书id
     */
    public static String getBookPath(long userId, long bookId) {
        // For example, user 7 and book 12 give "<book folder>/7/12". Only the path string is
        // built; nothing is created on disk.
        return BaseSystem.getBookPath() + File.separator + userId + File.separator + bookId;
    }

    /**
     * 用户行为日志文件
     */
    public static String getUserActionLogPath() {
        return BaseSystem.getProjectFolderPath() + File.separator + USER_ACTION_LOG_NAME;
    }
}
