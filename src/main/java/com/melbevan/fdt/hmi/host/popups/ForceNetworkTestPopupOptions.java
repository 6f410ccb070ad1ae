/*
 * Supplies ForceNetworkTestPopup's settings: a translated title, with the dialog header shown.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

/**
 * Configures the {@link ForceNetworkTestPopup}
 */
class ForceNetworkTestPopupOptions extends DialogPopupOptions {
    /**
     * Constructor
     */
    public ForceNetworkTestPopupOptions() {
        setTitle(Translator.getMessage("force.network.test"));
        setHeaderVisible(true);
    }
}
