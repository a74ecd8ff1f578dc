/*
 * File helpers for existence checks, recursive delete and copy, UTF-8 read and write, and a
 * charset guess that inspects at most the first 64 KB of a file. Most failures come back as false
 * or a default value after the stack trace is printed; readText instead propagates IOException.
 * Streams are closed in finally blocks through closeQuietly, which discards errors from close().
 */
package com.alvavex.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.Locale;

public class FileUtils {

    private static final String UTF_8 = "UTF-8";
    private static final String GBK = "GBK";
    /**
     * 判断编码时最多读取的字节数
     */
    private static final int CHARSET_SAMPLE_SIZE = 64 * 1024;

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // Only regular files: a directory, a missing path or a null File gives false.
        return file != null && file.isFile() && file.delete();
    }

    /**
     * 删除目录及其中所有内容
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        if (dir.isDirectory()) {
            // Children go first because File.delete() fails on a non-empty directory; their
            // results are ignored, so the return value only reports whether dir itself was
            // removed.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }

    /**
     * 把srcPath目录中的所有内容复制到destPath目录下
     */
    public static boolean copyDir(String srcPath, String destPath) {
        File src = new File(srcPath);
        if (!src.isDirectory()) {
            return false;
        }
        File dest = new File(destPath);
        // An existing dest is merged into, and files with the same name in it are overwritten.
        if (!dest.exists() && !dest.mkdirs()) {
            return false;
        }
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        boolean success = true;
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                // &= doesn't short-circuit, so every child is still tried after a failure and the
                // result is false if any copy failed.
                success &= copyDir(child.getPath(), target.getPath());
            } else {
                success &= copyFile(child, target);
            }
        }
        return success;
    }

    private static boolean copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on every path; if a constructor throws, the stream not yet
            // opened is null, which closeQuietly skips.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 把流的全部内容按UTF-8读成字符串，读完后关闭流
     */
    public static String readText(InputStream in) throws IOException {
        try {
            // The stream is closed in finally even when reading fails.
            return new String(readBytes(in), UTF_8);
        } finally {
            in.close();
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * 按UTF-8把字符串写入文件，append为false时覆盖原内容；父目录不存在时创建
     */
    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        if (filePath == null || content == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), UTF_8);
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * 判断文本文件的编码：有BOM时按BOM；否则内容是合法的UTF-8时为UTF-8，不是时按GBK
     */
    public static String getCharset(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return UTF_8;
        }
        byte[] head;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Each read asks for no more than what is left of the sample, e.g. after 61440 bytes
            // at most 4096 more, so head never exceeds 64 KB.
            while (bos.size() < CHARSET_SAMPLE_SIZE && (len = in.read(buffer, 0, Math.min(buffer.length, CHARSET_SAMPLE_SIZE - bos.size()))) != -1) {
                bos.write(buffer, 0, len);
            }
            head = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return UTF_8;
        } finally {
            closeQuietly(in);
        }
        // BOMs are checked in this order: EF BB BF for UTF-8, then FF FE and FE FF for the two
        // UTF-16 byte orders.
        if (head.length >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
            return UTF_8;
        }
        if (head.length >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) {
            return "UTF-16LE";
        }
        if (head.length >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) {
            return "UTF-16BE";
        }
        // A head shorter than the sample means the whole file was read; a file of exactly 64 KB or
        // more counts as cut off.
        boolean endOfInput = head.length < CHARSET_SAMPLE_SIZE;
        // Plain ASCII is valid UTF-8 and gives UTF-8; any content that fails strict decoding,
        // whatever its real encoding, is reported as GBK.
        return isUtf8(head, endOfInput) ? UTF_8 : GBK;
    }

    private static boolean isUtf8(byte[] bytes, boolean endOfInput) {
        // REPORT makes malformed bytes return an error result instead of being replaced, which is
        // what the check relies on.
        CharsetDecoder decoder = Charset.forName(UTF_8).newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        ByteBuffer in = ByteBuffer.wrap(bytes);
        // UTF-8 yields at most one char per byte, so one more than the byte count can't overflow
        // and the result is either underflow or an error.
        CharBuffer out = CharBuffer.allocate(bytes.length + 1);
        // 只读了文件开头时，末尾被截断的多字节字符不算错误
        CoderResult result = decoder.decode(in, out, endOfInput);
        if (result.isError()) {
            return false;
        }
        if (endOfInput) {
            try {
                // With the whole file read, flush completes decoding; a state error from the
                // decoder is treated as not UTF-8.
                return !decoder.flush(out).isError();
            } catch (IllegalStateException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 文件大小的显示文字，如1.5KB、2.3MB
     */
    public static String getFileLength(long length) {
        return StringUtils.formatFileSize(length);
    }

    /**
     * 去掉扩展名的文件名
     */
    public static String getFileName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole: "a.b.txt" gives "a.b", ".nomedia" stays
        // ".nomedia".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 大写的扩展名，如TXT；没有扩展名时返回空字符串
     */
    public static String getFileFormat(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // "book.txt" gives "TXT", "book." gives "", and ".nomedia" gives "NOMEDIA" since a leading
        // dot counts here; Locale.US keeps upper-casing the same under any device language.
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toUpperCase(Locale.US) : "";
    }

    public static File getSDCardFolder() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 读取assets中的文件内容，读取失败时返回空字符串
     */
    public static String getJson(Context context, String fileName) {
        try {
            // readText closes the asset stream; a missing asset also ends up as the empty string.
            return readText(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 把图片保存到系统相册
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        String title = "IMG_" + System.currentTimeMillis();
        try {
            // insertImage returns null when the insert fails; the timestamp string serves as both
            // title and description.
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title);
            return uri != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
