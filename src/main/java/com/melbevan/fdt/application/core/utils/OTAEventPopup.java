package com.melbevan.fdt.application.core.utils;

/**
 * Tells the user that the vehicle refused the request because an over-the-air update event is
 * running.
 */
public final class OTAEventPopup {

    private OTAEventPopup() {
    }

    /** @return true when the user pressed OK */
    public static boolean showOTAEventInfoPopup() {
        return SimplePopupRunnable.showPopup("ota.event.title", new String[] {"ota.event.message"}, "fdt.ok");
    }

    /** As above, naming the negative response code the vehicle sent. */
    public static boolean showOTAEventInfoPopup(final int nrc) {
        return SimplePopupRunnable.showPopup("ota.event.title",
                new String[] {"ota.event.message", ":" + NegErrorCode.getNRCMessage(nrc)}, "fdt.ok");
    }
}
