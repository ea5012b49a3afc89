package com.facebook.crypto.exception;

/**
 * Stand-in for conceal's KeyChainException (com.facebook.conceal:conceal). Not the real class:
 * the key supplier interface com.facebook.crypto.keychain.KeyChain declares it, so it only has to exist.
 */
public class KeyChainException extends Exception {
}
