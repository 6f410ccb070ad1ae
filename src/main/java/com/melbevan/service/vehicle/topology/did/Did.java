package com.melbevan.service.vehicle.topology.did;

/**
 * A DID the vehicle model reads from modules.
 */
public class Did {

    private DidType didType;

    public DidType getDidType() {
        return didType;
    }

    private String identifier;

    public Did() {
    }

    public Did(String identifier, DidType didType) {
        this.identifier = identifier;
        this.didType = didType;
    }

    /** The DID in upper-case hex, for example "F188". */
    public String getIdentifier() {
        return identifier;
    }
}
