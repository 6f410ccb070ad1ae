package com.melbevan.dsp.domain.vehicle.module.data;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;

/**
 * The answer of a module to a ReadMemoryByAddress (0x23) request: the message as received, whose
 * data is the CAN identifier, the positive response id 0x63 and the memory bytes.
 */
public class ReadDmrMemoryByAddress {

    private final String address;

    private final VehicleMessage message;

    public ReadDmrMemoryByAddress(String address, VehicleMessage message) {
        this.address = address;
        this.message = message;
    }

    /** The memory address read, as hex without "0x". */
    public String getAddress() {
        return address;
    }

    public VehicleMessage getMessage() {
        return message;
    }
}
