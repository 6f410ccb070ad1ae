/*
 * Immutable record of one override, keyed by node address and security level. The byte array is
 * stored and returned as passed, so a change made to it by any holder shows through here.
 */
package com.melbevan.otx.services.security.bytes.override;

/**
 * Security bytes that replace a module definition's fixed bytes for one module and level.
 */
public class MdxSecurityBytesOverride {

    private final String nodeAddress;

    private final String securityLevel;

    private final byte[] securityBytes;

    public MdxSecurityBytesOverride(String nodeAddress, String securityLevel, byte[] securityBytes) {
        this.nodeAddress = nodeAddress;
        this.securityLevel = securityLevel;
        this.securityBytes = securityBytes;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public String getSecurityLevel() {
        return securityLevel;
    }

    public byte[] getSecurityBytes() {
        return securityBytes;
    }
}
