package com.melbevan.fdrs.comms.rnd.model.mdl2.api;

/**
 * A signal of an MDL2 master list: its id and the bit range it occupies in its DID.
 */
public interface SignalType {

    String getSignalId();

    int getLsb();

    int getMsb();
}
