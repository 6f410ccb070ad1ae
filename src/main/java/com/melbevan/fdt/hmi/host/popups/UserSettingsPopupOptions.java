/*
 * Supplies dialog options for the user settings popup: a translated title and a visible header.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

class UserSettingsPopupOptions extends DialogPopupOptions {

    public UserSettingsPopupOptions() {
        setTitle(Translator.getMessage("settings.user.title"));
        setHeaderVisible(true);
    }
}
