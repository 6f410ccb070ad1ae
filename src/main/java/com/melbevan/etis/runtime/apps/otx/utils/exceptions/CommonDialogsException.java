package com.melbevan.etis.runtime.apps.otx.utils.exceptions;

/**
 * Thrown when a file system dialog asked for by a procedure cannot be shown.
 */
public class CommonDialogsException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommonDialogsException(String message) {
        super(message);
    }
}
