/*
 * Forwards a retest request. function asks the application for its current view and calls retest
 * only when that view is an HPFuelTestApplicationView. For any other view the call does nothing
 * apart from the log line, and the incoming arguments are returned as they came.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTHmiWebApplication;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFuelTestApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of re-test High Pressure Fuel Test function
 */
public class RetestHPFuelTestFunctionImpl {

    private static final Logger LOG = LoggerFactory.getLogger(RetestHPFuelTestFunctionImpl.class);
    private final HPFTHmiWebApplication hpftHmiApplication;

    public RetestHPFuelTestFunctionImpl(HPFTHmiWebApplication hpftHmiApplication) {
        this.hpftHmiApplication = hpftHmiApplication;
    }

    public Object function(Object[] arguments) {
        LOG.info("In the retest complete browser function call");
        HmiApplicationView hmiApplicationView = hpftHmiApplication.getHmiApplicationView();
        if (hmiApplicationView instanceof HPFuelTestApplicationView) {
            ((HPFuelTestApplicationView) hmiApplicationView).retest();
        }

        return arguments;
    }

}
