package com.melbevan.otx.services.deviceconnection;

import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.services.vci.VCIDevice;

import java.util.Map;

/**
 * An open link to the vehicle through the connected VCI: one diagnostic request to one module
 * address in, that module's response out.
 */
public interface VehicleConnection {

    /**
     * Sends the request bytes (service id first) to the module at the address, or to every module
     * for the functional address 0x7DF, and returns each answer keyed by the answering module's
     * address; empty when no module answers.
     */
    Map<Integer, byte[]> sendRequest(int address, byte[] request) throws VehicleConnectionException;

    /** The VCI this connection runs through. */
    VCIDevice getVciDevice();

    boolean isOpen();

    /** The product name of the VCI this connection runs through; null when it has none. */
    default String getDeviceType() {
        return getVciDevice() == null ? null : getVciDevice().getpName();
    }
}
