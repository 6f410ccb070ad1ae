package com.melbevan.service.vehicle.topology.node;

/**
 * The diagnostic specification a module follows.
 */
public enum SpecificationCategory {
    GDS,
    GGDS,
    FORMAT_04,
    JMC_GGDS,
    JMC_GGDS_2,
    JMC_GGDS_3,
    JMC_GGDS_4,
    VW_GGDS,
    VW_GGDS_2;

    /** The category of the name, ignoring case; null when there is none. */
    public static SpecificationCategory getFromName(String name) {
        for (SpecificationCategory category : values()) {
            if (category.name().equalsIgnoreCase(name)) {
                return category;
            }
        }
        return null;
    }
}
