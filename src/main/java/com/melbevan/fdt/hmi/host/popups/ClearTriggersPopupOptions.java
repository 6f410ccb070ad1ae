package com.melbevan.fdt.hmi.host.popups;

/**
 * Options class for the clear triggers popup.
 */
class ClearTriggersPopupOptions extends DialogPopupOptions {

    /**
     * Initialise the options.
     *
     * @param title The title that the popup should contain
     */
    public ClearTriggersPopupOptions(String title) {
        // Unlike the cached resources options, this leaves close visibility at its default.
        setTitle(title);
        setHeaderVisible(true);
    }
}
