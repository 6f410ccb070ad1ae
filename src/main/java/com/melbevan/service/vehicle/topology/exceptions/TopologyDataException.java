/*
 * Checked exception for topology reads. The two-argument form keeps the underlying failure as its
 * cause.
 */
package com.melbevan.service.vehicle.topology.exceptions;

/**
 * The vehicle topology could not be read.
 */
public class TopologyDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public TopologyDataException(String message) {
        super(message);
    }

    public TopologyDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
