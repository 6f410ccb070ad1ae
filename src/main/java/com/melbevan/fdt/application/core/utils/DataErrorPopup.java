package com.melbevan.fdt.application.core.utils;

/**
 * Tells the user that the vehicle data the tool needs is missing or unreadable.
 */
public final class DataErrorPopup {

    private DataErrorPopup() {
    }

    public static boolean showErrorpopup() {
        return SimplePopupRunnable.showPopup("fdt.dataIssue", new String[] {"fdt.data.error"}, "fdt.ok");
    }
}
