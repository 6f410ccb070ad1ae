package com.melbevan.otx.services.vehicle.file;

/**
 * The tool that made a vehicle file; NONE for the host itself. Its files' extensions start with
 * the tool's prefix.
 */
public enum ToolType {
    CFR("c"),
    DL("d"),
    MF("m"),
    NONE("x"),
    PB("p"),
    TRANSMISSION_CLUTCH("T"),
    TRANSMISSION_CLUTCH_10R60("t");

    private final String extensionPrefix;

    ToolType(String extensionPrefix) {
        this.extensionPrefix = extensionPrefix;
    }

    /** The letter that starts the extensions of this tool's files, such as "d" in ".djson". */
    public String getExtensionPrefix() {
        return extensionPrefix;
    }

    /** The tool whose files' extensions start with the prefix; NONE for any other prefix. */
    public static ToolType from(String extensionPrefix) {
        for (ToolType toolType : values()) {
            if (toolType.extensionPrefix.equals(extensionPrefix)) {
                return toolType;
            }
        }
        return NONE;
    }
}
