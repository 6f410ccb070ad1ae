package com.melbevan.etis.runtime.vci.j2534.api.device;

import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * An open connection to a J2534 pass-thru device.
 */
public interface DeviceConnection {

    /** The vehicle battery voltage on the DLC, in millivolts. */
    int getVehicleBatteryVoltage();

    /**
     * Sends one diagnostic request (service id first) to the module at the address, or to every
     * module for the functional address 0x7DF, and returns each answer keyed by the answering
     * module's address; empty when no module answers.
     */
    Map<Integer, byte[]> transmit(int address, byte[] request) throws J2534Exception;

    /**
     * Hands the periodic messages (periodic identifier, then the DID record; timestamp in
     * microseconds) of the module at the address to the receiver; a device without periodic
     * reception ignores it.
     */
    default void setPeriodicReceiver(int address, BiConsumer<byte[], Long> receiver) {
    }
}
