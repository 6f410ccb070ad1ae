/*
 * Fixed set of ECU reset kinds, each tied to a camel-case string read back through getName.
 */
package com.melbevan.fdt.comms.types;

/**
 * ECU reset types, hard-coded with their reset type names
 */
public enum ECUResetType {

    HARD_RESET("hardReset"),
    KEY_OFF_ON_RESET("keyOffOnReset"),
    SOFT_RESET("softReset"),
    ENABLE_RAPID_POWER_SHUT_DOWN("enableRapidPowerShutDown"),
    DISABLE_RAPID_POWER_SHUT_DOWN("disableRapidPowerShutDown");

    private final String name;

    ECUResetType(final String name) {
        this.name = name;
    }

    /**
     * Gives the stored string, e.g. hardReset, not HARD_RESET as Enum.name() would.
     */
    public String getName() {
        return name;
    }
}
