package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/**
 * PATS Login Popup Option. 
 *
 */
class PATSLoginPopupOptions extends DialogPopupOptions {

    /**
     * Constructor.
     * 
     * @param title
     *            Title of the popup.
     */
    public PATSLoginPopupOptions(String title) {
        // The title is shown in the header that the next line makes visible.
        setTitle(title);
        setHeaderVisible(true);
    }
    
}
