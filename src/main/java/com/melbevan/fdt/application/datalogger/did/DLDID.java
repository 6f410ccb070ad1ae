/*
 * Holds one DID number, its size and the set of signals grouped under it; a new instance starts
 * with ID 0, size 0 and no signals.
 */
package com.melbevan.fdt.application.datalogger.did;

import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.HashSet;
import java.util.Set;

public class DLDID {
    
    /**
     * A hash set, so adding an equal signal twice keeps one entry; getSignalSet hands out this
     * same set.
     */
    private Set<Signal> signalSet;
    
    private int didID;
    
    private long didSize;
    
    public DLDID() {
        this.signalSet = new HashSet<>();
        this.didID = 0;
        this.didSize = 0;
    }
    
    public Set<Signal> getSignalSet() {
        return signalSet;
    }

    public int getDidID() {
        return didID;
    }

    public void setDidID(int didID) {
        this.didID = didID;
    }

    public long getDidSize() {
        return didSize;
    }

    public void setDidSize(long didSize) {
        this.didSize = didSize;
    }

    public void addSignal(Signal signal) {
        this.signalSet.add(signal);
    }

}
