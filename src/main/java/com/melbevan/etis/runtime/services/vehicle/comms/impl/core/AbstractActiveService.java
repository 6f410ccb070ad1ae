/*
 * Base of the request/response services: a subclass encodes its request bytes and a decoder, then
 * calls transact or asyncTransact, and both hand them to the owning factory's transact. The
 * per-service state is the suppression flag, which subfunction applies to outgoing subfunction
 * bytes and transact copies into each result, and the listener list passed to every asynchronous
 * transaction.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Request;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.event.DefaultServiceListener;

/**
 * A request/response service of one ECU, sending through its {@link AbstractServiceFactory}.
 */
public abstract class AbstractActiveService implements ActiveService {

    /** Bit 7 of a subfunction: the ECU sends no positive response. */
    protected static final int SUPPRESS_POSITIVE_RESPONSE = 0x80;

    protected final AbstractServiceFactory factory;
    private boolean positiveResponseSuppressed;
    /**
     * A CopyOnWriteArrayList, so addListener may run while another thread iterates the listeners
     * without causing a ConcurrentModificationException.
     */
    private final List<DefaultServiceListener> listeners = new CopyOnWriteArrayList<>();

    protected AbstractActiveService(final AbstractServiceFactory factory) {
        this.factory = factory;
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return factory;
    }

    @Override
    public void setPositiveResponseMessageSuppressed(final boolean suppressed) {
        this.positiveResponseSuppressed = suppressed;
    }

    public void addListener(final DefaultServiceListener listener) {
        listeners.add(listener);
    }

    /** @return the subfunction with bit 7 set when positive responses are suppressed */
    protected byte subfunction(final int subfunction) {
        // Example: subfunction 0x01 becomes 0x81 when suppressed and stays 0x01 otherwise; the
        // byte cast keeps the low 8 bits, so 0x81 is stored as -127.
        return (byte) (positiveResponseSuppressed ? subfunction | SUPPRESS_POSITIVE_RESPONSE : subfunction);
    }

    /**
     * Sends the request; the result tells whether positive responses were suppressed.
     */
    protected <T extends Response> TransactionResult<T> transact(final byte[] request, final Function<byte[], T> decoder)
            throws VciDeviceException {
        // Rebuilds the factory's result so it carries the suppression flag as it stands now,
        // keeping the positive and the unfiltered negative responses.
        final TransactionResult<T> result = factory.transact(request, decoder);
        final List<T> positive = result.getPositiveResponses();
        return new TransactionResult<>(positive, result.getUnfilteredNegativeResponses(), positiveResponseSuppressed);
    }

    public boolean isPositiveResponseSuppressed() {
        return positiveResponseSuppressed;
    }

    protected <T extends Response> AsyncTransaction<T> asyncTransact(final byte[] request, final Function<byte[], T> decoder) {
        // The deferred call goes straight to factory.transact, so an asynchronous result is built
        // there without the suppression flag.
        return new AsyncTransaction<>(new Request(request), () -> factory.transact(request, decoder), listeners);
    }
}
