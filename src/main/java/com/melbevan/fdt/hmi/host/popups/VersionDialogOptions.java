package com.melbevan.fdt.hmi.host.popups;

/* package */class VersionDialogOptions extends DialogPopupOptions {
    
    /**
     * Create options for a VersionPopup, with default option values. Additional options can be set once an object
     * of this class is created.
     * 
     * @param title
     */
    public VersionDialogOptions(String title) {
        
        // The title is used exactly as passed, with no translation, and the header is shown.
        this.setTitle(title);
        this.setHeaderVisible(true);
    } // end VersionDialogOptions()
} // End VersionDialogOptions
