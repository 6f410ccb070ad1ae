/*
 * Value object naming a resource by type and uid, fit for use as a map key. Equality compares the
 * enum type by identity and the uid null-safely, and the hash combines the same two fields. The
 * string form is type:uid, for example ODX:123.
 */
package com.melbevan.otx.resource.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names a resource: its type and uid.
 */
public class ResourceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ResourceType type;
    private final String uid;

    public ResourceKey(ResourceType type, String uid) {
        this.type = type;
        this.uid = uid;
    }

    public ResourceType getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ResourceKey && type == ((ResourceKey) obj).type && Objects.equals(uid, ((ResourceKey) obj).uid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, uid);
    }

    @Override
    public String toString() {
        return type + ":" + uid;
    }
}
