package com.melbevan.fdt.hmi.complextools.vct.shudder;

/**
 * One PCM memory location sampled for the VCT shudder graph: the name of the variable, its memory
 * address (hex) and the last value read from it.
 */
public class VCTDmrPid {

    private String name;
    private String address;
    private float value;

    public VCTDmrPid(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
