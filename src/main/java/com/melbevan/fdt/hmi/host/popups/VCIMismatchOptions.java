/*
 * Dialog options with a caller-supplied title and a visible header.
 */
package com.melbevan.fdt.hmi.host.popups;

class VCIMismatchOptions extends DialogPopupOptions {

    public VCIMismatchOptions(String title) {
        setTitle(title);
        setHeaderVisible(true);
    }
}
