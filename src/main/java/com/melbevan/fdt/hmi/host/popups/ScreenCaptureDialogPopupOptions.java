/*
 * Builds the dialog options for screen capture popups; the header is always shown, and the title
 * is either the translated preview key or a name taken from a png path.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

/**
 * Dialog options for the screen capture popups
 *
 */
class ScreenCaptureDialogPopupOptions extends DialogPopupOptions {
    public ScreenCaptureDialogPopupOptions() {
        this.setTitle(Translator.getMessage("screencapture.preview"));
        this.setHeaderVisible(true);
    }
    
    public ScreenCaptureDialogPopupOptions(String title) {
        // A title ending in png is treated as a file path, and only the part after the last
        // backslash is shown, e.g. dir\shot.png gives shot.png; with no backslash, lastIndexOf
        // gives -1 and the whole title is kept.
        if(title.endsWith("png")) {
            this.setTitle(title.substring(title.lastIndexOf('\\') + 1));
        }
        else {
            this.setTitle(Translator.getMessage(title));
        }
       this.setHeaderVisible(true);
    }

}
