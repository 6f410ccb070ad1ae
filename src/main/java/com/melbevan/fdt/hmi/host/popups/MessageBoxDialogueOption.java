package com.melbevan.fdt.hmi.host.popups;

/**
 * Dialog options carrying the given title with the header shown.
 */
class MessageBoxDialogueOption extends DialogPopupOptions {

    /**
     * Create message box dialogue options with a visible header.
     * 
     * @param title
     *            the title of the dialogue.
     */
    public MessageBoxDialogueOption(String title) {

        this.setTitle(title);
        this.setHeaderVisible(true);
    }
}
