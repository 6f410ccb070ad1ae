/*
 * Pairs a DID with the module's answer. Neither has a setter, so both stay as constructed, null
 * after the no-arg constructor.
 */
package com.melbevan.service.vehicle.topology.did;

import com.melbevan.service.vehicle.topology.part.DidResponseMessage;

/**
 * One DID a module answered, with the answer.
 */
public class DidResponse {

    private Did did;

    private DidResponseMessage response;

    public Did getDid() {
        return did;
    }

    public DidResponseMessage getResponse() {
        return response;
    }

    public DidResponse() {
    }

    public DidResponse(Did did, DidResponseMessage response) {
        this.did = did;
        this.response = response;
    }
}
