/*
 * Popup options that give the dialog a translated title and make its header visible.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

class AutoTriggerMaximumPopupOptions extends DialogPopupOptions {
    
    public AutoTriggerMaximumPopupOptions() {
        setTitle(Translator.getMessage("auto.trigger.signal"));
        setHeaderVisible(true);
    }
    
}
