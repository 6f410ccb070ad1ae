/*
 * Holds a module's DID answer as text. Written values are stored here as hex, left-padded with
 * zeros to the DID's length.
 */
package com.melbevan.service.vehicle.topology.part;

/**
 * A module's answer to a DID read.
 */
public class DidResponseMessage {

    private String responseAsString;

    public String getResponseAsString() {
        return responseAsString;
    }

    public DidResponseMessage() {
    }

    public DidResponseMessage(String responseAsString) {
        this.responseAsString = responseAsString;
    }
}
