/*
 * Passes an exit request on to the fuel test view. function fetches the application's current view
 * and calls exitHighPressureFuelTest only if that view is an HPFuelTestApplicationView, and
 * otherwise does nothing beyond logging. The arguments are passed back untouched.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.highpressurefueltest.ExitHPFuelTestFunction;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTHmiWebApplication;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFuelTestApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of exit High Pressure Fuel Test function
 */
public class ExitHPFuelTestFunctionImpl {

    /**
     * The logger is named after the ExitHPFuelTestFunction type, so output from this class appears
     * under that name.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ExitHPFuelTestFunction.class);

    private final HPFTHmiWebApplication hpftHmiApplication;

    public ExitHPFuelTestFunctionImpl(HPFTHmiWebApplication hpftHmiApplication) {
        this.hpftHmiApplication = hpftHmiApplication;
    }

    public Object function(Object[] arguments) {
        LOG.info("In the exit RC browser function call");
        HmiApplicationView hmiApplicationView = hpftHmiApplication.getHmiApplicationView();
        if (hmiApplicationView instanceof HPFuelTestApplicationView) {
            ((HPFuelTestApplicationView) hmiApplicationView).exitHighPressureFuelTest();
        }

        return arguments;
    }
}
