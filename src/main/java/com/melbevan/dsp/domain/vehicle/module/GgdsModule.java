package com.melbevan.dsp.domain.vehicle.module;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;

/**
 * A module of the virtual network that follows the GGDS diagnostic specification.
 */
public class GgdsModule extends BaseModule {

    public GgdsModule(int address, VehicleNetwork networkProtocol) {
        super(address, networkProtocol);
    }
}
