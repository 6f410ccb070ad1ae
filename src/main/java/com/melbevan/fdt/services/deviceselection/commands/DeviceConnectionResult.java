/*
 * Describes the outcome of a device connection attempt as a mutable record: whether it ended
 * connected or disconnected, which kind of interface produced it, a failure code, and the device
 * involved.
 */
package com.melbevan.fdt.services.deviceselection.commands;

import com.melbevan.fdt.services.vcmii.device.Device;

public interface DeviceConnectionResult {

    enum STATUS {
        CONNECTED, DISCONNECTED
    }

    /**
     * Lists fewer types than DeviceType: no VCMIII, GENERIC or UNKNOWN.
     */
    enum RESULT_TYPE {
        J2534, VCMII, VCMM
    }

    STATUS getConnectionStatus();

    RESULT_TYPE getResultType();

    int getFailureCode();

    void setFailureCode(long failureCode);

    void setConnectionStatus(STATUS status);

    void setResultType(RESULT_TYPE resultType);

    void setDevice(Device device);

    Device getDevice();
}
