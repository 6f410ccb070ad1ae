package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/**
 * A convenience class to set the configuration options.
 *
 */
 class RegressionTestPopupOptions extends DialogPopupOptions {

    /**
     * Options specifically for regression test popup
     *
     */
    public RegressionTestPopupOptions() {
        // The title is translated once, at construction. Both the header and the close button are
        // shown.
        setTitle(Translator
                .getMessage("remote.diagnostic.automated.pid.requests"));
        setHeaderVisible(true);
        setCloseVisible(true);
    }



}
