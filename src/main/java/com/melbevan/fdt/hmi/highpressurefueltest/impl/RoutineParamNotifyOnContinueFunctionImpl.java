/*
 * Passes the continue action on to the fuel test view, handing the first argument to executeHPFT
 * when the application's current view is an HPFuelTestApplicationView. The argument array is
 * returned unchanged.
 */
package com.melbevan.fdt.hmi.highpressurefueltest.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTHmiWebApplication;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFuelTestApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoutineParamNotifyOnContinueFunctionImpl {

    private static final Logger LOG = LoggerFactory.getLogger(RoutineParamNotifyOnContinueFunctionImpl.class);
    private static final String JS_FUNCTION_NAME = "__notifyOnContinueAction";
    private final HPFTHmiWebApplication hmiWebApplication;

    public RoutineParamNotifyOnContinueFunctionImpl(HPFTHmiWebApplication hmiWebApplication) {
        this.hmiWebApplication = hmiWebApplication;
    }

    public Object function(Object[] arguments) {

        LOG.info("inside notify on continue function impl");
        HmiApplicationView hmiApplicationView = hmiWebApplication.getHmiApplicationView();
        // When the view matches, arguments must hold at least one element, or indexing it throws;
        // any other view never reads the array.
        if (hmiApplicationView instanceof HPFuelTestApplicationView) {
            ((HPFuelTestApplicationView) hmiApplicationView).executeHPFT(arguments[0]);
        }

        return arguments;
    }
}
