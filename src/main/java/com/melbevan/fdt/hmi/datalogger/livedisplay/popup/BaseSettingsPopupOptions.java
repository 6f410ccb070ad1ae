package com.melbevan.fdt.hmi.datalogger.livedisplay.popup;

import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

/**
 * Implementation of {@code com.melbevan.fdt.hmi.host.popups.DialogPopupOptions}.
 * <p>
 * Used by {@link BaseSettingsPopup}: sets the popup title and makes the header visible.
 * </p>
 */
class BaseSettingsPopupOptions extends DialogPopupOptions
{
    /**
     * Constructor.
     * @param title the popup's title
     */
    public BaseSettingsPopupOptions(String title)
    {
        // The header is always shown, so the title passed in is always displayed.
        setTitle(title);
        setHeaderVisible(true);
    }
}
