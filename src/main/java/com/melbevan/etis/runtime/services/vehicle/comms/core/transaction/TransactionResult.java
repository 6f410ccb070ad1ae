package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.DiagnosticProtocolException;

import java.util.ArrayList;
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

    private final boolean positiveResponseMessageSuppressed;

    public TransactionResult(final List<T> positiveResponses, final List<NegativeResponse> negativeResponses) {
        this(positiveResponses, negativeResponses, false);
    }

    /**
     * @param positiveResponseMessageSuppressed whether the request asked the ECU not to answer
     *        positively
     */
    public TransactionResult(final List<T> positiveResponses, final List<NegativeResponse> negativeResponses,
                             final boolean positiveResponseMessageSuppressed) {
        this.positiveResponses = Collections.unmodifiableList(positiveResponses);
        this.negativeResponses = Collections.unmodifiableList(negativeResponses);
        this.positiveResponseMessageSuppressed = positiveResponseMessageSuppressed;
    }

    public boolean isPositiveResponseMessageSuppressed() {
        return positiveResponseMessageSuppressed;
    }

    /**
     * @return the negative responses except the ECU's requests for more time (response pending)
     */
    public List<NegativeResponse> getNegativeResponses() {
        final List<NegativeResponse> filtered = new ArrayList<>();
        for (NegativeResponse response : negativeResponses) {
            if (!response.isResponsePending()) {
                filtered.add(response);
            }
        }
        return filtered;
    }

    /**
     * @return the positive and then the negative responses
     */
    public List<Response> getAllResponses() {
        final List<Response> all = new ArrayList<>();
        for (T positive : positiveResponses) {
            if (positive instanceof Response) {
                all.add((Response) positive);
            }
        }
        all.addAll(negativeResponses);
        return all;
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
        return !getNegativeResponses().isEmpty();
    }

    /**
     * @return the first negative response as an exception, or null when there is none
     */
    public DiagnosticProtocolException getFirstNegativeResponse() {
        final List<NegativeResponse> filtered = getNegativeResponses();
        return filtered.isEmpty() ? null : filtered.get(0).getEquivalentException();
    }
}
