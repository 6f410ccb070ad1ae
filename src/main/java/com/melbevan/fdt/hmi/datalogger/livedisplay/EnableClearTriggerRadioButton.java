/*
 * Works out, for one signal, whether it has an active trigger, and so which of the enable and
 * clear trigger radio buttons should be active. It returns the signal ID when a trigger is found
 * and an empty string otherwise. A trigger counts as present when the trigger type is neither NONE
 * nor null, or, with a null type, when the selected state is not -1. Both flags start false and
 * only hold meaningful values after one of the two methods has run.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

public class EnableClearTriggerRadioButton {
	
	private HmiSignal hmiSignal;
	private boolean signalSelectedWithoutTrigger;
	private boolean signalSelectedWithTrigger;

	public EnableClearTriggerRadioButton(HmiSignal hmiSignal){
		this.hmiSignal=hmiSignal;
		this.signalSelectedWithoutTrigger=false;
		this.signalSelectedWithTrigger=false;
	}

	/**
	 * @return the signalSelectedWithoutTrigger
	 */
	public boolean isSignalSelectedWithoutTrigger() {
		return signalSelectedWithoutTrigger;
	}

	public boolean isSignalSelectedWithTrigger() {
		return signalSelectedWithTrigger;
	}

	/**
	 * For multiple signals, a triggered signal sets both flags true, so both buttons stay
	 * available.
	 */
	public String multipleSignalsSetWithTriggers(){
		String signalAcrnym="";
		if(hmiSignal.getTriggerSettings()!=null){
			//check for Trigger Type
			if(hmiSignal.getTriggerSettings().getTriggerType()!=RangeLimitsType.NONE){
				// A null trigger type passes the NONE test above, so it falls through to the
				// selected-state check.
				if(!(hmiSignal.getTriggerSettings().getTriggerType()==null)){
					//to activate ClearTriggerRadioButton
					this.signalSelectedWithTrigger=true;
					this.signalSelectedWithoutTrigger=true;
					signalAcrnym=hmiSignal.getSignalID();
				}else if(hmiSignal.getTriggerSettings().getSelectedState()!=-1){
					
					this.signalSelectedWithTrigger=true;
					this.signalSelectedWithoutTrigger=true;
					signalAcrnym=hmiSignal.getSignalID();
				}
				else{
					
					this.signalSelectedWithTrigger=false;
					this.signalSelectedWithoutTrigger=true;
				}
			}
			else {
					
					this.signalSelectedWithTrigger=false;
					this.signalSelectedWithoutTrigger=true;
				}
			}
		else {
				
				this.signalSelectedWithTrigger=false;
				this.signalSelectedWithoutTrigger=true;
			}

			return signalAcrnym;
		}

		/**
		 * For a single signal, a trigger turns the clear flag on and the enable flag off; every
		 * other case does the reverse.
		 */
		public String singleSignalSetWithTrigger(){
			String signalAcrnym="";
			if(hmiSignal.getTriggerSettings()!=null){
				//check for Trigger Type
				if(hmiSignal.getTriggerSettings().getTriggerType()!=RangeLimitsType.NONE){
					if(!(hmiSignal.getTriggerSettings().getTriggerType()==null)){
						//to activate ClearTriggerRadioButton
						this.signalSelectedWithTrigger=true;
						//to deactivate Enable radio button when Clear button selected
						this.signalSelectedWithoutTrigger=false;
						signalAcrnym=hmiSignal.getSignalID();
					}else if(hmiSignal.getTriggerSettings().getSelectedState()!=-1){
						//to activate ClearTriggerRadioButton
						this.signalSelectedWithTrigger=true;
						//to deactivate Enable radio button when Clear button selected
						this.signalSelectedWithoutTrigger=false;
						signalAcrnym=hmiSignal.getSignalID();
					}
				
					else{
						
						this.signalSelectedWithTrigger=false;
						this.signalSelectedWithoutTrigger=true;
					}
				}
				else {
						
						this.signalSelectedWithTrigger=false;
						this.signalSelectedWithoutTrigger=true;
					}
				}
			else {
					
					this.signalSelectedWithTrigger=false;
					this.signalSelectedWithoutTrigger=true;
				}

				return signalAcrnym;
			}
}
