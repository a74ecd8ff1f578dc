/*
 * Checks FileDecrypt.decryptFile against a temporary folder. A 10000-byte file, XORed byte by byte
 * with 'R', must come back as the original bytes at a path whose folders do not exist yet, with a
 * .nomedia file beside it. A missing source file makes it return false.
 */
package com.alvavex.readerlib.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileDecryptTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decryptsAChapterLongerThanOneBufferIntoANewFolder() throws Exception {
        byte[] plain = new byte[10000];
        for (int i = 0; i < plain.length; i++) {
            // The plain bytes repeat the 13 UTF-8 bytes of the heading (four three-byte characters
            // and a space), with the index wrapping through i % 13.
            plain[i] = (byte) ("第一章 春".getBytes("UTF-8")[i % 13]);
        }
        byte[] encoded = plain.clone();
        for (int i = 0; i < encoded.length; i++) {
            // Every byte is XORed with 'R', so the test expects decryption to apply the same XOR.
            encoded[i] ^= 'R';
        }
        File in = folder.newFile("chapter.txt");
        FileOutputStream out = new FileOutputStream(in);
        out.write(encoded);
        out.close();
        // The books/1 folders do not exist, so decryptFile has to create the parent folders before
        // writing.
        File decoded = new File(folder.getRoot(), "books/1/chapter.txt");

        assertTrue(FileDecrypt.decryptFile(in, decoded));
        assertArrayEquals(plain, Files.readAllBytes(decoded.toPath()));
        assertTrue(new File(decoded.getParentFile(), ".nomedia").exists());
    }

    @Test
    public void missingSourceFails() {
        assertFalse(FileDecrypt.decryptFile(new File(folder.getRoot(), "none"), new File(folder.getRoot(), "out/x")));
    }
}
