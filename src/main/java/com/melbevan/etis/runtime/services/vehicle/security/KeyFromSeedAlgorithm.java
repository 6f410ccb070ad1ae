package com.melbevan.etis.runtime.services.vehicle.security;

import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * A security plug-in's key-from-seed algorithm.
 */
public interface KeyFromSeedAlgorithm {

    /** @return the algorithm this computes */
    AlgorithmType getType();

    /**
     * @param fixedBytes the module's fixed bytes for the security level
     * @return the key that unlocks the module for the seed
     */
    ByteCollection getKeyBytes(ByteCollection fixedBytes, ByteCollection seed);
}
