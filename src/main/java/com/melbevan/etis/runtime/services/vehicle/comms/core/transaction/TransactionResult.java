package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.DiagnosticProtocolException;

import java.util.Collections;
import java.util.List;

/**
 * The responses collected for one diagnostic request: the positive ones decoded, the negative
 * ones apart. A result with neither means the ECU did not answer.
 *
 * @param <T> the type of the positive responses
 */
public class TransactionResult<T> {

    private final List<T> positiveResponses;
    private final List<NegativeResponse> negativeResponses;

    public TransactionResult(final List<T> positiveResponses, final List<NegativeResponse> negativeResponses) {
        this.positiveResponses = Collections.unmodifiableList(positiveResponses);
        this.negativeResponses = Collections.unmodifiableList(negativeResponses);
    }

    /**
     * @return the positive responses, typed as the caller reads them
     */
    @SuppressWarnings("unchecked")
    public <R> List<R> getPositiveResponses() {
        return (List<R>) positiveResponses;
    }

    public List<NegativeResponse> getUnfilteredNegativeResponses() {
        return negativeResponses;
    }

    public boolean hasPositiveResponse() {
        return !positiveResponses.isEmpty();
    }

    public boolean hasNegativeResponse() {
        return !negativeResponses.isEmpty();
    }

    /**
     * @return the first negative response as an exception, or null when there is none
     */
    public DiagnosticProtocolException getFirstNegativeResponse() {
        return negativeResponses.isEmpty() ? null : negativeResponses.get(0).getEquivalentException();
    }
}
