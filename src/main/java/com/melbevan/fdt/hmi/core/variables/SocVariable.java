package com.melbevan.fdt.hmi.core.variables;

/**
 * {@link SocVariable} is an extension of {@link FloatVariable} that also
 * holds an integer SoC value.
 */
public class SocVariable extends FloatVariable {

    /**
     * Kept separately from the float value. It starts at 0, and reset() leaves it unchanged.
     */
    private int socValue = 0;

    public int getSocValue() {
        return socValue;
    }

    public void setSocValue(int socValue) {
        this.socValue = socValue;
    }
}
