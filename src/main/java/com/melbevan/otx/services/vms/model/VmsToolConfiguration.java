package com.melbevan.otx.services.vms.model;

import java.net.URI;

/**
 * The tool to start: its name and its key.
 */
public class VmsToolConfiguration {

    private final String name;
    private final URI key;

    public VmsToolConfiguration(String name, URI key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public URI getKey() {
        return key;
    }
}
