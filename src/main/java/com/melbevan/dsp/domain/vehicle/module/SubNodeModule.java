package com.melbevan.dsp.domain.vehicle.module;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;

/**
 * A module reached through a gateway module.
 */
public class SubNodeModule extends BaseModule {

    public SubNodeModule(int address, VehicleNetwork networkProtocol) {
        super(address, networkProtocol);
    }
}
