/*
 * Passes a countdown-complete call on to the fuel test view. function looks up the application's
 * current view and calls countdownComplete only when that view is an HPFuelTestApplicationView.
 * Any other view is skipped apart from the log line, and the argument array is returned unchanged.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.highpressurefueltest.CountdownCompleteFunction;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTHmiWebApplication;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFuelTestApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the countdown complete function
 */
public class CountdownCompleteFunctionImpl {

    /**
     * The logger is keyed to the CountdownCompleteFunction type, so these messages are filed under
     * that name rather than this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(CountdownCompleteFunction.class);

    private final HPFTHmiWebApplication hpftHmiApplication;

    public CountdownCompleteFunctionImpl(HPFTHmiWebApplication hpftHmiApplication) {
        this.hpftHmiApplication = hpftHmiApplication;
    }

    public Object function(Object[] arguments) {
        LOG.info("In the countdown complete browser function call");
        HmiApplicationView hmiApplicationView = hpftHmiApplication.getHmiApplicationView();
        if (hmiApplicationView instanceof HPFuelTestApplicationView) {
            ((HPFuelTestApplicationView) hmiApplicationView).countdownComplete();
        }

        return arguments;
    }

}
