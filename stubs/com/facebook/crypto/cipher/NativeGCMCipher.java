package com.facebook.crypto.cipher;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for conceal's NativeGCMCipher (com.facebook.conceal:conceal), whose native code cannot
 * run here. It does real AES-GCM encryption through javax.crypto, with the members that
 * NativeGCMCipherOutputStream calls. The IV is 12 bytes, as conceal uses.
 * update returns the ciphertext of every byte at once (the GCM counter stream, AES/CTR from
 * J0 + 1); the GCM cipher is fed the same bytes and gives the tag in encryptFinal.
 */
public class NativeGCMCipher {

  private static final int BLOCK_SIZE = 16;

  private Cipher mGcm;
  private Cipher mCtr;

  public NativeGCMCipher(byte[] key, byte[] iv) throws GeneralSecurityException {
    SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
    mGcm = Cipher.getInstance("AES/GCM/NoPadding");
    mGcm.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(BLOCK_SIZE * 8, iv));
    byte[] counter = Arrays.copyOf(iv, BLOCK_SIZE);
    counter[BLOCK_SIZE - 1] = 2;
    mCtr = Cipher.getInstance("AES/CTR/NoPadding");
    mCtr.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(counter));
  }

  public int update(byte[] data, int offset, int dataLen, byte[] output, int outputOffset)
      throws IOException {
    try {
      mGcm.update(data, offset, dataLen);
      return mCtr.update(data, offset, dataLen, output, outputOffset);
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  /**
   * Fills tag with the first tagLen bytes of the 16-byte GCM tag.
   */
  public void encryptFinal(byte[] tag, int tagLen) throws IOException {
    try {
      byte[] rest = mGcm.doFinal();
      System.arraycopy(rest, rest.length - BLOCK_SIZE, tag, 0, tagLen);
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  public void destroy() {
    mGcm = null;
    mCtr = null;
  }

  public int getCipherBlockSize() {
    return BLOCK_SIZE;
  }
}
