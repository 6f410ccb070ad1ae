package com.melbevan.etis.did;

/**
 * DID identifiers with a meaning of their own in the vehicle topology.
 */
public enum DidValue {
    /** The assembly part number a module reports as its ECU delivery assembly. */
    DERIVED_ASSEMBLY("F113");

    private final String value;

    DidValue(String value) {
        this.value = value;
    }

    /** The DID identifier in upper-case hex. */
    public String getValue() {
        return value;
    }
}
