package com.melbevan.fdt.application.cfr.did;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>DLModule</code> holds information about module from the
 * downloaded/parsed DID configuration information including node address,
 * a map of did ID to collection of mapped did information held in DLDID class
 *
 */
public class DLModule {
    /** module node address */
    private int nodeAddress;

    /** a map of did object where did ID is key */
    private Map<Integer, DLDID> didMap = new HashMap<Integer, DLDID>();

    /**
     * @return the DID Map for this node address - key=did ID, value DLDID
     * object
     */
    public Map<Integer, DLDID> getDidMap() {
        // This returns the live map, so callers' changes affect getDlDID and getDIDIDList.
        return didMap;
    }

    /**
     * @param didMap the didMap to set
     */
    public void setDidMap(Map<Integer, DLDID> didMap) {
        // The given map replaces the current one and is not copied. A null map makes getDIDIDList
        // and getDlDID throw NullPointerException.
        this.didMap = didMap;
    }

    /**
     * @return the nodeAddress of this module
     */
    public int getNodeAddress() {
        return nodeAddress;
    }

    /**
     * @param nodeAddress the nodeAddress to set for this module
     */
    public void setNodeAddress(int nodeAddress) {
        this.nodeAddress = nodeAddress;
    }

    /**
     * @return a list of did information (id) held in DLDID class for this module
     */
    public List<Integer> getDIDIDList() {
        // The order follows HashMap iteration, not insertion or numeric order. An empty map gives
        // an empty list.
        List<Integer> didList = new ArrayList<Integer>();
        final Set<Map.Entry<Integer, DLDID>> entrySet = didMap.entrySet();
        for (Map.Entry<Integer, DLDID> entry : entrySet) {
            didList.add(entry.getKey());
        }
        return didList;
    }

    /**
     * get a did from the did map, otherwise create a new did and add it to the
     * map
     *
     * @param didID the did id
     * @return the DLDID object
     */
    public DLDID getDlDID(int didID) {
        DLDID dlDID;
        // This is get-or-create. Repeated calls with the same ID return one shared DLDID, so
        // signals accumulate on it. A new DLDID starts with size 0.
        if (didMap.containsKey(didID)) {
            dlDID = didMap.get(didID);
        } else {
            dlDID = new DLDID();
            dlDID.setDidID(didID);
            didMap.put(didID, dlDID);
        }
        return dlDID;
    }

}
