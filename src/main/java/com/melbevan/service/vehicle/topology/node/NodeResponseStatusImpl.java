package com.melbevan.service.vehicle.topology.node;

/**
 * Whether a module answered positively, negatively (with its code) or not at all.
 */
public class NodeResponseStatusImpl {

    private ResponseState responseState;

    private String negativeResponseCode;

    public ResponseState getResponseState() {
        return responseState;
    }

    public String getNegativeResponseCode() {
        return negativeResponseCode;
    }

    /** How the module answered. */
    public enum ResponseState {
        POSITIVE,
        NRC,
        NO_RESPONSE
    }

    public NodeResponseStatusImpl() {
    }

    public NodeResponseStatusImpl(ResponseState responseState, String negativeResponseCode) {
        this.responseState = responseState;
        this.negativeResponseCode = negativeResponseCode;
    }
}
