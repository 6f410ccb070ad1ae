/*
 * Pairs a DID name with its list of DidPoints samples. The constructor starts the list empty, so
 * getDidPoints returns a list callers can add to at once.
 */
package com.melbevan.fdt.application.cfr.upload.remote;

import java.util.ArrayList;
import java.util.List;

public class RemoteCFRDid {

    private String didName;
    private List<DidPoints> nData;

    public RemoteCFRDid() {
        nData = new ArrayList<>();
    }

    public String getDidName() {
        return didName;
    }

    public void setDidName(String didName) {
        this.didName = didName;
    }

    public List<DidPoints> getDidPoints() {
        return nData;
    }

    public void setDidPoints(List<DidPoints> nData) {
        this.nData = nData;
    }
}
