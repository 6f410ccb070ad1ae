package com.melbevan.etis.vehicle.beans.evis;

/**
 * The diagnostic protocol a DTC was read with.
 */
public enum ProtocolType {
    GDS,
    GGDS,
    JMC_GGDS,
    JMC_GGDS_2,
    JMC_GGDS_3,
    JMC_GGDS_4,
    UNKNOWN,
    VW_GGDS,
    VW_GGDS_2;

    /** The protocol of the specification name, ignoring case; UNKNOWN when there is none. */
    public static ProtocolType fromValue(String value) {
        for (ProtocolType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
