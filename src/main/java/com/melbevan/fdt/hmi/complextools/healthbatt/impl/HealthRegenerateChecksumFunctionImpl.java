/*
 * Passes the first call argument to the view's checksum regeneration when the application's
 * current view is a HealthApplicationView, and returns the arguments unchanged.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt.impl;

import com.melbevan.fdt.hmi.complextools.healthbatt.HealthApplicationView;
import com.melbevan.fdt.hmi.complextools.healthbatt.HealthHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthRegenerateChecksumFunctionImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(HealthRegenerateChecksumFunctionImpl.class);

    private HealthHmiApplication hmiApplication;

	public HealthRegenerateChecksumFunctionImpl(HealthHmiApplication hmiApplication ) {
        this.hmiApplication = hmiApplication;
	}


	public Object function(Object[] arguments){
        HmiApplicationView hmiApplicationView = hmiApplication.getHmiApplicationView();
        // The first element is read before the view check, so arguments must hold at least one
        // element or indexing throws.
        LOG.info("arguments: " + arguments[0]);
        if(hmiApplicationView instanceof HealthApplicationView){
            ((HealthApplicationView) hmiApplicationView).regenerateChecksum(arguments[0]);
        }
        return arguments;
	}

}
