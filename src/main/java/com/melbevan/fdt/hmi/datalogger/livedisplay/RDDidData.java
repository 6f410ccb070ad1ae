package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.selftest.common.DID;

/**
 *  DID data storing class
 */
public class RDDidData {

    /** The Signal Name. */
    private String signalName;

    /** The DID. */
    private DID did;

    /** The Response String. */
    private String reponseString;

    /**
     * @return the signal Name
     */
    public String getSignalName() {
        // Plain holder: every field is null until its setter is called, and no setter checks its
        // argument.
        return signalName;
    }

    /**
     * @param signalName the signal name to set
     */
    public void setSignalName(final String signalName) {
        this.signalName = signalName;
    }

    /**
     * @return the Did value
     */
    public DID getDid() {
        return did;
    }

    /**
     * @param did the did to set
     */
    public void setDid(final DID did) {
        this.did = did;
    }

    /**
     * @return the response String
     */
    public String getReponseString() {
        // Returns whatever text was last set, or null if setReponseString was never called.
        return reponseString;
    }

    /**
     * @param reponseString the reponse String to set
     */
    public void setReponseString(final String reponseString) {
        this.reponseString = reponseString;
    }

}
