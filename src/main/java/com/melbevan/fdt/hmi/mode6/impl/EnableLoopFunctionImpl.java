/*
 * Handles a loop switch from the HMI page: reads the first argument as a boolean and passes it to
 * the application's view when that view is a Mode6ApplicationView.
 */
package com.melbevan.fdt.hmi.mode6.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.mode6.Mode6ApplicationView;
import com.melbevan.fdt.hmi.mode6.Mode6HmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnableLoopFunctionImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(EnableLoopFunctionImpl.class);
    private Mode6HmiWebApplication mode6HmiWebApplication;

    public EnableLoopFunctionImpl(Mode6HmiWebApplication mode6HmiWebApplication) {
        this.mode6HmiWebApplication = mode6HmiWebApplication;
    }

    public Object function(Object[] arguments) {
        // The array must hold at least one non-null element; otherwise this throws before anything
        // changes.
        LOG.info("Arguments return from hmi: " + arguments[0].toString());

        // Only the text "true", in any case, gives true; "1" or "yes" give false.
        boolean enableLooping = Boolean.valueOf(arguments[0].toString());

        HmiApplicationView hmiApplicationView = mode6HmiWebApplication.getHmiApplicationView();
        // Any other view type is skipped silently.
        if (hmiApplicationView instanceof Mode6ApplicationView) {
            ((Mode6ApplicationView) (hmiApplicationView)).looping(enableLooping);
        }
        return arguments;
    }
}
