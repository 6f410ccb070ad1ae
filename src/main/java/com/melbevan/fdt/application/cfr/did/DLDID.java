package com.melbevan.fdt.application.cfr.did;

import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.HashSet;
import java.util.Set;

/**
 * <code>DLDID</code> holds information about single DID information
 * from the downloaded DIDs configuration to response parser
 * including did id, DID size and the collection of signals
 *
 */
public class DLDID {
    /** the Set of Signals - each DID in response parser has a set of signals */
    private final Set<Signal> signalSet = new HashSet<Signal>();

    /** type of DID - DID Identifier */
    private int didID = 0;

    /** DID size in bytes */
    private long didSize = 0;

    /**
     * @return the collection of signals - each DID in response parser has a
     * set of signal
     */
    public Set<Signal> getSignalSet() {
        // This returns the live set, so changes made through it change this DID.
        return signalSet;
    }

    /**
     * @return the DID Id value from the downloaded response parser
     */
    public int getDidID() {
        return didID;
    }

    /**
     * set DID Id value from the downloaded response parser
     *
     * @param didID - DID ID from downloaded did configuration
     */
    public void setDidID(int didID) {
        // Until this is set, the ID stays 0.
        this.didID = didID;
    }

    /**
     * @return size of did in bytes
     */
    public long getDidSize() {
        return didSize;
    }

    /**
     * set size of this did in bytes
     *
     * @param didSize - did size
     */
    public void setDidSize(long didSize) {
        this.didSize = didSize;
    }

    /**
     * add signal object to did.
     *
     * @param signal - Signal object
     */
    public void addSignal(final Signal signal) {
        // A signal equal to one already held leaves the set unchanged, so each signal appears once
        // per DID.
        signalSet.add(signal);
    }
}
