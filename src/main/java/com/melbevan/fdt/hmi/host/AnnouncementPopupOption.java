/*
 * Popup options that use the given title and show the dialog header.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

class AnnouncementPopupOption extends DialogPopupOptions
{
    public AnnouncementPopupOption(String title)
    {
        super();
        this.setTitle(title);
        this.setHeaderVisible(true);
    }
}
