/*
 * Bridges a script call to the HV battery health view by passing the first argument to the view
 * helper's updateChecksum, then returns the arguments array unchanged. A null view or any other
 * view type means nothing is forwarded.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.impl;

import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HighVoltageBattHealthProgrammingHmiApplication;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HighvoltageBattHealthProgrammingApplicationView;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HVHealthUpdateChecksumFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(HVHealthUpdateChecksumFunctionImpl.class);
    private HighVoltageBattHealthProgrammingHmiApplication highVoltageBattHealthProgrammingHmiApplication;

    public HVHealthUpdateChecksumFunctionImpl(
    		HighVoltageBattHealthProgrammingHmiApplication highVoltageBattHealthProgrammingHmiApplication)
    {
        this.highVoltageBattHealthProgrammingHmiApplication = highVoltageBattHealthProgrammingHmiApplication;
    }

    public Object function(final Object[] arguments)
    {
        HmiApplicationView hmiApplicationView = highVoltageBattHealthProgrammingHmiApplication.getHmiApplicationView();
        // arguments[0] is read here before the view check, so an empty or null array throws even
        // when no view would receive it.
        LOG.info("arguments: "+arguments[0]);
       
	    	if (hmiApplicationView instanceof HighvoltageBattHealthProgrammingApplicationView)
	        {
	          ((HighvoltageBattHealthProgrammingApplicationView)hmiApplicationView)
	            .getHVBattAppViewHelper().updateChecksum(arguments[0]);
	        }
        
        // The same array is returned whether or not the update was forwarded.
        return arguments;
    }
}
