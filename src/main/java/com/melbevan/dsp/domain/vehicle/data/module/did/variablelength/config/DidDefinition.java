package com.melbevan.dsp.domain.vehicle.data.module.did.variablelength.config;

/**
 * The definition of a DID whose length depends on its content (for example F4AD): which DID it
 * is, and the variant, with its payload size, that a given content is.
 */
public class DidDefinition {

    private final int didId;

    public DidDefinition(int didId) {
        this.didId = didId;
    }

    public int getDidId() {
        return didId;
    }

    /** One layout of the DID: how many payload bytes it has. */
    public static class Variant {

        private final int payloadBytes;

        public Variant(int payloadBytes) {
            this.payloadBytes = payloadBytes;
        }

        public int getPayloadBytes() {
            return payloadBytes;
        }
    }
}
