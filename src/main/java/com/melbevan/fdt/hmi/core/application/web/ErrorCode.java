package com.melbevan.fdt.hmi.core.application.web;

/**
 * Result code of a {@link JsonReturnFunction}, handed to the page as a number.
 */
public enum ErrorCode {
    SUCCESS(0),
    ERROR(1);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
