package com.melbevan.etis.runtime.services.vehicle.comms.core.factory;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;

/**
 * Thrown when a {@link ServiceFactory} cannot provide the requested service.
 */
public class ServiceResolutionException extends DiagnosticServerException {

    private static final long serialVersionUID = 1L;

    public ServiceResolutionException(final String message) {
        super(message);
    }
}
