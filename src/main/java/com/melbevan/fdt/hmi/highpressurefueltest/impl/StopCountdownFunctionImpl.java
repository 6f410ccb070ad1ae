/*
 * Relays a stop-countdown request to the fuel test view. function calls stopCountdown only when
 * the application's current view is an HPFuelTestApplicationView and skips any other view. It
 * returns the argument array unchanged, so the caller gets back what it sent.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTHmiWebApplication;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFuelTestApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the stop countdown function
 */
public class StopCountdownFunctionImpl {

    private static final Logger LOG = LoggerFactory.getLogger(StopCountdownFunctionImpl.class);

    private final HPFTHmiWebApplication hpftHmiApplication;

    public StopCountdownFunctionImpl(HPFTHmiWebApplication hpftHmiApplication) {
        this.hpftHmiApplication = hpftHmiApplication;
    }

    public Object function(Object[] arguments) {
        LOG.info("In the stop countdown browser function call");
        HmiApplicationView hmiApplicationView = hpftHmiApplication.getHmiApplicationView();
        if (hmiApplicationView instanceof HPFuelTestApplicationView) {
            ((HPFuelTestApplicationView) hmiApplicationView).stopCountdown();
        }

        return arguments;
    }
}
