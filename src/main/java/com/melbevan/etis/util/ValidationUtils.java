package com.melbevan.etis.util;

/**
 * Checks on values handed in from procedures and data files.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * @return true for null, empty or whitespace-only text
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
