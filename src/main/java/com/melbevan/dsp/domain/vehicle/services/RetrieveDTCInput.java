package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;

/**
 * A request for one module's DTCs: UDS service 0x19 (report by status mask), or for a GGDS module
 * the same service, with the historical flag choosing between confirmed and all stored codes.
 */
public class RetrieveDTCInput {

    private final int moduleAddr;

    private final VehicleNetwork network;

    private final boolean ggds;

    private final boolean historical;

    public RetrieveDTCInput(int moduleAddr, VehicleNetwork network, boolean ggds, boolean historical) {
        this.moduleAddr = moduleAddr;
        this.network = network;
        this.ggds = ggds;
        this.historical = historical;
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

    public boolean isHistorical() {
        return historical;
    }
}
