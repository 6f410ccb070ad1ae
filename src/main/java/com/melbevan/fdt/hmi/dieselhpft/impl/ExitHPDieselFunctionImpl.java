/*
 * Handles the browser-side exit request by looking up the application's current view and, when it
 * is the diesel HPFT view, ending that view's diesel test at once on the calling thread.
 */
package com.melbevan.fdt.hmi.dieselhpft.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselApplicationView;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselHmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExitHPDieselFunctionImpl {
    private static final transient Logger LOG = LoggerFactory.getLogger(ExitHPDieselFunctionImpl.class);
    private HpftDieselHmiWebApplication hpDieselHmiApplication;

    public ExitHPDieselFunctionImpl(HpftDieselHmiWebApplication rcHmiApplication) {
        hpDieselHmiApplication = rcHmiApplication;
    }

    public Object function(Object[] arguments) {
        HmiApplicationView hmiApplicationView = hpDieselHmiApplication.getHmiApplicationView();
        if (hmiApplicationView instanceof HpftDieselApplicationView) {
            ((HpftDieselApplicationView) hmiApplicationView).exitHPDiesel();
        }

        // The argument array is passed back as the result unchanged, whether or not a matching
        // view was found.
        return arguments;
    }
}
