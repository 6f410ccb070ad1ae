package com.melbevan.fdt.hmi.mode9;

/**
 * One Mode 9 value of an information type, with its additional text (such as an IPT counter).
 */
public class Mode9Data {

    private String value;
    private String additional;

    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getAdditional() {
        return this.additional;
    }

    public void setAdditional(final String additional) {
        this.additional = additional;
    }
}
