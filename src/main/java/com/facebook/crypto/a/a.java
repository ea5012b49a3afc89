package com.facebook.crypto.a;

import com.facebook.crypto.exception.KeyChainException;

/**
 * Supplies key material.
 */
public interface a {
  /**
   * Both accessors return raw bytes and may fail with KeyChainException.
   */
  public byte[] a() throws KeyChainException;
  public byte[] b() throws KeyChainException;
}
