package com.melbevan.fdt.hmi.host.popups;

/**
 * A one-line notification to the user: a {@link NotifierDialogPopup} without a title.
 */
public final class NotifyUser {

    private NotifyUser() {
    }

    /** Shows {@code message} at the bottom right of the main window. */
    public static void notifyMain(String message) {
        NotifierDialogPopup.notifyMain("", message);
    }

    /** Shows {@code message}; the same notification as {@link #notifyMain(String)}. */
    public static void notify(String message) {
        notifyMain(message);
    }
}
