/*
 * Holds a module address, a vehicle network protocol, a GGDS flag, two DTC numbers, a failure type
 * and a status byte. Values are set once in the constructor and then only read through getters.
 */
package com.melbevan.fdt.application.selftest.remote.diag;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;

public class RDDTCSnapShotInput {
    
    private int moduleAddr;
    private VehicleNetwork protocol;
    private boolean bGGDS;
    private int dtcNum1;
    private int dtcNum2;
    private int failureType;
    private int statusByte;

    /**
     * Stores the arguments as given, without checks: address, protocol, GGDS flag, first and
     * second DTC number, failure type, status byte.
     */
    public RDDTCSnapShotInput(int modAddr, VehicleNetwork prot, boolean bGGDSflag, int dtcNumber1, int dtcNumber2, int failType, int statusByte) {
        moduleAddr = modAddr;
        protocol = prot;
        bGGDS = bGGDSflag;
        dtcNum1 = dtcNumber1;
        dtcNum2 = dtcNumber2;
        failureType = failType;
        this.statusByte = statusByte;
    }

    public int getStatusByte() {
        return statusByte;
    }

    public int getDTCNum1() {
        return dtcNum1;
    }

    public int getDTCNum2() {
        return dtcNum2;
    }

    public int getFailureType() {
        return failureType;
    }

    public int getModuleAddr() {
        return moduleAddr;
    }

    public VehicleNetwork getVehicleNetworkProtocol() {
        return protocol;
    }

    /**
     * Returns the flag passed to the constructor as bGGDSflag.
     */
    public boolean isGGDSModule() {
        return bGGDS;
    }

}
