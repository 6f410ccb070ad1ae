package com.melbevan.etis.runtime.apps.otx.core;

import com.melbevan.etis.runtime.services.vehicle.security.AlgorithmType;

/**
 * Reads module data given as text in MDX descriptions.
 */
public final class NodeDataHelper {

    private NodeDataHelper() {
    }

    /**
     * @return the algorithm the MDX names; with no name, the one of the empty name
     */
    public static AlgorithmType getAlgorithmTypeFromString(final String encryptionAlg) {
        return new AlgorithmType(encryptionAlg == null ? "" : encryptionAlg.trim().toUpperCase());
    }
}
