package com.melbevan.service.vehicle.flash;

/**
 * The kinds of module software, named as software part listings name them.
 */
public enum SoftwareType {
    STRATEGY("Strategy"),
    CALIBRATION("Calibration"),
    SUB_STRATEGY("Sub Strategy"),
    UNKNOWN("Unknown");

    private final String text;

    SoftwareType(String text) {
        this.text = text;
    }

    /** The type named by the text, ignoring case; UNKNOWN when none is. */
    public static SoftwareType getType(String text) {
        for (SoftwareType type : values()) {
            if (type.text.equalsIgnoreCase(text)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
