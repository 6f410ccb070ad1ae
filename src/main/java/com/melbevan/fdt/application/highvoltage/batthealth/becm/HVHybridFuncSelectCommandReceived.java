package com.melbevan.fdt.application.highvoltage.batthealth.becm;

import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands.HVHybridFuncSelectCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This command receiver will invoke the appropriate method 
 * in the BatteryHealth module class depending on the user selection. 
 * 
 * In this implementation, its calling the method with user selected
 * hybrid functionality option from CT side. 
 *
 */
public class HVHybridFuncSelectCommandReceived implements HVHybridFuncSelectCommandReceiver{
	
	private final static transient Logger LOG = LoggerFactory.getLogger(HVHybridFuncSelectCommandReceived.class);
	
	private HighVoltageBattHealthprogrammingImpl impl;
	

	/**
	 * Every selection is forwarded to this programming instance.
	 */
	public HVHybridFuncSelectCommandReceived(final HighVoltageBattHealthprogrammingImpl highVoltageBattHealthprogramming) {
		super();
		this.impl = highVoltageBattHealthprogramming;
	}

	/**
	 * The option string is passed on unchanged. It is not checked or validated here.
	 */
	@Override
	public void executeHybridFuncSelect(final String hybridFuncOptionSelected){
		
		impl.runSelectedBHHybridFunctionality(hybridFuncOptionSelected);
	
	}
}
