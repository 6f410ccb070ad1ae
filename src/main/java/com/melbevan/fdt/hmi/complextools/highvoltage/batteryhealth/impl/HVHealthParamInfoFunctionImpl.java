/*
 * Bridges a script call to the HV battery health view. The first argument goes to the view
 * helper's executeParamInfo, and the same arguments array is returned.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.impl;

import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HighVoltageBattHealthProgrammingHmiApplication;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HighvoltageBattHealthProgrammingApplicationView;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HVHealthParamInfoFunctionImpl {

	private static final Logger LOG = LoggerFactory.getLogger(HVHealthParamInfoFunctionImpl.class);

	private final HighVoltageBattHealthProgrammingHmiApplication hmiWebApplication;

	public HVHealthParamInfoFunctionImpl(
			HighVoltageBattHealthProgrammingHmiApplication hmiWebApplication) {
		this.hmiWebApplication = hmiWebApplication;
	}

	public Object function(Object[] arguments) {

		LOG.info("inside notify on continue function impl");
		
		HmiApplicationView hmiApplicationView = hmiWebApplication.getHmiApplicationView();

		// A null view or another view type fails this check, so nothing is forwarded. Only a match
		// reads arguments[0], which needs a non-empty array.
		if (hmiApplicationView instanceof HighvoltageBattHealthProgrammingApplicationView) 
		{
			((HighvoltageBattHealthProgrammingApplicationView)hmiApplicationView).
				getHVBattAppViewHelper().executeParamInfo(arguments[0]);
		}	
        // The array comes back unchanged whether or not it was forwarded.
        return arguments;
	}
}
