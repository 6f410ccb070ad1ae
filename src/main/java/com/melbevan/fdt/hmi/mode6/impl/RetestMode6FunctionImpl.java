/*
 * Handles a retest request from the HMI page by calling retest on the application's view when that
 * view is a Mode6ApplicationView. The arguments are not read and are returned unchanged.
 */
package com.melbevan.fdt.hmi.mode6.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.mode6.Mode6ApplicationView;
import com.melbevan.fdt.hmi.mode6.Mode6HmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetestMode6FunctionImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(RetestMode6FunctionImpl.class);
    private Mode6HmiWebApplication mode6HmiWebApplication;

    public RetestMode6FunctionImpl(Mode6HmiWebApplication mode6HmiWebApplication) {
        this.mode6HmiWebApplication = mode6HmiWebApplication;
    }

    public Object function(Object[] arguments) {

        LOG.info("Inside RetestFunctionImpl");

        HmiApplicationView hmiApplicationView = mode6HmiWebApplication.getHmiApplicationView();

        // A null view or any other view type skips the retest without an error.
        if (hmiApplicationView instanceof Mode6ApplicationView) {
            ((Mode6ApplicationView) (hmiApplicationView)).retest();
        }
        return arguments;
    }
}
