/*
 * Diagnostic session names, each stored with a string id; fromId turns an id back into its
 * constant and getInitial returns the default session.
 */
package com.melbevan.fdt.comms.types;

/**
 * Session name
 */
public enum SessionName {

    DEFAULT("defaultSession"),
    PROGRAMMING("programmingSession"),
    EXTENDED("extendedDiagnosticSession"),
    EOL_EXTENDED("EOLExtendedDiagnosticSession");

    private String name;

    SessionName(final String name) {
        this.name = name;
    }

    public String getId() {
        return name;
    }

    public static SessionName fromId(final String id) {
        for (SessionName sessionName : values()) {
            // Matching is exact and case-sensitive, so eolExtendedDiagnosticSession does not match
            // EOL_EXTENDED and ends in the exception, as does a null id.
            if (sessionName.getId().equals(id)) {
                return sessionName;
            }
        }
        throw new IllegalArgumentException(String.format("invalid MDX session name: '%s'", id));
    }

    /**
     * Always returns {@link #DEFAULT}
     */
    public static SessionName getInitial() {
        return DEFAULT;
    }
}
