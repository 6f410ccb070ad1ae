package com.melbevan.dsp.domain.vehicle.data.module.did;

/**
 * Turns the bytes of a DID subfield into its value.
 */
public abstract class DidParameter {

    /** The value the bytes stand for; null when they stand for none. */
    public abstract Object decode(byte[] data);
}
