package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.DaqEventPublisher;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.NegativeResponseEventImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.NoResponseEventImpl;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A source of acquisition events from one ECU. Once started it calls {@link #doNextRequest()} on
 * the executor again and again, a short pause apart, until stopped or until a request fails; a
 * failure stops it and is told to the owner.
 */
public abstract class BaseDaqSource {

    private static final Logger LOG = LoggerFactory.getLogger(BaseDaqSource.class);
    private static final long POLL_PAUSE_MILLISEC = 10;

    protected enum State {
        NOT_STARTED, RUNNING, STOPPED
    }

    /**
     * An acquisition step that may fail in any way the vehicle services fail.
     */
    protected interface DaqAction {
        void doAction() throws VciDeviceException, XPathExpressionException, DiagnosticServerException, IOException;
    }

    protected volatile State state = State.NOT_STARTED;
    protected final long requestAddress;

    private final ScheduledExecutorService executor;
    private final DaqEventPublisher publisher;
    private final DaqSourceOwner owner;
    private volatile boolean cancelled;
    private volatile ScheduledFuture<?> polling;

    protected BaseDaqSource(final ScheduledExecutorService executor, final DaqEventPublisher publisher, final DaqSourceOwner owner,
                            final long requestAddress) {
        this.executor = executor;
        this.publisher = publisher;
        this.owner = owner;
        this.requestAddress = requestAddress;
    }

    /**
     * Makes one acquisition request and publishes what it brings.
     */
    protected abstract void doNextRequest() throws IOException;

    /**
     * Starts polling. A subclass sets up the ECU first, then calls this.
     */
    public void start() throws IOException, DiagnosticServerException, VciDeviceException {
        polling = executor.scheduleWithFixedDelay(this::poll, 0, POLL_PAUSE_MILLISEC, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops polling; a subclass then tells the ECU to stop.
     */
    public void stop() throws IOException {
        endPolling();
    }

    /**
     * @return true once the source is stopping
     */
    protected boolean isCancelled() {
        return cancelled;
    }

    private void poll() {
        try {
            doNextRequest();
        } catch (IOException | RuntimeException e) {
            LOG.error("Data source of ECU 0x{} failed", Long.toHexString(requestAddress), e);
            endPolling();
            owner.onSourceFailed(this, e);
        }
    }

    private void endPolling() {
        state = State.STOPPED;
        cancelled = true;
        if (polling != null) {
            polling.cancel(false);
        }
    }

    /**
     * Runs the action; a failure of the vehicle services becomes an IOException.
     */
    protected void doDaqAction(final DaqAction action) throws IOException {
        try {
            action.doAction();
        } catch (VciDeviceException | XPathExpressionException | DiagnosticServerException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    protected void publishEvent(final DaqEvent event) throws IOException {
        publisher.publish(event);
    }

    /**
     * Publishes the result's refusals, or its missing answer, for a request whose bytes are not
     * kept.
     */
    protected void publishBasicTransactionEvents(final TransactionResult<?> result) throws IOException {
        publishBasicTransactionEvents(result, "");
    }

    /**
     * Publishes a negative response event for each refusal in the result, or a no response event
     * when the ECU did not answer the request (given as hex bytes) at all.
     */
    protected void publishBasicTransactionEvents(final TransactionResult<?> result, final String rawRequest)
            throws IOException {
        for (NegativeResponse negative : result.getUnfilteredNegativeResponses()) {
            publishEvent(new NegativeResponseEventImpl(negative.getCode(), requestAddress + 8));
        }
        if (!result.hasPositiveResponse() && !result.hasNegativeResponse()) {
            publishEvent(new NoResponseEventImpl(requestAddress, rawRequest));
        }
    }
}
