package com.facebook.crypto.streams;

import com.facebook.crypto.cipher.NativeGCMCipher;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Splits every write into chunks of at most mChunkSize input bytes. Each chunk goes through
 * mCipher.update into mEncryptBuffer, and only the count it returns is written to the target.
 */
public class NativeGCMCipherOutputStream extends OutputStream {
  // Stream receiving the encrypted output
  final private OutputStream mTarget;
  final private NativeGCMCipher mCipher;
  // Buffer for encrypted chunks
  final private byte[] mEncryptBuffer;
  // Buffer filled by the cipher when finishing and written on close
  final private byte[] mTagBuffer;
  // Plain bytes encrypted per chunk
  final private int mChunkSize;
  // Whether the final block has already been written
  private boolean mTagAppended = false;

  /**
   * plainBufferSize only sets the length of the final buffer written on close. The chunk size
   * comes from the encrypt buffer.
   */
  public NativeGCMCipherOutputStream(OutputStream target,
           NativeGCMCipher cipher,
           byte[] encryptBuffer,
           int plainBufferSize) {
    this.mTarget = target;
    this.mCipher = cipher;
    this.mTagBuffer = new byte[plainBufferSize];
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
    this.mChunkSize = encryptBuffer.length - overhead;
    this.mEncryptBuffer = encryptBuffer;
  }

  @Override
  public void close() throws IOException {
    // The final write runs before the target is closed. The target is still closed if that write
    // throws.
    try {
      appendTag();
    } finally {
      mTarget.close();
    }
  }

  private void appendTag() throws IOException {
    if (mTagAppended) {
      return;
    }
    // The flag is set before the work, so a repeated close, or one after a failed attempt, never
    // writes mTagBuffer again.
    mTagAppended = true;
    try {
      // encryptFinal fills mTagBuffer, and the whole array is then written, so the stream always
      // ends with exactly plainBufferSize bytes.
      mCipher.encryptFinal(mTagBuffer, mTagBuffer.length);
      mTarget.write(mTagBuffer);
    } finally {
      // Runs whether or not the final write succeeded.
      mCipher.destroy();
    }
  }

  @Override
  public void flush() throws IOException {
    // Every chunk is passed to the target as soon as it is encrypted, so flushing the target is
    // enough.
    mTarget.flush();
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
    // For example, count 600 with mChunkSize = 256 gives two full chunks and a remainder of 88. A count of
    // 0 writes nothing.
    int chunks = count / mChunkSize;
    int remainder = count % mChunkSize;
    for (int i = 0; i < chunks; i++) {
      int amount = mCipher.update(
          buffer,
          offset,
          mChunkSize,
          mEncryptBuffer,
          0);
      // Only the count that update reports is written. mEncryptBuffer is reused by every chunk, so
      // the bytes must be written before the next update.
      mTarget.write(mEncryptBuffer, 0, amount);
      // The input moves by the plain chunk size, whatever amount the cipher produced.
      offset += mChunkSize;
    }
    if (remainder > 0) {
      int amount = mCipher.update(
          buffer,
          offset,
          remainder,
          mEncryptBuffer,
          0);
      mTarget.write(mEncryptBuffer, 0, amount);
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
