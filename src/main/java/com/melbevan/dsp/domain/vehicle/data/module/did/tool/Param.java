package com.melbevan.dsp.domain.vehicle.data.module.did.tool;

/**
 * A parameter a tool sets for a signal, for example its display precision or raw units.
 */
public class Param {

    private final String name;

    private final String value;

    public Param(String name, String value) {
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
