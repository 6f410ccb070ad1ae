/*
 * Carries one extended data request as fixed values set in the constructor. Equality and hashing
 * cover the module, the network and all three DTC bytes, so requests can be used as map and set
 * keys.
 */
package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;

import java.util.Objects;

/**
 * A request for the extended data records (UDS 0x19 0x06) of one DTC of one module: its three
 * bytes (two of code, one failure type).
 */
public class EXTDtcInput {

    private final int moduleAddr;

    private final VehicleNetwork network;

    private final int dtcNumber1;

    private final int dtcNumber2;

    /**
     * The failure type byte; with dtcNumber1 and dtcNumber2 it names the DTC, for example 03 00 00
     * for P0300 with failure type 00.
     */
    private final int dtcNumber3;

    public EXTDtcInput(int moduleAddr, VehicleNetwork network, int dtcNumber1, int dtcNumber2, int dtcNumber3) {
        this.moduleAddr = moduleAddr;
        this.network = network;
        this.dtcNumber1 = dtcNumber1;
        this.dtcNumber2 = dtcNumber2;
        this.dtcNumber3 = dtcNumber3;
    }

    public int getModuleAddr() {
        return moduleAddr;
    }

    public VehicleNetwork getNetwork() {
        return network;
    }

    public int getDtcNumber1() {
        return dtcNumber1;
    }

    public int getDtcNumber2() {
        return dtcNumber2;
    }

    public int getDtcNumber3() {
        return dtcNumber3;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EXTDtcInput)) {
            return false;
        }
        EXTDtcInput that = (EXTDtcInput) other;
        // Every field takes part, so the same DTC requested of the same module on another network
        // is a different request.
        return moduleAddr == that.moduleAddr && network == that.network && dtcNumber1 == that.dtcNumber1
                && dtcNumber2 == that.dtcNumber2 && dtcNumber3 == that.dtcNumber3;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal requests always hash alike.
        return Objects.hash(moduleAddr, network, dtcNumber1, dtcNumber2, dtcNumber3);
    }
}
