/*
 * Starts and stops periodic transmission of DIDs on one ECU and routes the periodic messages that
 * come back to a listener channel. start sends 2A, the transmission mode and one byte per DID, and
 * on a positive answer records each DID under that byte. receive looks up the first byte of an
 * incoming message in that record and delivers the rest as that DID's data. stopAll clears the
 * record once the ECU accepts it, so messages for identifiers never started, or arriving after a
 * successful stop, are dropped. Limits and supported modes are read from the MDX on each call.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.Service2aSpecificParameters;
import com.melbevan.etis.runtime.mdx.TransmissionModeSupported;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.SimpleDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.ReadDataByPeriodicIdentifier;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.response.PeriodicDataChannel;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.response.PeriodicDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service 0x2A on one ECU. A request names each DID by its periodic identifier, the low byte of
 * its 0xF2xx number; each periodic message starts with that byte, so the started DIDs are kept to
 * tell which DID a message carries.
 */
public class ReadDataByPeriodicIdentifierImpl implements ReadDataByPeriodicIdentifier {

    private static final Logger LOG = LoggerFactory.getLogger(ReadDataByPeriodicIdentifierImpl.class);
    private static final int SID = 0x2A;
    private static final byte STOP_SENDING = 0x04;
    private static final String PARAMETERS_XPATH = "//SERVICE_2A_SPECIFIC_PARAMETERS";

    private final AbstractServiceFactory factory;
    /**
     * Keyed by the unsigned low byte of the DID number, the same byte start puts in the request;
     * for DID 0xF205 the key is 5. A later start with the same low byte replaces the earlier DID.
     * The concurrent map lets receive read while start and stopAll change it.
     */
    private final Map<Integer, Did> startedByPeriodicId = new ConcurrentHashMap<>();
    /**
     * Only read and replaced inside the synchronized getDataChannel.
     */
    private PeriodicDataChannel channel;

    public ReadDataByPeriodicIdentifierImpl(final AbstractServiceFactory factory) {
        this.factory = factory;
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return factory;
    }

    /**
     * @return the open channel, a new one once the last was closed
     */
    @Override
    public synchronized PeriodicDataChannel getDataChannel() {
        // A closed channel is replaced, so receive, which goes through this method, delivers to a
        // fresh channel after a listener closes the old one.
        if (channel == null || channel.isClosed()) {
            channel = new PeriodicDataChannel();
        }
        return channel;
    }

    @Override
    public int getMaximumElementsPerRequest() throws DiagnosticServerException {
        // The MDX value is narrowed to int.
        return (int) parameters().getMaxElementsInRequest();
    }

    @Override
    public List<TransmissionModeSupported> getTransmissionModesSupported() throws DiagnosticServerException {
        return parameters().getTransmissionModeSupported();
    }

    @Override
    public TransactionResult<SimpleDataResponse<Byte>> start(final TransmissionModeSupported mode, final Did... dids)
        throws VciDeviceException {
        // Each DID takes one request byte, so an empty DID list sends only the service id and the
        // mode.
        final byte[] request = new byte[2 + dids.length];
        request[0] = (byte) SID;
        request[1] = mode.getNumber();
        for (int i = 0; i < dids.length; i++) {
            request[2 + i] = (byte) dids[i].getNumber();
        }
        // The response value is the requested mode number, not a byte taken from the answer.
        TransactionResult<SimpleDataResponse<Byte>> result = factory.transact(request, message -> new SimpleDataResponseImpl<>(mode.getNumber()));
        // A negative or missing answer leaves the started set unchanged.
        if (result.hasPositiveResponse()) {
            for (Did did : dids) {
                startedByPeriodicId.put(did.getNumber() & 0xFF, did);
            }
        }
        return result;
    }

    @Override
    public TransactionResult<Response> stopAll() throws VciDeviceException {
        TransactionResult<Response> result = factory.transact(new byte[] {(byte) SID, STOP_SENDING},
            message -> new SimpleDataResponseImpl<>(STOP_SENDING));
        if (result.hasPositiveResponse()) {
            // Cleared only after the ECU accepts the stop, so a refused stop keeps routing
            // messages.
            startedByPeriodicId.clear();
        }
        return result;
    }

    /**
     * Puts a periodic message on the channel, as the response of the started DID it names.
     */
    public void receive(final byte[] message, final long timestampMicros) {
        // The first byte names the periodic identifier; the bytes after it become the data, and
        // the timestamp is passed through unchanged.
        Did did = startedByPeriodicId.get(message[0] & 0xFF);
        if (did == null) {
            LOG.debug("Dropping periodic message of identifier 0x{} that was not started", Integer.toHexString(message[0] & 0xFF));
            return;
        }
        getDataChannel().deliver(new PeriodicDataResponse(did,
            ByteCollection.createWrap(Arrays.copyOfRange(message, 1, message.length)), timestampMicros));
    }

    private Service2aSpecificParameters parameters() throws DiagnosticServerException {
        // Resolved anew on each call, not cached.
        return factory.getMdxResolver().resolveInstance(Service2aSpecificParameters.class, PARAMETERS_XPATH);
    }
}
