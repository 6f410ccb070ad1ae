package com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming.impl;

import com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming.HVShuntProgrammingApplicationView;
import com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming.HVShuntProgrammingHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  This is the impl class for ShuntCurrentSensorCodeBrowserFunction
 */
public class ShuntCurrentSensorCodeOnContinueFuntionImpl {
    private static final Logger LOG = LoggerFactory
            .getLogger(ShuntCurrentSensorCodeOnContinueFuntionImpl.class);

    /**
     * Holds hmiWebApplication instance.
     */
    private final HVShuntProgrammingHmiApplication hmiWebApplication;

    /**
     * Constructor.
     * 
     * @param hmiWebApplication object.
     */
    public ShuntCurrentSensorCodeOnContinueFuntionImpl(HVShuntProgrammingHmiApplication hmiWebApplication) {
        this.hmiWebApplication = hmiWebApplication;
    }

    /**
     * Passes the first argument from the web page on to the shunt programming view.
     * 
     * @return the arguments it was called with
     */
    public Object function(Object[] arguments) {
        LOG.info("inside notify on continue function impl");
        // Only an HVShuntProgrammingApplicationView gets the value. With any other view, or none,
        // the call does nothing but still returns normally.
        HmiApplicationView hmiApplicationView = hmiWebApplication.getHmiApplicationView();
        if (hmiApplicationView instanceof HVShuntProgrammingApplicationView) {
            HVShuntProgrammingApplicationView v = (HVShuntProgrammingApplicationView) hmiApplicationView;
            // An empty arguments array throws here, and any elements after the first are ignored.
            v.execute(arguments[0]);
            
        }
        // Returns the same array it was given, not anything produced by the view.
        return arguments;
    }
}
