package com.melbevan.etis.vehicle.beans;

import com.melbevan.etis.vehicle.beans.evis.EvisData;

/**
 * A vehicle the tool is connected to, with the data the vehicle information service holds for it.
 */
public class PhysicalVehicle extends Vehicle {

    private EvisData evisData;

    public PhysicalVehicle(Vin vin) {
        super(vin);
    }

    public EvisData getEvisData() {
        return evisData;
    }

    public void setEvisData(EvisData evisData) {
        this.evisData = evisData;
    }
}
