package com.facebook.crypto.c;

import com.facebook.crypto.cipher.NativeGCMCipher;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Splits every write into chunks of at most c input bytes. Each chunk goes through b.update into d, and
 * only the count it returns is written to the target.
 */
public class c extends OutputStream {
  // Stream receiving the encrypted output
  final private OutputStream a;
  final private NativeGCMCipher b;
  // Buffer for encrypted chunks
  final private byte[] d;
  // Buffer filled by the cipher when finishing and written on close
  final private byte[] e;
  // Plain bytes encrypted per chunk
  final private int c;
  // Whether the final block has already been written
  private boolean f = false;

  public c(OutputStream target,
           NativeGCMCipher cipher,
           byte[] encryptBuffer,
           int plainBufferSize) {
    this.a = target;
    this.b = cipher;
    this.e = new byte[plainBufferSize];
    final int overhead = cipher.getCipherBlockSize();
    if (encryptBuffer == null) {
      // Default encrypt buffer when none is supplied
      encryptBuffer = new byte[256 + overhead];
    } else if (encryptBuffer.length < overhead + 1) {
      // Each chunk must hold at least one byte beyond the cipher overhead
      throw new IllegalArgumentException(
          "encryptBuffer cannot be smaller than " + (overhead + 1) + "B");
    }
    // The chunk size leaves room for the overhead. For example, the default buffer of 256 +
    // overhead gives chunks of 256 bytes.
    this.c = encryptBuffer.length - overhead;
    this.d = encryptBuffer;
  }

  @Override
  public void close() throws IOException {
    // The final write runs before the target is closed. The target is still closed if that write
    // throws.
    try {
      a();
    } finally {
      a.close();
    }
  }

  private void a() throws IOException {
    if (f) {
      return;
    }
    // The flag is set before the work, so a repeated close, or one after a failed attempt, never
    // writes e again.
    f = true;
    try {
      b.encryptFinal(e, e.length);
      a.write(e);
    } finally {
      // Runs whether or not the final write succeeded.
      b.destroy();
    }
  }

  @Override
  public void flush() throws IOException {
    a.flush();
  }

  @Override
  public void write(byte[] buffer) throws IOException {
    write(buffer, 0, buffer.length);
  }

  @Override
  public void write(byte[] buffer, int offset, int count) throws IOException {
    int bufferSize = buffer.length;
    // Rejects a range running past the end of buffer; the reported index is offset + count.
    if (bufferSize < offset + count) {
      throw new ArrayIndexOutOfBoundsException(offset + count);
    }
    // For example, count 600 with c = 256 gives two full chunks and a remainder of 88. A count of
    // 0 writes nothing.
    int chunks = count / c;
    int remainder = count % c;
    for (int i = 0; i < chunks; i++) {
      int amount = b.update(
          buffer,
          offset,
          c,
          d,
          0);
      a.write(d, 0, amount);
      offset += c;
    }
    if (remainder > 0) {
      int amount = b.update(
          buffer,
          offset,
          remainder,
          d,
          0);
      a.write(d, 0, amount);
    }
  }

  @Override
  public void write(int oneByte) throws IOException {
    // A single byte takes the same chunk path, so each call produces a chunk of its own.
    byte[] oneByteArray = new byte[1];
    oneByteArray[0] = (byte)oneByte;
    write(oneByteArray, 0, 1);
  }
}
