/*
 * Titles the misfire monitor information dialog by joining two translated messages with a space,
 * and shows the header.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

/**
 * Configures the {@link MMInfoDialogPopup}
 * 
 */
class MMInfoDialogOptions extends DialogPopupOptions {
    /**
     * Constructor
     */
    public MMInfoDialogOptions() {
        setTitle(getTitle());
        setHeaderVisible(true);
    }

    /**
     * Because getTitle is overridden, callers get the joined text, rebuilt from the translator on
     * each call.
     */
    @Override
    public String getTitle() {
        String title = Translator.getMessage("misfiremonitor.title");
        title += " " + Translator.getMessage("application.status.information");
        return title;
    }
}
