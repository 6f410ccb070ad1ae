/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement.vo;

/**
 * One named version of the measurement module (firmware, library).
 */
public class MmApiVersionItem_2 {

    private final String name;

    private final String value;

    public MmApiVersionItem_2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
