/*
 * Callbacks a parameter select screen fires when the selection changes, is confirmed, is sent to
 * CFR, or the user goes back.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

public interface ParameterRdSelectScreenListener {

	void parameterSelectionChanged(ParameterRdSelectScreenEvent event);
	
	void parameterSelectionConfirmed(ParameterRdSelectScreenEvent event); 
	
	void parameterSelectionSendToCfr(ParameterRdSelectScreenEvent event); 
		
	void goBack(ParameterRdSelectScreenEvent event);

}
