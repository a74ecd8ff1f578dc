package com.alvavex.readerlib.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.ResponseBody;

/**
 * Helpers of DownloadModel.
 */
public class DownloadUtil {

    /**
     * Scheme, host and port of the url, ending in "/", e.g.
     * "http://host:8080/file/a.txt?k=1" gives "http://host:8080/".
     */
    public static String getBasUrl(String url) {
        int hostStart = url.indexOf("://");
        int slash = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return slash < 0 ? url + "/" : url.substring(0, slash + 1);
    }

    /**
     * Writes the body into the file from the info's read length on, the byte where the RANGE
     * request began, so a resumed download continues the part already on disk.
     */
    public static void writeResponseBodyToDisk(ResponseBody body, File file, DownloadInfo info) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long offset = info.getReadLength();
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(file, "rw");
            out.setLength(offset);
            out.seek(offset);
            in = body.byteStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            body.close();
        }
    }
}
