package com.melbevan.fdt.application.core.utils;

/**
 * Remembers that a key-state change request got an OTA negative response, until a tool has
 * handled it.
 */
public final class KeyState {

    private static volatile boolean otaNegResponse;

    private KeyState() {
    }

    public static boolean hasOTANegResponse() {
        return otaNegResponse;
    }

    public static void setOTANegResponse(final boolean value) {
        otaNegResponse = value;
    }
}
