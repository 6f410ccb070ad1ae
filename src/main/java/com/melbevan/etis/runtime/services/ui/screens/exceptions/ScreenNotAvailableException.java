package com.melbevan.etis.runtime.services.ui.screens.exceptions;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;

/**
 * Thrown when a screen cannot be opened because nothing is there to show it.
 */
public class ScreenNotAvailableException extends FordEtisRuntimeException {

    private static final long serialVersionUID = 1L;

    public ScreenNotAvailableException(String message) {
        super(message);
    }

    public ScreenNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
