package com.melbevan.otx.services.vehicle.model.mdx;

/**
 * The IO control parameters (ISO 14229 service 0x2F), with the names the module definitions (MDX)
 * give them.
 */
public enum IOControlParameter {
    RETURN_CONTROL_TO_ECU(0x00, "ReturnControlToECU"),
    FREEZE_CURRENT_STATE(0x02, "FreezeCurrentState"),
    SHORT_TERM_ADJUSTMENT(0x03, "ShortTermAdjustment");

    private final int value;

    private final String mdxName;

    IOControlParameter(int value, String mdxName) {
        this.value = value;
        this.mdxName = mdxName;
    }

    public int getValue() {
        return value;
    }

    public String getMDXName() {
        return mdxName;
    }
}
