/*
 * Dialog options for the dealer server settings popup: a translated title with the header shown.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

class DealerServerPopupOptions extends DialogPopupOptions {

    public DealerServerPopupOptions() {
        setTitle(Translator.getMessage("settings.dealer.server.title"));

        setHeaderVisible(true);
    }
}
