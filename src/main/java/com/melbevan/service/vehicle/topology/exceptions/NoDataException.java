package com.melbevan.service.vehicle.topology.exceptions;

/**
 * The vehicle topology holds no data for the requested module or item.
 */
public class NoDataException extends TopologyDataException {

    private static final long serialVersionUID = 1L;

    public NoDataException(String message) {
        super(message);
    }

    public NoDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
