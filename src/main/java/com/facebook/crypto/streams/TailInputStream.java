package com.facebook.crypto.streams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements a stream that buffers the tail of another stream so at the end of
 * the stream the tail data can be retrieved
 *
 * This is implemented by always having its own buffer the size of the tail.
 * Then during a read a chunk is always read into the buffer. If the request is
 * large enough then this chunk is written directly into the supplied buffer
 * with the remainder moved up into this buffer. If the request is too short
 * then think of the buffer as two pieces. There is the data that can be passed
 * up right now and the data that we need to keep around.
 */
public class TailInputStream extends FilterInputStream {
  // Size of the tail
  private final int mTailSize;
  // Buffer holding the tail
  private final byte[] mTail;
  // End of the underlying stream reached
  private boolean mEndReached;
  // Number of bytes currently held in the tail buffer
  private int mCount;

  /**
   * Create the input stream with a specific tail size
   */
  protected TailInputStream(InputStream in, int tailSize) {
    // A negative tailSize fails when mTail is allocated.
    super(in);
    this.mTail = new byte[tailSize];
    this.mTailSize = tailSize;
  }

  /**
   * Built on the bulk read, so a byte returned here can no longer become part of the tail.
   */
  @Override
  public int read() throws IOException {
    byte[] singleByte = new byte[1];
    int bytes = read(singleByte, 0, 1);

    // Loop until a byte or the end of the stream is returned
    while(bytes == 0) {
      bytes = read(singleByte, 0, 1);
    }

    // The mask keeps a byte of 0xFF as 255, so it cannot be mistaken for -1.
    return bytes == -1 ? bytes : singleByte[0] & 0xff;
  }

  /**
   * This read call always tries to read a block larger than the request,
   * so that the final block can be returned at the end
   *
   * The buffer always has to be processed so we can make sure that the tail
   * buffer contains this.
   */
  @Override
  public int read(byte[] buffer, int off, int len) throws IOException {
    // Once the end is reached every read returns -1, and the held bytes stay in the tail.
    if (mEndReached) {
      // We know that we've finished
      return -1;
    }
    // A zero-length request returns at once and never touches the underlying stream.
    if (len == 0) {
      return 0;
    }
    // A chunk can deliver 0 bytes when everything read must stay in the tail, so reading continues
    // until bytes or the end arrive.
    for(;;) {
      // Read a chunk
      int result = readChunk(buffer, off, len);
      if (result != 0) {
        // Result read a chunk, otherwise we need to read another chunk
        return result;
      }
    }
  }

  /**
   * Read a chunk - note this can return 0 but this should be interpreted as
   * needing to try again. Nothing has gone wrong.
   */
  private int readChunk(byte[] buffer, int off, int len) throws IOException {
    // The request covers everything that is buffered
    if (len >= mCount) {
      // So 'len' is bigger than the buffer we have so we are able to bulk read
      // into the supplied buffer
      int br = this.in.read(buffer, mCount + off, len - mCount);
      // The end came before anything new, so the mCount held bytes remain as the tail.
      if (br == -1) {
        mEndReached = true;
        // The caller's buffer was not copied into, so the mCount bytes stay in mTail.
        return -1;
      }
      // br is the number of extra bytes we have read
      // The amount read is how much is buffered + how much has been read.
      // This is what we have to copy to the buffer. Then read a new tail into
      // the tail buffer
      if (mCount > 0) {
        // Copy in the beginning of 'buffer' with this buffer
        System.arraycopy(mTail, 0, buffer, off, mCount);
      }
      // The buffer now holds amountRead bytes starting at off: the old tail followed by the newly
      // read bytes.
      int amountRead = mCount + br;
      // Read a fresh tail into the tail buffer
      br = this.in.read(mTail, 0, mTailSize);
      // Nothing new came into the tail, so its last bytes must come back out of the buffer.
      if (br == -1) {
        mEndReached = true;
        // With no new tail bytes, copyToTail takes up to mTailSize bytes from the end of the
        // buffer back into the tail.
        br = 0;
      }
      // The result is how many bytes of the buffer may be passed on; the rest refills the tail.
      return copyToTail(buffer, amountRead, br, off);
    } else {
      // So store the size of the tail we will need to keep
      int requiredSize = mCount - len;
      // Copy the beginning of the tail buffer into 'buffer'
      System.arraycopy(mTail, 0, buffer, off, len);
      // Past the size of the tail which is 'len' we need to move the rest up
      System.arraycopy(mTail, len, mTail, 0, requiredSize);
      // read up to the tail length
      int br = this.in.read(mTail, requiredSize, mTailSize - requiredSize);
      // At the end, the shift is undone so the tail keeps its original mCount bytes in order.
      if (br == -1){
        // The tail is bigger than requested, so move everything up
        System.arraycopy(mTail, 0, mTail, len, requiredSize);
        // Puts the len bytes copied to the caller back at the front, so the tail is exactly as it
        // was before this call and the caller gets only -1.
        System.arraycopy(buffer, off, mTail, 0, len);
        // We reached the end of the stream, so return the buffers in the tail
        mEndReached = true;
        return -1;
      }
      // The len bytes just handed to the caller count as buffered and may be reclaimed for the
      // tail.
      return copyToTail(buffer, len, br + requiredSize, off);
    }
  }

  /**
   * Copy the data into the tail buffer ready for being passed on or kept as the
   * tail
   *
   * @param buffered - this much data is buffered (can be zero) (note we always pass the complete data buffer)
   * @param readIntoTail - this much has just been read into the tail buffer.
   */
  private int copyToTail(byte[] buffer, int buffered, int readIntoTail, int off) {
    // So readIntoTail is the size to the end of the buffer
    final int writeBeforeTail = mTailSize - readIntoTail;
    // This is the point in 'buffer' we need to copy into the tail
    final int bCopyStart = Math.max(0, buffered - writeBeforeTail) + off;
    // And we can leave this much in the buffer
    final int saved = Math.min(writeBeforeTail, buffered);

    // For example, mTailSize 16, readIntoTail 10, buffered 20, off 0: writeBeforeTail 6,
    // bCopyStart 14, saved 6. The new 10 bytes move to positions 6 to 15, buffer bytes 14 to 19
    // fill 0 to 5, mCount becomes 16 and 14 bytes are returned.
    if (saved > 0) {
      if (readIntoTail > 0) {
        // Move up so it is at the end
        System.arraycopy(mTail, 0, mTail, saved, readIntoTail);
      }
      // Copy the saved bytes into the front of the tail buffer
      System.arraycopy(buffer, bCopyStart, mTail, 0, saved);
    }
    // mCount stays below mTailSize only when buffered was too small to fill the gap, as near the
    // start of a short stream.
    mCount = saved + readIntoTail;
    // Bytes before bCopyStart belong to the caller. This is 0 when all buffered bytes must stay in
    // the tail, and read then tries again.
    return bCopyStart - off;
  }

  /**
   * Get the tail data.
   *
   * Throws if the tail buffer is not completely filled
   */
  public byte[] getTail() throws IOException {
    // The tail is only available once mTailSize bytes are held, so a stream shorter than mTailSize
    // always fails here.
    if (mCount != mTailSize) {
      throw new IOException("Not enough tail data");
    }
    // Returns the internal array itself, not a copy.
    return this.mTail;
  }

  @Override
  public boolean markSupported() {
    // Bytes shift between the caller's buffer and the tail, so mark and reset cannot be supported.
    return false;
  }
}
