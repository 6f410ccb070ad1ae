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

    private boolean snMismatch;

    public void setResponseState(ResponseState responseState) {
        this.responseState = responseState;
    }

    public void setNegativeResponseCode(String negativeResponseCode) {
        this.negativeResponseCode = negativeResponseCode;
    }

    /** Whether the module's answer disagrees with what the vehicle was read to hold. */
    public boolean isSnMismatch() {
        return snMismatch;
    }

    public void setSnMismatch(boolean snMismatch) {
        this.snMismatch = snMismatch;
    }
}
