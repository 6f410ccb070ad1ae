/*
 * Turns BECM data identifier reads into numbers through the DSP comms of impl, always on the
 * network fixed at construction. connectComms and disconnectComms open and close that connection.
 * Both readDid and readDidValue go through readDidData, which builds one request and checks only
 * the last reply. They differ only in whether a set top bit in the first data byte makes the
 * result negative.
 */
package com.melbevan.fdt.application.jv.bev.batthealth.template;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.jv.bev.batthealth.JVBevBattHealthImpl;
import com.melbevan.fdt.application.jv.bev.batthealth.becm.BevVehicleHistory;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the BECM's DIDs (ReadDataByIdentifier, service 0x22) through impl's DSP comms on the network
 * given at construction. A negative response is written to the vehicle history, when there is one,
 * and thrown.
 */
public class NewCommsInteraction {

    private static final Logger LOG = LoggerFactory.getLogger(NewCommsInteraction.class);

    /**
     * Service byte written into each request, and also reported as the service in the
     * NegativeResponse and the history entry.
     */
    private static final int READ_DID_SERVICE = 0x22;

    /**
     * First payload byte of a refused request; such a reply carries its response code in its third
     * byte.
     */
    private static final int NEGATIVE_RESPONSE = 0x7F;

    private final CommsServicesReadPCM impl;

    /**
     * Null when built by the protected constructor, in which case negative replies are thrown
     * without being recorded.
     */
    private final BevVehicleHistory bevVehicleHistory;

    private final VehicleNetwork networkType;

    public NewCommsInteraction(JVBevBattHealthImpl impl, BevVehicleHistory bevVehicleHistory,
            VehicleNetwork networkType, HmiInteraction hmi) {
        this.impl = impl;
        this.bevVehicleHistory = bevVehicleHistory;
        this.networkType = networkType;
    }

    /**
     * For a tool that keeps no vehicle history of its negative responses.
     */
    protected NewCommsInteraction(CommsServicesReadPCM impl, VehicleNetwork networkType) {
        this.impl = impl;
        this.bevVehicleHistory = null;
        this.networkType = networkType;
    }

    public void connectComms() {
        try {
            impl.setupDSP(networkType);
            // Gives the connection 100 ms before the first request.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so code further up can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        } catch (VehicleCommsException e) {
            LOG.error("fail to init DSP comms", e);
        }
    }

    public void disconnectComms() {
        try {
            impl.disconnectDSP();
        } catch (VehicleCommsException e) {
            LOG.error("fail to disconnect DSP comms", e);
        }
    }

    /**
     * @return the DID's data as an unsigned big-endian number
     */
    public double readDid(int moduleAddress, int did)
            throws VehicleCommsException, NegativeResponsesException, NoResponseException {
        byte[] data = readDidData(moduleAddress, did);
        // Each byte shifts the total left eight bits, e.g. {0x0F, 0xA0} gives 0x0FA0 = 4000.
        // Masking with 0xFF stops Java's signed byte from spreading ones. With more than eight
        // bytes the leading ones are shifted out.
        long value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * @return the DID's data as a signed (two's complement) big-endian number, as temperatures and
     *     cell voltages are sent
     */
    public double readDidValue(int moduleAddress, int did)
            throws VehicleCommsException, NegativeResponsesException, NoResponseException {
        byte[] data = readDidData(moduleAddress, did);
        // Starting from -1 (all ones) when the first byte's top bit is set sign-extends the
        // result: {0xFF, 0x38} goes -1, then -1, then -200, while {0x00, 0xC8} gives 200. Empty
        // data gives 0.
        long value = data.length > 0 && data[0] < 0 ? -1 : 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    private byte[] readDidData(int moduleAddress, int did)
            throws VehicleCommsException, NegativeResponsesException, NoResponseException {
        // Seven bytes: the four-byte module address, big-endian as ByteBuffer writes by default,
        // then the service byte and the DID's low 16 bits.
        ByteBuffer request = ByteBuffer.allocate(7);
        request.putInt(moduleAddress);
        request.put((byte) READ_DID_SERVICE);
        request.putShort((short) did);
        List<VehicleMessage> responses = impl.sendDSPDomainCommsRequest(
                Collections.singletonList(new VehicleMessage(networkType, request.array())), 1, true, 200);
        if (responses == null || responses.isEmpty()) {
            throw new NoResponseException("No response to DID " + Integer.toHexString(did));
        }
        // When several responses come back, only the last one is inspected.
        byte[] payload = responses.get(responses.size() - 1).getPayload();
        // The negative check runs first, so a 0x7F reply is reported as refused rather than copied
        // out as DID data.
        if (payload.length >= 3 && (payload[0] & 0xFF) == NEGATIVE_RESPONSE) {
            int nrc = payload[2] & 0xFF;
            if (bevVehicleHistory != null) {
                bevVehicleHistory.writeVHJVVehNegResponseAnalysis(READ_DID_SERVICE, "Negative response to DID read",
                        Integer.toHexString(nrc), did);
            }
            throw new NegativeResponsesException("Negative response to DID " + Integer.toHexString(did),
                    Collections.singletonList(new NegativeResponse(READ_DID_SERVICE, nrc)));
        }
        // Under three bytes there is neither a full negative reply nor a service-and-DID echo, so
        // no data can be taken.
        if (payload.length < 3) {
            throw new NoResponseException("Short response to DID " + Integer.toHexString(did));
        }
        // Positive response: 0x62, the DID's two bytes, then its data.
        return Arrays.copyOfRange(payload, 3, payload.length);
    }
}
