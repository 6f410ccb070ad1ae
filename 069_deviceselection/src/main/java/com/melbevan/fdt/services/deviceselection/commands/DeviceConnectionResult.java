package com.melbevan.fdt.services.deviceselection.commands;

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
}
