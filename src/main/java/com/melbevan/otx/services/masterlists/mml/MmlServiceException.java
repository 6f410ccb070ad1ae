package com.melbevan.otx.services.masterlists.mml;

/**
 * Thrown when a module master list (MML) parameter a tool needs is missing or empty.
 */
public class MmlServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public MmlServiceException(String message) {
        super(message);
    }
}
