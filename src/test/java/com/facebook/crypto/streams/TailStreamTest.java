/*
 * Tests two stream helpers from the same package. TailInputStream wraps a stream and holds back a
 * fixed number of trailing bytes. Reads return only the body, and getTail() returns the held-back
 * bytes after end of stream, or throws IOException when the stream was shorter than the tail.
 * FixedSizeByteArrayOutputStream accepts any writes, but getBytes() answers only when exactly its
 * declared size has been written.
 */
package com.facebook.crypto.streams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The tail stream keeps a stream's last bytes; the exact-size buffer refuses any other fill. */
public class TailStreamTest {

    /**
     * Fills n bytes with i*7+1 cut to a byte; since 7 is odd, the first 256 values are all
     * distinct, so a tail taken from the wrong offset cannot match by chance.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 7 + 1);
        return b;
    }

    @Test
    public void tailIsKeptAndBodyPassedOn() throws IOException {
        byte[] all = bytes(100);
        // Small reads force the tail to shift; the body comes out whole and the tail is the last 16 bytes.
        for (int chunk : new int[]{1, 5, 16, 64}) {
            TailInputStream in = new TailInputStream(new ByteArrayInputStream(all), 16);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[chunk];
            int n;
            while ((n = in.read(buf, 0, chunk)) != -1) body.write(buf, 0, n);
            // With a 16-byte tail on 100 bytes, the body is the first 84 bytes for every chunk
            // size.
            assertArrayEquals(java.util.Arrays.copyOf(all, 84), body.toByteArray());
            assertArrayEquals(java.util.Arrays.copyOfRange(all, 84, 100), in.getTail());
        }
    }

    @Test
    public void tooShortStreamIsRefused() throws IOException {
        TailInputStream in = new TailInputStream(new ByteArrayInputStream(bytes(10)), 16);
        assertEquals(-1, in.read());
        try {
            in.getTail();
            fail("a stream shorter than its tail has no tail");
        } catch (IOException expected) {
        }
    }

    @Test
    public void exactBufferOnlyWhenFilled() throws IOException {
        FixedSizeByteArrayOutputStream out = new FixedSizeByteArrayOutputStream(4);
        out.write(bytes(3));
        try {
            out.getBytes();
            fail("a partly filled buffer is refused");
        } catch (IOException expected) {
        }
        out.write(9);
        assertEquals(4, out.getBytes().length);
        out.write(1);
        try {
            out.getBytes();
            fail("an overfilled buffer is refused");
        } catch (IOException expected) {
        }
    }
}
