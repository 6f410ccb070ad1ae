/*
 * Strategy for the 10R80 variant, created when the baton owner's procedure id is G2471112. It
 * reports a fixed id, tool type and variant name and holds the view it is given.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.strategy;

import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractApplicationView;
import com.melbevan.otx.services.vehicle.file.ToolType;

public class TransmissionClutchCircuitLeaktest10r80ExecStrategy implements ITransmissionClutchExecStrategy {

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
		return "G2471112";
	}
	
	@Override
	public ToolType getToolType() {
	    return ToolType.TRANSMISSION_CLUTCH;
	}

	@Override
    public String getVariant() {
        // Because this differs from "10R60", the precondition screen uses its default screen and
        // thread names for this variant.
        return "10R80";
    }
}
