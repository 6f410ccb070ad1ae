/*
 * Picks the transmission clutch execution strategy from the procedure id of the current baton
 * owner. Each of the two strategy instances is created lazily and cached in a static field.
 * getStrategy first calls createStrategy, then asks for the baton owner again and returns the
 * cached instance for that id.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.strategy;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;

public class DetermineTransmissionClutchExecStrategy {
	
	/**
	 * Set by createStrategy only when the owner's id is G2471112; otherwise it stays null.
	 */
	private static ITransmissionClutchExecStrategy transmissionclutch10r80strategy = null;
	private static ITransmissionClutchExecStrategy transmissionclutch10r60strategy = null;

	public static ITransmissionClutchExecStrategy getStrategy(){
		
		createStrategy();		
		
		BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
		if (batonOwner != null && batonOwner.getApplication() != null) {
		    // Any id other than G2526938, including unknown ones, falls to the 10R80 field, which
		    // is null unless an earlier call saw G2471112.
		    if (batonOwner.getApplication().getProcUid().equalsIgnoreCase(
		            "G2526938")) {
		        return transmissionclutch10r60strategy;
		    } else {
		        return transmissionclutch10r80strategy;
		    }
		}
		// Reached when there is no baton owner or it has no application.
		return null;
	}
	
	/**
	 * Creates the strategy instance matching the baton owner's procedure
	 */
	private static void createStrategy() {
	    
	    BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
	    if (batonOwner != null && batonOwner.getApplication() != null) {
    	        if (transmissionclutch10r80strategy == null && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2471112")) {
    			      transmissionclutch10r80strategy = new TransmissionClutchCircuitLeaktest10r80ExecStrategy();
    		    }
                if (transmissionclutch10r60strategy == null && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2526938")) {
                    transmissionclutch10r60strategy = new TransmissionClutchCircuitLeaktest10r60ExecStrategy();
                }
	    }
	}
}
