/*
 * Declares the contract for supplying the cipher key and the MAC key as byte arrays.
 */
package com.facebook.crypto.keychain;

import com.facebook.crypto.exception.KeyChainException;

/**
 * Supplies key material.
 */
public interface KeyChain {
  public byte[] getCipherKey() throws KeyChainException;
  public byte[] getMacKey() throws KeyChainException;
}
