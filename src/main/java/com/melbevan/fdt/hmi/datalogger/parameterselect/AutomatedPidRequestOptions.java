package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/*
 * Options for the automated pid request popup
 */
class AutomatedPidRequestOptions extends DialogPopupOptions {
    /**
     * The title switches between remote and local wording. The close button is shown because the
     * popup hooks it to close itself.
     */
    public AutomatedPidRequestOptions(boolean remoteDiag) {
        // The text for the title bar
        if (remoteDiag) {
            setTitle(Translator.getMessage("remote.diagnostic.automated.pid.requests"));
        } else {
            setTitle(Translator.getMessage("automated.pid.requests"));
        }
        setHeaderVisible(true);
        setCloseVisible(true);
    }
}
