package com.melbevan.otx.services.mdx;

/**
 * A module's MDX description could not be found or read.
 */
public class MdxServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public MdxServiceException(final String message) {
        super(message);
    }

    public MdxServiceException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
