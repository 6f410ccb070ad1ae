package com.melbevan.otx.services.vehicle.model;

/**
 * A DID of a module as the master lists (MDL2) define it, with the overrides of the module.
 */
public class MdlDid {

    private final int didId;

    private final int size;

    public MdlDid(int didId, int size) {
        this.didId = didId;
        this.size = size;
    }

    public int getDidId() {
        return didId;
    }

    /** The DID's size in bytes. */
    public int getSize() {
        return size;
    }
}
