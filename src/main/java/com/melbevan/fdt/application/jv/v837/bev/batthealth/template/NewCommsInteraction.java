package com.melbevan.fdt.application.jv.v837.bev.batthealth.template;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.JVV837BattHealthImpl;

/**
 * Reads the V837 BECM's DIDs the way the JV BEV tool does; V837 keeps no vehicle history of
 * negative responses.
 */
public class NewCommsInteraction extends com.melbevan.fdt.application.jv.bev.batthealth.template.NewCommsInteraction {

    public NewCommsInteraction(JVV837BattHealthImpl impl, VehicleNetwork networkType) {
        super(impl, networkType);
    }
}
