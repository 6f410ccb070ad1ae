package com.melbevan.otx.api.complextool.exceptions;

import com.melbevan.otx.services.application.model.Application;

/**
 * Thrown when a complex tool cannot go on; carries the application it ran as.
 */
public class FatalComplexToolException extends Exception {

    private static final long serialVersionUID = 1L;

    /** The application the complex tool ran as, when known. */
    private transient Application application;

    public FatalComplexToolException(String message) {
        super(message);
    }

    public FatalComplexToolException(Throwable cause) {
        super(cause);
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
