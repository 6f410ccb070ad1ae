/*
 * Sets up the retrieve-recording dialog with a translated title and a visible header, and is
 * passed to the popup's superclass constructor.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

class RetrieveSignalSelectionPopupOptions extends DialogPopupOptions {

    /**
     * Construct the retrieve recording options for the pop-up
     */
    public RetrieveSignalSelectionPopupOptions() {

        setTitle(Translator.getMessage("datalogger.playback.retrieve.popup.title"));
        setHeaderVisible(true);
    }
}
