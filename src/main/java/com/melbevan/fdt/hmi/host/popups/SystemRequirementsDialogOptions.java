/*
 * Sets the translated system requirements title and shows the header for the requirements dialog.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;

class SystemRequirementsDialogOptions extends DialogPopupOptions {
    public SystemRequirementsDialogOptions() {
      setTitle(Translator.getMessage("systemrequirements.menu.title"));
      setHeaderVisible(true);
    }
}
