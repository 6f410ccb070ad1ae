package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

/**
 * The signal a measurement screen injects into a circuit: its name, value and unit.
 */
public class SignalInjectionParameterTypeValues {

    private final String name;

    private final float value;

    private final String unit;

    public SignalInjectionParameterTypeValues(String name, float value, String unit) {
        this.name = name;
        this.value = value;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
