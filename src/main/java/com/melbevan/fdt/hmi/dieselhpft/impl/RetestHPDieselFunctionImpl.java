/*
 * Handles the browser-side retest request by queueing the diesel view's retest for later
 * execution, so this call returns before the retest starts.
 */
package com.melbevan.fdt.hmi.dieselhpft.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselApplicationView;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselHmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetestHPDieselFunctionImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(RetestHPDieselFunctionImpl.class);
    private HpftDieselHmiWebApplication hpDieselHmiApplication;

    public RetestHPDieselFunctionImpl(HpftDieselHmiWebApplication hpDieselHmiApplication) {
        this.hpDieselHmiApplication = hpDieselHmiApplication;
    }

    public Object function(Object[] arguments) {
        HmiApplicationView hmiApplicationView = hpDieselHmiApplication.getHmiApplicationView();
        // Any other view type makes the call a no-op. The bound method reference fixes the current
        // view now, so the queued retest acts on that instance even if the application's view
        // changes first.
        if (hmiApplicationView instanceof HpftDieselApplicationView) {
            // Queued: the retest closes the results tab, whose browser (WebKit2) cannot be disposed
            // while this browser function runs.
            DisplayUtils.asyncExec(((HpftDieselApplicationView) hmiApplicationView)::retest);
        }

        return arguments;
    }
}
