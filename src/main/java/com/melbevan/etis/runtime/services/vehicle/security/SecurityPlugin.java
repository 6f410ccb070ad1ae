package com.melbevan.etis.runtime.services.vehicle.security;

import java.util.ServiceLoader;

/**
 * The key-from-seed algorithms computed on this machine, from the fixed bytes of a module's MDX.
 * They come from security plug-ins on the class path (java.util.ServiceLoader of
 * {@link KeyFromSeedAlgorithm}); without a plug-in for an algorithm no key can be computed here
 * and keys come from the security service of the back end alone.
 */
public final class SecurityPlugin {

    private SecurityPlugin() {
    }

    /**
     * @return the plug-in's algorithm of the type
     * @throws IllegalStateException when no plug-in computes that algorithm
     */
    public static KeyFromSeedAlgorithm getKeyFromSeedAlgorithm(final AlgorithmType type) {
        for (KeyFromSeedAlgorithm algorithm : ServiceLoader.load(KeyFromSeedAlgorithm.class)) {
            if (algorithm.getType().equals(type)) {
                return algorithm;
            }
        }
        throw new IllegalStateException("No security plug-in computes the key-from-seed algorithm " + type);
    }
}
