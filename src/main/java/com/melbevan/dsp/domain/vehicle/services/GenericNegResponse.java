package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;

import java.util.List;

/**
 * A negative response to a routine request: which module, which routine data, which code.
 */
public class GenericNegResponse {

    private final int moduleaddr;

    private final List<Integer> routinedata;

    private final NegativeResponseCode negResponseCode;

    public GenericNegResponse(int moduleaddr, List<Integer> routinedata, NegativeResponseCode negResponseCode) {
        this.moduleaddr = moduleaddr;
        this.routinedata = routinedata;
        this.negResponseCode = negResponseCode;
    }

    public int getModuleaddr() {
        return moduleaddr;
    }

    public List<Integer> getRoutinedata() {
        return routinedata;
    }

    public NegativeResponseCode getNegResponseCode() {
        return negResponseCode;
    }

    /** The negative response code as its number, for example 0x22. */
    public int getErrcode() {
        return negResponseCode.getCode();
    }
}
