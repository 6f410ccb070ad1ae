/*
 * Immutable answer to the query for one DID's signals. Each of the three factories fixes the
 * status. The raw value holds the record for a positive response, the negative response bytes for
 * a negative one, and null when the ECU did not answer.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl;

import java.util.List;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.QueryStatus;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.SignalQueryReturn;

/**
 * The answer to the query of one DID's signals.
 */
public final class SignalQueryReturnImpl implements SignalQueryReturn {

    private final QueryStatus status;
    private final List<CommsSignal> signals;
    private final ByteCollection rawValue;

    /**
     * Private, so each instance gets its status from one of the factories.
     */
    private SignalQueryReturnImpl(final QueryStatus status, final List<CommsSignal> signals, final ByteCollection rawValue) {
        this.status = status;
        this.signals = signals;
        this.rawValue = rawValue;
    }

    public static SignalQueryReturn forPositive(final List<CommsSignal> signals, final ByteCollection record) {
        return new SignalQueryReturnImpl(QueryStatus.POSITIVERESPONSE, signals, record);
    }

    public static SignalQueryReturn forNegative(final List<CommsSignal> signals, final ByteCollection negativeResponse) {
        return new SignalQueryReturnImpl(QueryStatus.NEGATIVERESPONSE, signals, negativeResponse);
    }

    public static SignalQueryReturn forNoResponse(final List<CommsSignal> signals) {
        // Callers must handle a null raw value for this status.
        return new SignalQueryReturnImpl(QueryStatus.NORESPONSE, signals, null);
    }

    @Override
    public QueryStatus getStatus() {
        return status;
    }

    @Override
    public ByteCollection getRawValue() {
        return rawValue;
    }

    @Override
    public List<CommsSignal> getSignals() {
        return signals;
    }
}
