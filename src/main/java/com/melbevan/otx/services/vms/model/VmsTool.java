package com.melbevan.otx.services.vms.model;

/**
 * A measurement tool offered in the measurement toolbox: its name and the key (a program location)
 * that starts it.
 */
public class VmsTool {

    private String name;
    private String key;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
