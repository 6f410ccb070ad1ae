/*
 * Implements a function entry point for retesting: it looks up the application's current view and
 * calls retest on it only when that view is a RelativeCompressionApplicationView.
 */
package com.melbevan.fdt.hmi.relativecompression.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.relativecompression.RCHmiWebApplication;
import com.melbevan.fdt.hmi.relativecompression.RelativeCompressionApplicationView;

public class RetestRelativeCompressionFunctionImpl {
    private final RCHmiWebApplication rCHmiApplication;

    public RetestRelativeCompressionFunctionImpl(RCHmiWebApplication rcHmiApplication) {
        rCHmiApplication = rcHmiApplication;
    }

    public Object function(final Object[] arguments) {
        HmiApplicationView hmiApplicationView = rCHmiApplication.getHmiApplicationView();
        if (hmiApplicationView instanceof RelativeCompressionApplicationView) {
            ((RelativeCompressionApplicationView) hmiApplicationView).retest();
        }
        // The arguments array is echoed back as the result whether or not a retest was started.
        return arguments;
    }
}
