/*
 * Supplies the popup's options: a translated title and a visible header.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

class GvmsPopupDataIssueRequestOptions extends DialogPopupOptions {
    public GvmsPopupDataIssueRequestOptions() {
        setTitle(Translator.getMessage("submit.gvms.data.issue.request.title"));
        setHeaderVisible(true);
    }
}
