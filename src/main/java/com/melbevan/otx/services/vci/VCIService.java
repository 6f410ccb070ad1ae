package com.melbevan.otx.services.vci;

import com.melbevan.otx.services.vci.exception.VCIException;

import java.util.List;

/**
 * Receiver of the VCI commands: the vehicle communication interfaces installed on this machine.
 */
public interface VCIService {

    List<VCIDevice> getInstalledVCIDevices() throws VCIException;

    /** Vehicle battery voltage in millivolts, read through the connected VCI; -1 without one. */
    int requestVehicleBatteryVoltage();

    void resetPreviousUsbDevice();
}
