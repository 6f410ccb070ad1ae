package com.melbevan.otx.services.application;

/**
 * The download of an application was aborted by the user.
 */
public class ApplicationDownloadAbortedException extends ApplicationServiceException {

    private static final long serialVersionUID = 1L;

    public ApplicationDownloadAbortedException(String message) {
        super(message);
    }
}
