/*
 * Sets up the filter popup's dialog options: the given title, with the header and close button
 * shown.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

class FilterDisplayPopupOptions extends DialogPopupOptions {

    public FilterDisplayPopupOptions(String title) {
        setTitle(title);
        
        // Make header and close button visible
        setHeaderVisible(true);
        setCloseVisible(true);
    }
}
