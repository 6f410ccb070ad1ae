package com.melbevan.fdt.comms.exceptions;

import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;

import java.util.List;

/**
 * This exception indicates that the module responded with a negative response.
 * 
 */
public class NegativeResponsesException extends FdtCommsException {

    /**
     * Stored by reference, not copied; a null list is accepted, and later changes the caller makes
     * to the list show through the getter.
     */
    private final List<NegativeResponse> negativeResponses;

    /**
     * Constructor.
     *
     * @param cause
     *            Exception containing cause of the negative response.
     *
     * @param negativeResponses
     *            The negative responses received from the ECU.
     *
     */
    public NegativeResponsesException(Exception cause, List<NegativeResponse> negativeResponses) {
        super(cause);
        this.negativeResponses = negativeResponses;
    }

    /**
     * Constructor taking a message.
     *
     * @param e
     *            Message describing the negative response.
     *
     * @param negativeResponses
     *            The negative responses received from the ECU.
     */
    public NegativeResponsesException(String e, List<NegativeResponse> negativeResponses) {
        super(e);
        this.negativeResponses = negativeResponses;
    }

    /**
     * @return the negative responses received from the ECU.
     */
    public List<NegativeResponse> getNegativeResponses() {
        // Returns the same list instance given to the constructor, so changes here affect every
        // holder.
        return this.negativeResponses;
    }
}
