/*
 * Carries one routine start request as values set once in the constructor. It has no equals or
 * hashCode of its own, so as a key of the map that readGenericRoutine returns it matches only the
 * same instance.
 */
package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;

import java.util.List;

/**
 * A routine to start on one module (service 0x31, sub-function 0x01) with its option bytes.
 */
public class GenericRoutineInput {

    private final int moduleAddr;

    private final VehicleNetwork network;

    private final boolean ggds;

    private final int routineId;

    /**
     * Two separate timeouts, both in seconds as their names give them: one for waiting on a
     * pending answer, one for retrying the start.
     */
    private final int pendingTimeoutSec;

    private final int retryTimeoutSec;

    private final List<Integer> routineData;

    public GenericRoutineInput(int moduleAddr, VehicleNetwork network, boolean ggds, int routineId,
            int pendingTimeoutSec, int retryTimeoutSec, List<Integer> routineData) {
        this.moduleAddr = moduleAddr;
        this.network = network;
        this.ggds = ggds;
        this.routineId = routineId;
        this.pendingTimeoutSec = pendingTimeoutSec;
        this.retryTimeoutSec = retryTimeoutSec;
        // The list is stored as given, not copied, so any later change the caller makes to it
        // shows through getRoutineData.
        this.routineData = routineData;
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

    public int getPendingTimeoutSec() {
        return pendingTimeoutSec;
    }

    public int getRetryTimeoutSec() {
        return retryTimeoutSec;
    }

    public List<Integer> getRoutineData() {
        return routineData;
    }
}
