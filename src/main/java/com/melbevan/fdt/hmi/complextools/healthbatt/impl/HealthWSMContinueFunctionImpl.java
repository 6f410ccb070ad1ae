/*
 * Closes the application view when the current view is a HealthApplicationView and otherwise does
 * nothing; the call arguments are not read, only returned.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt.impl;

import com.melbevan.fdt.hmi.complextools.healthbatt.HealthApplicationView;
import com.melbevan.fdt.hmi.complextools.healthbatt.HealthHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthWSMContinueFunctionImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(HealthWSMContinueFunctionImpl.class);
    private HealthHmiApplication hmiApplication;

    public HealthWSMContinueFunctionImpl(HealthHmiApplication hmiApplication ) {
        this.hmiApplication = hmiApplication;
    }

    public Object function (Object[] arguments){

        HmiApplicationView hmiApplicationView = hmiApplication.getHmiApplicationView();
        // The view is only checked here; the close is done through the application, not the view
        // object.
        if(hmiApplicationView instanceof HealthApplicationView) {
            hmiApplication.closeApplicationView();
        }

        return arguments;
    }

}
