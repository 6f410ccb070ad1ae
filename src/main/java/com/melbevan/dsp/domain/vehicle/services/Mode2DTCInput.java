package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;

import java.util.List;

/**
 * A request for the OBD freeze frame (mode 02) of one module, with the continuous DTCs the
 * module reported (five-character codes) to find the one that stored the frame.
 */
public class Mode2DTCInput {

    private final int moduleAddr;

    private final VehicleNetwork network;

    private final boolean ggds;

    private final List<String> contDtcs;

    public Mode2DTCInput(int moduleAddr, VehicleNetwork network, boolean ggds, List<String> contDtcs) {
        this.moduleAddr = moduleAddr;
        this.network = network;
        this.ggds = ggds;
        this.contDtcs = contDtcs;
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

    public List<String> getContDtcs() {
        return contDtcs;
    }
}
