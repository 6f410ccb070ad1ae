/*
 * Immutable, serializable pair of a resource key and a version string; neither value is checked,
 * so either may be null.
 */
package com.melbevan.otx.resource.data;

import java.io.Serializable;

/**
 * A resource and its version.
 */
public class ResourceMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ResourceKey resourceKey;
    private final String version;

    public ResourceMetadata(ResourceKey resourceKey, String version) {
        this.resourceKey = resourceKey;
        this.version = version;
    }

    public ResourceKey getResourceKey() {
        return resourceKey;
    }

    public String getVersion() {
        return version;
    }
}
