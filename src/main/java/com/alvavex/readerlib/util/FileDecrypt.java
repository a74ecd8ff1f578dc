/*
 * Copies an encrypted file to a destination while undoing a single-byte XOR over every byte, and
 * marks the destination folder with an empty .nomedia file. The media scanner skips folders that
 * contain that file. decryptFile streams the input in 4096-byte blocks through decryptByte and
 * returns whether reading, writing and closing all succeeded.
 */
package com.alvavex.readerlib.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDecrypt {
    private static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
    private static final String TAG = FileDecrypt.class.getName();

    public static boolean decryptFile(File in, File out) {
        // Missing parent folders are created so the output stream can be opened.
        if (!out.getParentFile().exists()) {
            out.getParentFile().mkdirs();
        }
        File file = new File(out.getParentFile().getAbsolutePath() + File.separator + ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] readBytes = new byte[4096];
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(in);
            os = new FileOutputStream(out);
            byte[] temp = null;
            int read = 0;
            while ((read = is.read(readBytes)) != -1) {
                // The whole buffer is transformed in place, but only the first read bytes are
                // written. This keeps a short final block the same length as the input.
                temp = decryptByte(readBytes, ENCRYPT_KEY);
                os.write(temp, 0, read);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
                // a failed close counts as a failed decryption
                return false;
            }
        }
        return false;
    }

    /**
     * @param descptBytes 要解密的数据
     * @param key         秘钥
     */
    public static byte[] decryptByte(byte[] descptBytes, String key) {
        int i = 0;
        int j = 0;
        for (i = 0; i < descptBytes.length; i++) {
            // Every byte is XORed with the key's character at index 8, so the key needs at least
            // nine characters. Applying this twice restores the original bytes.
            descptBytes[i] ^= key.charAt(8);
            j++;
            j %= key.length();
        }
        return descptBytes;
    }
}
