package com.melbevan.otx.services.masterlists.mdl;

/**
 * The master lists (MDL2) hold no such data or could not be had.
 */
public class MdlServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public MdlServiceException(String message) {
        super(message);
    }
}
