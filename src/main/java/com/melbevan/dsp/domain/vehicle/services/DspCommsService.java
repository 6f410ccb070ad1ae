package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.ReadDmrMemoryByAddress;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * Physical diagnostic services of one tool run: memory reads, IO control of a signal, the end of
 * the extended session and of tester present.
 */
public interface DspCommsService {

    /** The DID/PID and DTC services, shared with the self test. */
    SelftestService getSelftestService();

    /**
     * Reads four bytes of module memory at the address (hex, without "0x") by ReadMemoryByAddress.
     */
    ReadDmrMemoryByAddress readDataByAddress(int moduleAddr, String address) throws VehicleCommsException;

    /**
     * Commands the signal to the value by InputOutputControlByIdentifier (0x2F): the signal's DID,
     * the control option bytes, the value in the signal's bits, then the enable mask bytes.
     */
    void requestIOControl(int moduleAddr, Signal signal, byte[] controlOption, int value, byte[] mask)
            throws VehicleCommsException;

    /** Returns every module this service talked to to the default session. */
    void exitExtendedDiagSession() throws VehicleCommsException;

    /** Stops the tester present messages of all modules. */
    void stopTesterPresense();
}
