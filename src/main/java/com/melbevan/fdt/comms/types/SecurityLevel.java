/*
 * Named security levels, each holding a string id; fromId maps an id back to its level and
 * getInitial gives the starting level.
 */
package com.melbevan.fdt.comms.types;

/**
 * Security Level name
 */
public enum SecurityLevel {

    LEVEL_1("security_01"),
    LEVEL_3("security_03"),
    LEVEL_2("security_02");

    private String id;

    SecurityLevel(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static SecurityLevel fromId(final String id) {
        // Scans in declaration order; an unknown or null id matches nothing and reaches the
        // exception, e.g. fromId("security_04") throws.
        for (SecurityLevel level : values()) {
            if (level.getId().equals(id)) {
                return level;
            }
        }
        throw new IllegalArgumentException(String.format("invalid security level id: '%s'", id));
    }

    /**
     * Always returns LEVEL_1
     */
    public static SecurityLevel getInitial() {
        return LEVEL_1;
    }
}
