package com.melbevan.etis.runtime.services.vehicle.security;

/**
 * The key-from-seed algorithm a module's MDX names for a security level (ENCRYPTION_ALG of its
 * fixed bytes).
 */
public final class AlgorithmType {

    private final String name;

    public AlgorithmType(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof AlgorithmType && name.equals(((AlgorithmType) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
