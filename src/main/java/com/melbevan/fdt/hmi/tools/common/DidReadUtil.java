/*
 * Reads data identifiers from one vehicle node over an SAE J1962 comms channel that the
 * constructor opens once. Each DID becomes a hex request made of the node address, 22 and the DID.
 * That request is sent through DiagComUtils on the shared channel, and responses are kept in input
 * order. The channel keeps its timing overrides for its whole life. close must be called once
 * reading is finished, because nothing else here releases the channel.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.etis.runtime.apps.otx.core.BaseApplication;
import com.melbevan.etis.runtime.apps.otx.core.BinderComms;
import com.melbevan.etis.runtime.apps.otx.utils.exceptions.UnknownEncodingException;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.common.ByteFieldVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.EncodingLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.diagcom.DiagComUtils;
import com.melbevan.etis.runtime.apps.otx.utils.types.ford.ServiceFactoryReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.DataMap;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.timing.TimingParameter;
import com.melbevan.otx.command.exception.FdrsRuntimeException;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to read DIDs via J1962.
 */
public final class DidReadUtil {

    private static final Logger LOG = LoggerFactory.getLogger(DidReadUtil.class);
    /**
     * These fixed link settings are passed unchanged to BinderComms.getCommsChannelByParams for
     * every channel this class opens.
     */
    private static final String DATA_LINK_CONNECTOR_NAME = "GGDS003";
    private static final String SAE_J1962 = "SAE_J1962";
    private static final int DATA_RATE = 500_000;
    private static final long DATA_PHASE_RATE = 0L;

    private final String nodeAddress;
    private final ServiceFactoryReference channel;

    public DidReadUtil(BaseApplication application, int address, String protocolName) {
        // The address is written as eight upper-case hex digits, and the response address is the
        // request address plus 8. So 0x7E0 gives 000007E0 and 000007E8.
        nodeAddress = String.format("%08X", address);
        String nodeResponseAddress = String.format("%08X", address + 8);
        // The channel is opened here, so a channel failure surfaces from the constructor as
        // FdrsRuntimeException.
        channel = createCommsChannel(application, nodeAddress, protocolName, nodeResponseAddress);
    }

    /**
     * Read DIDs from one node
     *
     * @param didIds list of DID IDs
     * @return array of DID responses
     * @throws FdrsRuntimeException if acquisition of the response for one of the DIDs fails for any reason
     */
    public ByteFieldVariable[] readDid(String[] didIds) {
        // Each response keeps the index of its DID. An empty input sends no requests and returns
        // an empty array.
        ByteFieldVariable[] responses = new ByteFieldVariable[didIds.length];
        try {
            for (int i = 0; i < didIds.length; i++) {
                String didId = didIds[i];
                ByteFieldVariable response = new ByteFieldVariable();
                DiagComUtils.executeHexRequest(createService22Request(nodeAddress, didId), response, channel);
                LOG.info("Response for DID {}:: {}", didId, response.getValue());
                responses[i] = response;
            }

            return responses;
        } catch (UnknownEncodingException | FdrsRuntimeException | IllegalArgumentException e) {
            LOG.warn("Could not obtain response for DID {}", e);
            // Any failure stops the loop and discards the responses already read, so the caller
            // gets either all results or an exception.
            throw new FdrsRuntimeException(e);
        }
    }

    public void close() {
        closeCommsChannel(channel);
    }

    private static ByteFieldVariable createService22Request(String nodeAddress, String didId) throws UnknownEncodingException {
        // With node address 000007E0 and DID 1234, the text is 000007E0221234, which is then
        // encoded from hex digits into bytes.
        return StringLiteral.concatenate(
                (GuardedValue) StringLiteral.of(nodeAddress),
                (GuardedValue) StringLiteral.of("22"),
                (GuardedValue) StringLiteral.of(didId)
        ).encode((GuardedValue) new EncodingLiteral("HEX"));
    }

    private static ServiceFactoryReference createCommsChannel(
            BaseApplication application, String nodeAddress, String protocolName, String nodeResponseAddress
    ) {
        try {
            ServiceFactoryReference ref = new ServiceFactoryReference(
                    BinderComms.getCommsChannelByParams(
                            application, nodeAddress, nodeResponseAddress, DATA_LINK_CONNECTOR_NAME, protocolName,
                            SAE_J1962, DATA_RATE, DATA_PHASE_RATE)
            );
            // Timing overrides are put on the channel's service factory after it is created. They
            // set both the final-response and complete-response maximum wait times to 5000 ms.
            AbstractServiceFactory serviceFactory = (AbstractServiceFactory) ref.getValue().getValue();
            DataMap overrides = serviceFactory.getTimingOverrides();
            overrides.put(TimingParameter.RECEIVE_FINAL_RESPONSE_MAX_TIME.getPropertyName(),
                    new Time(5000L, TimeUnit.MILLISECONDS));
            overrides.put(TimingParameter.RECEIVE_COMPLETE_RESPONSE_MAX_TIME.getPropertyName(),
                    new Time(5000L, TimeUnit.MILLISECONDS));
            return ref;
        } catch (FordEtisRuntimeException e) {
            // Only FordEtisRuntimeException is wrapped here; other runtime exceptions pass through
            // unchanged.
            throw new FdrsRuntimeException("Could not create comms channel", e);
        }
    }

    private static void closeCommsChannel(ServiceFactoryReference channel) {
        try {
            // A VciDeviceException on close is logged, not rethrown, so close does not fail the
            // caller for it.
            channel.getValue().close();
        } catch (VciDeviceException e) {
            LOG.warn("Failed to close comms channel", e);
        }
    }
}
