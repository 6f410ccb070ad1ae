package com.melbevan.fdt.application.core.utils;

/**
 * Tells the user that a module refused security access and offers to retry.
 */
public final class SecurityAccessErrorPopup {

    private SecurityAccessErrorPopup() {
    }

    /**
     * @param title translated title
     * @param messages translated lines
     * @return true when the user chose to retry
     */
    public static boolean showSecurityAccessErrorPopup(final String title, final String[] messages) {
        return SimplePopupRunnable.showPopup(title, messages, "fdt.exit", "fdt.retry", true);
    }
}
