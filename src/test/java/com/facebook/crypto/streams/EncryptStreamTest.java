/*
 * Tests NativeGCMCipherOutputStream with a cipher subclass that records the length of each update
 * call, can be made to fail encryptFinal, and notes destroy. The first test checks how writes are
 * split into chunks, that repeated closes add a single tag, that close shuts both target and
 * cipher, and that standard AES/GCM decryption of the output gives back the plain text. The second
 * checks that bad arguments are refused, and that a failed finish still closes everything and
 * writes no tag.
 */
package com.facebook.crypto.streams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.facebook.crypto.cipher.NativeGCMCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** NativeGCMCipherOutputStream encrypts each write in chunks through the cipher and ends the output with the tag on close. */
public class EncryptStreamTest {
    /**
     * A 16-byte key and a 12-byte IV, reused below so the platform AES/GCM cipher can decrypt what
     * the stream wrote.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    private static final byte[] IV = "nonce-12byte".getBytes();

    /** Notes the size of each chunk handed to the cipher; can be made to fail when finishing. */
    private static class Watched extends NativeGCMCipher {
        final List<Integer> chunks = new ArrayList<>();
        boolean failFinal;
        boolean destroyed;

        Watched() throws GeneralSecurityException {
            super(KEY, IV);
        }

        @Override
        public int update(byte[] data, int offset, int len, byte[] out, int outOffset) throws IOException {
            // Records len before delegating, so chunks lists the size of each update call in
            // order.
            chunks.add(len);
            return super.update(data, offset, len, out, outOffset);
        }

        @Override
        public void encryptFinal(byte[] tag, int tagLen) throws IOException {
            if (failFinal) throw new IOException("finish failed");
            super.encryptFinal(tag, tagLen);
        }

        @Override
        public void destroy() {
            destroyed = true;
            super.destroy();
        }
    }

    /**
     * close only records the call and keeps the bytes, so size and contents can still be checked
     * after closing.
     */
    private static class Target extends ByteArrayOutputStream {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    @Test
    public void writesAreEncryptedInChunksAndDecryptBack() throws Exception {
        byte[] plain = new byte[601];
        // A varying byte pattern, so that a decryption that mixed up data would not pass the final
        // comparison.
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 31);
        Watched cipher = new Watched();
        Target target = new Target();
        // A 116-byte buffer less 16 bytes of tag leaves 100 per chunk: 250 splits as 100, 100, 50;
        // 350 as 100, 100, 100, 50; the single byte as 1.
        NativeGCMCipherOutputStream out = new NativeGCMCipherOutputStream(target, cipher, new byte[16 + 100], 16);
        out.write(plain, 0, 250);
        out.write(plain, 250, 350);
        out.write(plain[600]);
        assertEquals(Arrays.asList(100, 100, 50, 100, 100, 100, 50, 1), cipher.chunks);
        // GCM output is as long as its input, so all 601 bytes are written before close adds the
        // tag.
        assertEquals(601, target.size());
        out.close();
        // The second close must not write a second tag.
        out.close();
        assertTrue(target.closed && cipher.destroyed);
        assertEquals("the tag follows the data, once", 601 + 16, target.size());

        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag length matches the 16 bytes given to the stream as its tag size.
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, IV));
        assertArrayEquals(plain, gcm.doFinal(target.toByteArray()));
    }

    @Test
    public void badArgumentsAndFailedFinishing() throws Exception {
        try {
            // A buffer only as long as the tag leaves no room for data.
            new NativeGCMCipherOutputStream(new Target(), new Watched(), new byte[16], 16);
            fail("a buffer with no room beyond the overhead is refused");
        } catch (IllegalArgumentException expected) {
        }
        // A null buffer leaves the buffer size to the stream; the 300-byte write below shows
        // chunks of up to 256.
        NativeGCMCipherOutputStream out = new NativeGCMCipherOutputStream(new Target(), new Watched(), null, 16);
        try {
            // Offset 5 plus length 6 reaches byte 11 of a 10-byte array.
            out.write(new byte[10], 5, 6);
            fail("a range past the end of the buffer is refused");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }

        Watched cipher = new Watched();
        cipher.failFinal = true;
        Target target = new Target();
        out = new NativeGCMCipherOutputStream(target, cipher, null, 16);
        out.write(new byte[300]);
        // With the stream's own buffer, 300 bytes split as 256 then 44.
        assertEquals(Arrays.asList(256, 44), cipher.chunks);
        try {
            out.close();
            fail("a failed finish is reported");
        } catch (IOException expected) {
        }
        assertTrue("the target is closed all the same", target.closed && cipher.destroyed);
        // A second close after the failure does not throw again.
        out.close();
        assertEquals("no tag is written after the failure", 300, target.size());
    }
}
