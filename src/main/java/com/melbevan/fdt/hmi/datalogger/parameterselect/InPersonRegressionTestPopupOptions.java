package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/*
 * Options for the In person regression test
 */
class InPersonRegressionTestPopupOptions extends DialogPopupOptions {
    /**
     * Reuses the local automated PID request title and has no remote variant.
     */
    public InPersonRegressionTestPopupOptions() {
        // The text for the title bar
        setTitle(Translator.getMessage("automated.pid.requests"));
        setHeaderVisible(true);
        setCloseVisible(true);
    }
}
