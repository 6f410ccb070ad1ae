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
        // getTitle is overridden below, so this stores the combined translated title.
        setTitle(getTitle());
        setHeaderVisible(true);
    }

    @Override
    public String getTitle() {
        // The title is the two translated messages joined by a single space.
        String tempTitle = Translator.getMessage("misfiremonitor.title");
        tempTitle += " " + Translator.getMessage("application.status.information");
        return tempTitle;
    }
}
