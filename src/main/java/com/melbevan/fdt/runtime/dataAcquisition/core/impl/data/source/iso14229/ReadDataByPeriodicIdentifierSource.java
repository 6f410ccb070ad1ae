/*
 * Runs ISO 14229 periodic reads for a fixed set of dynamic DIDs and turns each periodic response
 * into a vehicle comms sample event. The constructor maps each packet number to its DID and to the
 * signals DidLookup returns for it. start splits the packets into groups no larger than the
 * service allows per request, sends one start request per group, refreshes the data channel and
 * calls the base start. doNextRequest overrides the base hook: it drains buffered responses into
 * sample events, publishes a rapid-data stop event after noDataTimeout of silence, and publishes
 * J2534 errors. stop stops all periodic data and closes the channel, and stateLock guards the
 * state shared with BaseDaqSource.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.iso14229;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.TransmissionModeSupported;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByPeriodicIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.response.PeriodicDataChannel;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.response.PeriodicDataResponse;
import com.melbevan.etis.runtime.utils.io.ArrayBuffer;
import com.melbevan.etis.runtime.utils.io.Buffer;
import com.melbevan.etis.runtime.vci.j2534.api.ErrorCode;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.DidLookup;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.DaqEventPublisher;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.J2534ErrorEventImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.RapidDataStopEventImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.VehicleCommsSampleImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.BaseDaqSource;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.DaqSourceOwner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadDataByPeriodicIdentifierSource extends BaseDaqSource {
    private static final Logger LOG = LoggerFactory.getLogger(ReadDataByPeriodicIdentifierSource.class);
    private final ReadDataByPeriodicIdentifier service;

    /**
     * Keyed by DynamicDid.getNumber(), so a later packet with the same number replaces the earlier
     * one in both maps.
     */
    private Map<Integer, DynamicDid> packetsById = new HashMap<>();
    private Map<Integer, List<CommsSignal>> signalsByPacketId = new HashMap<>();

    /**
     * Requested transmission mode number; if the service does not list it, the first supported
     * mode is used instead.
     */
    private final byte rate;

    private PeriodicDataChannel dataChannel;
    private Buffer<PeriodicDataResponse> buffer;

    /**
     * Device timestamp of the last sample, in microseconds because the timeout is added to it as
     * microseconds; 0 means no sample has been seen yet.
     */
    private long lastMessageTimestamp = 0;
    // Keep track of actual time to determine if rapid data has gone quiet
    private long lastMessagePCTimeMillisec;

    private final Time noDataTimeout;

    // Methods in the parent class access some of the same values as methods
    // in this class, so we use an explicit lock.
    private ReentrantLock stateLock = new ReentrantLock(false);

    public ReadDataByPeriodicIdentifierSource(ScheduledExecutorService executor,
                                              DaqEventPublisher publisher,
                                              DaqSourceOwner owner,
                                              ReadDataByPeriodicIdentifier service,
                                              byte transmissionMode,
                                              List<DynamicDid> packetsToCollect,
                                              DidLookup lookup,
                                              int maxSamplesToQueue,
                                              Time noDataTimeout) {
        super(executor, publisher, owner, service.getServiceFactory().getTargetAddress());
        this.service = service;
        this.rate = transmissionMode;

        this.dataChannel = service.getDataChannel();
        this.buffer = new ArrayBuffer<>(maxSamplesToQueue);
        this.noDataTimeout = noDataTimeout;

        for (DynamicDid pkt : packetsToCollect) {
            List<CommsSignal> signals = lookup.getSignalsFor(requestAddress, pkt);

            int id = pkt.getNumber();
            packetsById.put(id, pkt);
            signalsByPacketId.put(id, signals);
        }
    }

    /**
     * Splits the packets into request-sized groups: 5 packets with 2 per request give groups of 2,
     * 2 and 1. The order follows the HashMap's values, not the order in the constructor list.
     */
    private List<Did[]> getPackets(int packetsSupported) {
        List<Did> packets = new ArrayList<>(packetsById.values());
        List<Did[]> result = new ArrayList<>();

        for (int i = 0; i < packets.size(); i += packetsSupported) {
            int len = Math.min(packetsSupported, packets.size() - i);
            List<Did> group = packets.subList(i, i + len);
            result.add(group.toArray(new Did[len]));
        }

        return result;
    }

    @Override
    public void start() throws IOException, DiagnosticServerException, VciDeviceException {
        // Records whether this call moved the state to RUNNING, so the catch resets the state only
        // then; a start rejected for being in the wrong state leaves the state unchanged.
        boolean claimed = false;
        stateLock.lock();
        try {
            if (state != State.NOT_STARTED) {
                LOG.error("Attempt to start ReadDataByPeriodicIdentifierSource that is not in the NOT_STARTED state. Current state: " + state.toString());
                throw new IOException("Illegal to start a source that is not in the NOT_STARTED state.");
            }

            state = State.RUNNING;
            claimed = true;
            List<Did[]> packetRequestGroups = getPackets(service.getMaximumElementsPerRequest());
            if (packetRequestGroups.size() == 0) {
                // Thrown inside the try, so the catch resets the state to NOT_STARTED before the
                // exception leaves the method.
                throw new IllegalArgumentException("No packets groups to proces?");
            }

            for (Did[] requestGroup : packetRequestGroups) {
                start(requestGroup);
            }

            // The channel is fetched again after the start requests and its old exceptions are
            // cleared, so the first poll reports no stale errors; the no-data clock is reset so
            // the timeout counts from start.
            dataChannel = service.getDataChannel();
            dataChannel.clearExceptions();
            lastMessagePCTimeMillisec = System.currentTimeMillis();
            super.start();
        } catch (Exception e) {
            if (claimed) {
                state = State.NOT_STARTED;
            }
            // Java's precise rethrow allows rethrowing the caught Exception because the try only
            // throws the declared checked exceptions or unchecked ones.
            throw e;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Takes stateLock again while start already holds it, which works because the lock is
     * reentrant. If rate is 3 and the supported modes are 1 and 2, mode 1 is requested.
     */
    private void start(Did[] requestGroup) throws IOException, DiagnosticServerException, VciDeviceException {
        stateLock.lock();
        try {
            List<TransmissionModeSupported> modesSupported = service.getTransmissionModesSupported();
            if (modesSupported.isEmpty()) {
                throw new DiagnosticServerException("No supported rates found in MDX!");
            }

            TransmissionModeSupported requestedMode = null;
            for (TransmissionModeSupported tms : modesSupported) {
                if (tms.getNumber() == rate) {
                    requestedMode = tms;
                    break;
                }
            }

            if (requestedMode == null) {
                requestedMode = modesSupported.get(0);
            }

            TransactionResult<SimpleDataResponse<Byte>> result = service.start(requestedMode, requestGroup);
            // A non-positive response aborts the whole start through the caller's catch.
            if (!result.hasPositiveResponse()) {
                throw new DiagnosticServerException("No positive response to 0x2A start");
            }

            publishBasicTransactionEvents(result);
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    protected void doNextRequest() throws IOException {
        stateLock.lock();
        try {
            if (state != State.RUNNING) {
                return; // another thread must have stopped us?
            }

            // run command
            doDaqAction(new DaqAction() {
                @Override
                public void doAction() throws VciDeviceException, XPathExpressionException, DiagnosticServerException,
                        IOException {
                    if (dataChannel == null) {
                        LOG.warn("dataChannel is null.");
                        return; // Can't do anything
                    }

                    // Cleared before each read so that only this poll's responses are drained,
                    // then flipped before the loop below reads them with hasRemaining and get.
                    buffer.clear();
                    dataChannel.readData(buffer);
                    buffer.flip();

                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Read " + buffer.remaining() + " responses");
                    }

                    // With a 2 s timeout and a poll that comes 2.5 s after the last message with
                    // nothing read, one stop event is sent. Setting lastMessagePCTimeMillisec to
                    // now means the next stop event needs another full 2 s of silence. isLessThan
                    // is strict, so a gap of exactly 2 s does not fire.
                    if (buffer.remaining() == 0) {
                        long now = System.currentTimeMillis();
                        Time delta = new Time(now - lastMessagePCTimeMillisec, TimeUnit.MILLISECONDS);
                        if (noDataTimeout.isLessThan(delta)) {
                            RapidDataStopEventImpl stopEvent = null;
                            // Before any sample the event carries no timestamp; otherwise the
                            // estimate is the last timestamp plus the timeout, for example
                            // 10,000,000 µs plus 2 s gives 12,000,000. It is stored, so each
                            // further stop event moves forward by one timeout.
                            if (lastMessageTimestamp == 0) {
                                stopEvent = new RapidDataStopEventImpl(requestAddress, noDataTimeout.getAmountAs(TimeUnit.MILLISECONDS));
                            } else {
                                long estimatedTimestamp = lastMessageTimestamp + noDataTimeout.getAmountAs(TimeUnit.MICROSECONDS);
                                stopEvent = new RapidDataStopEventImpl(requestAddress,
                                    noDataTimeout.getAmountAs(TimeUnit.MILLISECONDS), estimatedTimestamp);
                                lastMessageTimestamp = estimatedTimestamp;
                            }

                            lastMessagePCTimeMillisec = now;
                            publishEvent(stopEvent);
                        }
                    }

                    // Draining stops once the source is cancelled; any responses left over are
                    // dropped by the next clear.
                    while (buffer.hasRemaining() && !isCancelled()) {
                        PeriodicDataResponse datum = buffer.get();

                        VehicleCommsSampleImpl sample =
                            VehicleCommsSampleImpl.createFromPeriodicResponse(requestAddress, datum, signalsByPacketId);

                        // Both clocks move with each sample, so silence is measured from the
                        // newest response.
                        lastMessageTimestamp = sample.getTimestamp();
                        lastMessagePCTimeMillisec = System.currentTimeMillis();

                        publishEvent(sample);
                    }

                    // Checked again before reading errors because stop sets dataChannel to null.
                    if (dataChannel == null) {
                        return;
                    }

                    J2534Exception ex = dataChannel.getException();
                    if (ex != null) {
                        J2534ErrorEventImpl newError = J2534ErrorEventImpl.createFrom(ex);

                        publishEvent(newError);

                        // Other error codes are only published as events; a disconnected device
                        // also ends the poll with an IOException.
                        if (ex.getErrorCode() == ErrorCode.ERR_DEVICE_NOT_CONNECTED.getCode()) {
                            // the error event has been published; fail if the device is no longer connected
                            throw new IOException("Device not connected");
                        }
                    }
                }
            });
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public void stop() throws IOException {
        // stop does not take stateLock; it runs the base stop first and then stops all periodic
        // data on the service.
        super.stop();

        doDaqAction(new DaqAction() {
            @Override
            public void doAction() throws VciDeviceException, XPathExpressionException, DiagnosticServerException,
                    IOException {
                try {
                    TransactionResult<Response> result = service.stopAll();
                    publishBasicTransactionEvents(result);
                } finally {
                    // The channel is closed and cleared even if stopAll throws, so the null checks
                    // in doNextRequest see that it is gone.
                    if (dataChannel != null) {
                        dataChannel.close();
                        dataChannel = null;
                    }
                }
            }
        });
    }
}
