package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/**
 * Popup options using the caller's title as given, with the header shown.
 */
class SettingsPopupOptions extends DialogPopupOptions {

    /**
     * Construct the settings options for the pop-up
     */
    public SettingsPopupOptions(String title) {

        setTitle(title);
        setHeaderVisible(true);
    }
}
