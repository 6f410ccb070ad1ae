package com.melbevan.etis.runtime.apps.otx.utils.types.quantities;

/**
 * A unit of the OTX unit specification: id, display name, the scale and offset to the base unit of its dimension, and that dimension.
 */
public class UnitDefinition {

    private final String id;

    private final String displayName;

    private final float factor;

    private final float offset;

    private final String physicalDimensionRef;

    public UnitDefinition(String id, String displayName, float factor, float offset, String physicalDimensionRef) {
        this.id = id;
        this.displayName = displayName;
        this.factor = factor;
        this.offset = offset;
        this.physicalDimensionRef = physicalDimensionRef;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public float getFactor() {
        return factor;
    }

    public float getOffset() {
        return offset;
    }

    public String getPhysicalDimensionRef() {
        return physicalDimensionRef;
    }
}
