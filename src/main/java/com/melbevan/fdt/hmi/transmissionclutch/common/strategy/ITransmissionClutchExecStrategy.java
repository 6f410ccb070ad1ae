/*
 * Contract for a per-variant leak-test strategy. It holds the application view set through
 * setHmiApplicationView and returned by getSingleton, and reports the variant's procedure id, tool
 * type and variant name.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.strategy;

import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractApplicationView;
import com.melbevan.otx.services.vehicle.file.ToolType;

public interface ITransmissionClutchExecStrategy {
	
	ITransmissionClutchLeakTestAbstractApplicationView getSingleton();
	
	void setHmiApplicationView(ITransmissionClutchLeakTestAbstractApplicationView ihmi);
	
	String getGnumber();
	
	ToolType getToolType();
	
	String getVariant();
}
