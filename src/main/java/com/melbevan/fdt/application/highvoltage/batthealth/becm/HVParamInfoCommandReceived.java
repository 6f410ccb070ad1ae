package com.melbevan.fdt.application.highvoltage.batthealth.becm;

import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands.HVParamInfoCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This command receiver will invoke the appropriate method 
 * in the BatteryHealth module class depending on the user actions. 
 * 
 * In this implementation, the received parameter info is logged
 * and the app is stopped.
 *
 */

public class HVParamInfoCommandReceived implements HVParamInfoCommandReceiver{
	
	private static final transient Logger LOG = LoggerFactory.getLogger(HVParamInfoCommandReceived.class);
	private HighVoltageBattHealthprogrammingImpl impl;
	
	
/**
 * Keeps the programming instance so a parameter reply can stop the app.
 */
public HVParamInfoCommandReceived(final HighVoltageBattHealthprogrammingImpl highVoltageBattHealthprogramming) {
		super();
		this.impl = highVoltageBattHealthprogramming;
	}

	/**
	 * Only logs the parameters. Any call then ends the app, whatever the parameter string holds.
	 */
	@Override
	public void executeParamInfo(String paramInfo) {
		
		LOG.info("Selected params received in CT :"+paramInfo);
		
		impl.stopApp();	
	}
}
