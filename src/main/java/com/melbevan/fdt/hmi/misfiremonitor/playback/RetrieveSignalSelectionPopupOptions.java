/*
 * Popup options for the retrieve dialog: the constructor sets a title translated from a message
 * key and makes the popup header visible.
 */
package com.melbevan.fdt.hmi.misfiremonitor.playback;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/**
 * Dialog options for the retrieve recording popup.
 * 
 * 
 */
class RetrieveSignalSelectionPopupOptions extends DialogPopupOptions {
    public RetrieveSignalSelectionPopupOptions() {
        setTitle(Translator.getMessage("datalogger.playback.retrieve.popup.title"));
        setHeaderVisible(true);
    }
}
