package com.facebook.crypto.streams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This is a specialized byte array output stream which can return the exact
 * buffer written. If the buffer is not exactly the required size it will throw
 * an exception.
 */
public class FixedSizeByteArrayOutputStream extends ByteArrayOutputStream {
  /**
   * Creates a new byte array output stream, with a buffer capacity of
   * the specified size, in bytes.
   *
   * @param   size   the initial size.
   * @throws  IllegalArgumentException if size is negative.
   */
  public FixedSizeByteArrayOutputStream(int size) {
    // The buffer starts at exactly size bytes. It does not grow while writes stay within size,
    // which getBytes depends on to hand back buf directly.
    super(size);
  }

  /**
   * Get the underlying buffer only if it is exactly the required size else
   * throw an exception
   */
  public byte[] getBytes() throws IOException {
    // The backing array is returned without copying. It is only valid when the bytes written
    // exactly fill it; any other fill throws instead.
    if (buf.length != count) {
      throw new IOException("Size supplied is too small");
    }
    return buf;
  }

}
