package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

/**
 * The kind of probe a measurement screen asks the user to use.
 */
public class ProbeType {

    private final String name;

    public ProbeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
