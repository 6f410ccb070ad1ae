package com.melbevan.etis.runtime.services.vehicle.comms.impl.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.AddressingScheme;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;

/**
 * The services of one ECU sent through the connection to the VCI: requests go to the ECU's
 * address, or to the functional address with every ECU answering.
 */
public class DeviceConnectionServiceFactory extends AbstractServiceFactory {

    /** The lowest and highest OBD request ids whose ECUs answer at the request id plus 8. */
    private static final int OBD_FIRST = 0x7E0;
    private static final int OBD_LAST = 0x7E7;
    private static final int OBD_RESPONSE_OFFSET = 8;
    /** ReadDataByPeriodicIdentifier: the factory that starts it receives the ECU's periodic messages. */
    private static final int PERIODIC_SID = 0x2A;

    private final DeviceConnection connection;
    private final int requestAddress;

    /**
     * @param requestAddress the address requests are sent to: the ECU's, or the functional one
     * @param targetAddress the ECU whose MDX describes the services
     */
    public DeviceConnectionServiceFactory(final DeviceConnection connection, final int requestAddress, final long targetAddress,
            final MdxResolver mdxResolver) {
        super(targetAddress, mdxResolver);
        this.connection = connection;
        this.requestAddress = requestAddress;
    }

    /** Functional when requests go to another address than the described ECU's. */
    @Override
    public AddressingScheme getAddressingScheme() {
        return requestAddress == getTargetAddress() ? AddressingScheme.PHYSICAL : AddressingScheme.FUNCTIONAL;
    }

    @Override
    protected List<byte[]> transmit(final byte[] request) throws VciDeviceException {
        final List<byte[]> answers = new ArrayList<>();
        for (List<byte[]> each : transmitByResponder(request).values()) {
            answers.addAll(each);
        }
        return answers;
    }

    /**
     * The answers keyed by the address each ECU answers from: the OBD ids 7E0..7E7 answer from
     * 7E8..7EF, other ECUs from their request address.
     */
    @Override
    protected Map<Long, List<byte[]>> transmitByResponder(final byte[] request) throws VciDeviceException {
        final Map<Integer, byte[]> answers;
        if ((request[0] & 0xFF) == PERIODIC_SID) {
            connection.setPeriodicReceiver(requestAddress, this::receivePeriodicMessage);
        }
        try {
            answers = connection.transmit(requestAddress, request);
        } catch (J2534Exception e) {
            throw new VciDeviceException("Request to 0x" + Integer.toHexString(requestAddress) + " failed: " + e.getMessage(), e);
        }
        final Map<Long, List<byte[]>> byResponder = new LinkedHashMap<>();
        for (Map.Entry<Integer, byte[]> answer : answers.entrySet()) {
            final int address = answer.getKey();
            final long responder = address >= OBD_FIRST && address <= OBD_LAST ? address + OBD_RESPONSE_OFFSET : address;
            byResponder.put(responder, Collections.singletonList(answer.getValue()));
        }
        return byResponder;
    }
}
