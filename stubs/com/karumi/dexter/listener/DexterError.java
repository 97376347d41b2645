package com.karumi.dexter.listener;

/**
 * Stand-in for Dexter's error kinds (see com.karumi.dexter.Dexter); the stand-in raises none.
 */
public enum DexterError {
}
