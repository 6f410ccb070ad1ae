/*
 * Immutable value describing one cached resource by module, type, uid, version and creation date.
 * Dates are copied on the way in and out, so callers cannot change the stored instant. Equality
 * and hashing use type, uid, version and date but not module, so two entries that differ only in
 * module compare equal.
 */
package com.melbevan.fdt.hmi.core;

import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class ResourceCacheData {

    private final String resourceType;
    private final String uid;
    private final String version;
    private final Date creationDate;
    private final String module;

    public ResourceCacheData(final String module, final String resourceType, final String uid, final String version,
            final Date creationDate) {
        this.module = module;
        this.resourceType = resourceType;
        this.uid = uid;
        this.version = version;
        // Copies the date; a null creationDate throws NullPointerException here.
        this.creationDate = new Date(creationDate.getTime());
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public Date getCreationDate() {
        // Returns a fresh copy, so changes made by the caller do not alter this object.
        return new Date(creationDate.getTime());
    }

    public String getModule() {
        return module;
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ResourceCacheData {");
        stringBuilder.append("resourceType= '").append(resourceType).append('\'');
        stringBuilder.append(", uid= '").append(uid).append('\'');
        stringBuilder.append(", version= '").append(version).append('\'');
        stringBuilder.append(", creationDate= '").append(creationDate.toString()).append('\'');
        stringBuilder.append(", module= '").append(module).append('\'');
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(final Object other) {
        // instanceof also rejects null, so equals(null) returns false before the cast.
        if (!(other instanceof ResourceCacheData)) {
            return false;
        }

        if (this == other) {
            return true;
        }

        final ResourceCacheData that = (ResourceCacheData) other;
        // Dates compare by millisecond value. Module is left out, matching hashCode below, so
        // equal objects share a hash.
        return new EqualsBuilder().append(resourceType, that.resourceType).append(uid, that.uid)
                .append(version, that.version).append(creationDate, that.creationDate).isEquals();
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceType, uid, version, creationDate);
    }
}
