package com.melbevan.dsp.domain.vehicle.comms.api;

import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One diagnostic frame on a vehicle network: four bytes of CAN identifier (big-endian) followed
 * by the UDS/OBD payload, service id first.
 */
public class VehicleMessage {

    private static final int HEADER_LENGTH = 4;

    private final VehicleNetwork network;

    private final byte[] data;

    public VehicleMessage(VehicleNetwork network, byte[] data) {
        this.network = network;
        this.data = data.clone();
    }

    public VehicleMessage(VehicleNetwork network, int canId, byte[] payload) {
        this(network, ByteBuffer.allocate(HEADER_LENGTH + payload.length).putInt(canId).put(payload).array());
    }

    public VehicleNetwork getNetwork() {
        return network;
    }

    /** Header and payload. */
    public byte[] getData() {
        return data.clone();
    }

    public int getCanId() {
        return ByteBuffer.wrap(data, 0, HEADER_LENGTH).getInt();
    }

    /** The payload after the CAN identifier. */
    public byte[] getPayload() {
        return Arrays.copyOfRange(data, HEADER_LENGTH, data.length);
    }

    /** Whether the payload is a negative response (0x7F, service id, response code). */
    public boolean isNegativeResponse() {
        return data.length > HEADER_LENGTH && (data[HEADER_LENGTH] & 0xFF) == 0x7F;
    }

    /** The negative response code the payload carries; success when the response is positive. */
    public NegativeResponseCode getNegativeResponseCode() {
        if (!isNegativeResponse()) {
            return NegativeResponseCode.success;
        }
        return data.length > HEADER_LENGTH + 2 ? NegativeResponseCode.fromCode(data[HEADER_LENGTH + 2] & 0xFF)
                : NegativeResponseCode.unknown;
    }

    /**
     * Header and payload as upper-case hex bytes, each followed by a space, for example
     * "00 00 07 E8 62 F8 10 01 ": the last n bytes are the last 3 * n characters.
     */
    public String getDataAsString() {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02X ", b & 0xFF));
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return network + " " + getDataAsString();
    }

    /** @return the CAN id of the message, which for an answer names the module that sent it */
    public int getMessageId() {
        return getCanId();
    }
}
