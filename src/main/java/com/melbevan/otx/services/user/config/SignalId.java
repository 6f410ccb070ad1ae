/*
 * Immutable value object that names one signal by node address, DID, id and bit range. Equality
 * and hashing cover all five fields, so instances work as map or set keys, and toString gives a
 * compact text form.
 */
package com.melbevan.otx.services.user.config;

import java.util.Objects;

/**
 * Identifies a signal across sessions: the module address, the DID carrying it, its id and its bit
 * range in the DID.
 */
public class SignalId {

    private final int nodeAddress;
    private final int didId;
    private final String id;
    private final int lsb;
    private final int msb;

    public SignalId(int nodeAddress, int didId, String id, int lsb, int msb) {
        this.nodeAddress = nodeAddress;
        this.didId = didId;
        this.id = id;
        this.lsb = lsb;
        this.msb = msb;
    }

    public int getNodeAddress() {
        return nodeAddress;
    }

    public int getDidId() {
        return didId;
    }

    public String getId() {
        return id;
    }

    public int getLsb() {
        return lsb;
    }

    public int getMsb() {
        return msb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SignalId)) {
            return false;
        }
        SignalId other = (SignalId) o;
        // The id may be null, and Objects.equals treats two null ids as equal.
        return nodeAddress == other.nodeAddress && didId == other.didId && lsb == other.lsb && msb == other.msb
                && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeAddress, didId, id, lsb, msb);
    }

    @Override
    public String toString() {
        // Addresses print as lowercase hex without padding: node 2016, DID 61840, id "rpm" and
        // bits 0 to 15 give "7e0:f190:rpm[0-15]".
        return Integer.toHexString(nodeAddress) + ":" + Integer.toHexString(didId) + ":" + id + "[" + lsb + "-" + msb
                + "]";
    }
}
