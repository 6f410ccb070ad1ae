package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;

/**
 * An on-demand self test of one module: the routine to start (service 0x31), how long to wait for
 * its results, and the delay before the results are asked for.
 */
public class OnDemandDTCInput {

    private final int moduleAddr;

    private final VehicleNetwork network;

    private final boolean ggds;

    private final int routineId;

    private final int retryTimeoutSec;

    private int delayBeforeRequestResultsMs;

    public OnDemandDTCInput(int moduleAddr, VehicleNetwork network, boolean ggds, int routineId,
            int retryTimeoutSec) {
        this.moduleAddr = moduleAddr;
        this.network = network;
        this.ggds = ggds;
        this.routineId = routineId;
        this.retryTimeoutSec = retryTimeoutSec;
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

    public int getRoutineId() {
        return routineId;
    }

    public int getRetryTimeoutSec() {
        return retryTimeoutSec;
    }

    public int getDelayBeforeRequestResultsMs() {
        return delayBeforeRequestResultsMs;
    }

    public void setDelayBeforeRequestResultsMs(int delayBeforeRequestResultsMs) {
        this.delayBeforeRequestResultsMs = delayBeforeRequestResultsMs;
    }
}
