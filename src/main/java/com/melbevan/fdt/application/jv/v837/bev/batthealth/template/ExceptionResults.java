package com.melbevan.fdt.application.jv.v837.bev.batthealth.template;

/**
 * A checked exception used to carry report text to configErrorReport. All four arguments go
 * straight to Exception.
 */
public class ExceptionResults extends Exception {

    private static final long serialVersionUID = 1L;

    public ExceptionResults(String message, Throwable cause, boolean enableSuppression,
                            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
