/*
 * Dialog options for the hookup popup, carrying the given title and keeping the header shown.
 */
package com.melbevan.fdt.hmi.tools.common.hookup.swt;

import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

class SwtHookupPopupOptions extends DialogPopupOptions {
    public SwtHookupPopupOptions(String title) {
        setTitle(title);
        setHeaderVisible(true);

    }
}
