package com.melbevan.fdsp.quantity.unitspec;

/**
 * Thrown when the unit specification has no element for a unit asked for.
 */
public class NoSuchUnitSpecElementException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchUnitSpecElementException(String message) {
        super(message);
    }
}
