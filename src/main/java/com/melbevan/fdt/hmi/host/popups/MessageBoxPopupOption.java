package com.melbevan.fdt.hmi.host.popups;

/**
 * Popup options carrying the given title with the header shown.
 */
class MessageBoxPopupOption extends DialogPopupOptions {

    /**
     * Create message box popup options with a visible header.
     * 
     * @param title
     *            the title of the popup.
     */
    public MessageBoxPopupOption(String title) {

        this.setTitle(title);
        this.setHeaderVisible(true);
    }
}
