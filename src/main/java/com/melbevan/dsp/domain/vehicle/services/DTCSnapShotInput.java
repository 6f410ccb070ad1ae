/*
 * Carries one snapshot or freeze frame request as fixed values set once in the constructor. Its
 * equals and hashCode compare the module, the network and the three DTC bytes, so requests can
 * serve as keys of sets and maps.
 */
package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;

import java.util.Objects;

/**
 * A request for the snapshot (UDS 0x19 0x04) or OBD freeze frame of one DTC of one module: the
 * two code bytes and the failure type byte.
 */
public class DTCSnapShotInput {

    private final int moduleAddr;

    private final VehicleNetwork network;

    private final boolean ggds;

    /**
     * dtcNumber1 and dtcNumber2 are the two code bytes, held as ints; for P0300 with failure type
     * 00 they would be 0x03 and 0x00.
     */
    private final int dtcNumber1;

    private final int dtcNumber2;

    private final int failureType;

    public DTCSnapShotInput(int moduleAddr, VehicleNetwork network, boolean ggds, int dtcNumber1, int dtcNumber2,
            int failureType) {
        this.moduleAddr = moduleAddr;
        this.network = network;
        this.ggds = ggds;
        this.dtcNumber1 = dtcNumber1;
        this.dtcNumber2 = dtcNumber2;
        this.failureType = failureType;
    }

    public int getModuleAddr() {
        return moduleAddr;
    }

    public VehicleNetwork getNetwork() {
        return network;
    }

    public boolean isGgds() {
        return ggds;
    }

    public int getDtcNumber1() {
        return dtcNumber1;
    }

    public int getDtcNumber2() {
        return dtcNumber2;
    }

    public int getFailureType() {
        return failureType;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DTCSnapShotInput)) {
            return false;
        }
        DTCSnapShotInput that = (DTCSnapShotInput) other;
        // The ggds flag takes no part in equality, so two requests that differ only in it are
        // equal and fall into one entry of a set or map.
        return moduleAddr == that.moduleAddr && network == that.network && dtcNumber1 == that.dtcNumber1
                && dtcNumber2 == that.dtcNumber2 && failureType == that.failureType;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal requests get equal hash codes
        // as HashMap and HashSet require.
        return Objects.hash(moduleAddr, network, dtcNumber1, dtcNumber2, failureType);
    }
}
