package com.melbevan.dsp.domain.vehicle.data.module.did;

import java.util.Locale;

/**
 * How the bytes of a DID subfield are read.
 */
public enum DataType {
    UNSIGNED, SIGNED, FLOAT, DOUBLE, ENUMERATED, BCD, ASCII, BYTES, DTC;

    /** The type of the lower- or upper-case name, for example "unsigned"; null when unknown. */
    public static DataType getDataforName(String name) {
        for (DataType type : values()) {
            if (type.name().equals(name == null ? null : name.toUpperCase(Locale.US))) {
                return type;
            }
        }
        return null;
    }
}
