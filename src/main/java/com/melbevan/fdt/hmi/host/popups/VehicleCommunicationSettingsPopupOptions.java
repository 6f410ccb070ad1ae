package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

/* package */class VehicleCommunicationSettingsPopupOptions extends DialogPopupOptions {
    
    /**
     * Create options for a VehicleCommunicationSettingsPopup, with default option values. Additional options can be set
     * once an object of this class is created.
     */
    public VehicleCommunicationSettingsPopupOptions() {
        /** Just sets the title and the header */
        this.setTitle(Translator.getMessage("settings.choosedevice.title"));
        // The title is looked up in the translations when the options are built, and a header is
        // always shown.
        this.setHeaderVisible(true);
    } // End Constructor
} // End VehicleCommunicationSettingsPopupOptions class
