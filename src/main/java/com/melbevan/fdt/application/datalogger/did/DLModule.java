/*
 * Groups DID records for one module node address, keyed by DID number, and creates a record on
 * first request for a DID.
 */
package com.melbevan.fdt.application.datalogger.did;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DLModule {

    private int nodeAddress;

    private Map<Integer, DLDID> didMap;

    public DLModule() {
        didMap = new HashMap<>();
    }

    public Map<Integer, DLDID> getDidMap() {
        return didMap;
    }

    /**
     * Replaces the map; later getDlDID calls read from and add to the supplied map.
     */
    public void setDidMap(Map<Integer, DLDID> didMap) {
        this.didMap = didMap;
    }

    public int getNodeAddress() {
        return nodeAddress;
    }

    public void setNodeAddress(int nodeAddress) {
        this.nodeAddress = nodeAddress;
    }

    /**
     * Key order follows the hash map's iteration order, not the order DIDs were added.
     */
    public List<Integer> getDIDIDList() {
        List<Integer> didList = new ArrayList<>();
        Set<Entry<Integer, DLDID>> entrySet = this.didMap.entrySet();
        for (Entry<Integer, DLDID> entry : entrySet) {
            didList.add(entry.getKey());
        }
        return didList;
    }

    /**
     * With an unknown ID such as 5, a new record with ID 5 is stored, so a second call with 5
     * returns that same object.
     */
    public DLDID getDlDID(int didID) {
        DLDID dlDID;
        if (this.didMap.containsKey(didID)) {
            dlDID = this.didMap.get(didID);
        } else {
            dlDID = new DLDID();
            dlDID.setDidID(didID);
            this.didMap.put(didID, dlDID);
        }
        return dlDID;
    }
}
