package com.melbevan.utils;

/**
 * Base64 encoding of binary data for text channels, such as the web pages' results.
 */
public final class Base64 {

    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
