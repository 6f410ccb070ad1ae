/*
 * Strategy for the 10R60 variant, which getStrategy returns when the baton owner's procedure id is
 * G2526938. It reports a fixed id, tool type and variant name and holds the view it is given.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.strategy;

import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractApplicationView;
import com.melbevan.otx.services.vehicle.file.ToolType;

public class TransmissionClutchCircuitLeaktest10r60ExecStrategy implements ITransmissionClutchExecStrategy {

	/**
	 * Null until setHmiApplicationView is called; getSingleton returns whatever was set last.
	 */
	private ITransmissionClutchLeakTestAbstractApplicationView applicationView;
	
	@Override
	public ITransmissionClutchLeakTestAbstractApplicationView getSingleton() {
		return applicationView;
	}

	@Override
	public void setHmiApplicationView(ITransmissionClutchLeakTestAbstractApplicationView ihmi) {
		this.applicationView = ihmi;
	}

	@Override
	public String getGnumber() {
		return "G2526938";
	}

	@Override
	public ToolType getToolType() {
	    return ToolType.TRANSMISSION_CLUTCH_10R60;
	}
	
	@Override
    public String getVariant() {
        // VehicleInParkPreConditionScreen compares against this exact string to choose its 10R60
        // screen and thread names.
        return "10R60";
    }
}
