/*
 * Holds one recorded sample of a DID: the time it was taken and its data as text, each read and
 * written through a plain getter and setter.
 */
package com.melbevan.fdt.application.cfr.upload.remote;

public class DidPoints {

    private long timestamp;
    private String nData;

    public DidPoints(){

    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getnData() {
        return nData;
    }

    public void setnData(String nData) {
        this.nData = nData;
    }
}
