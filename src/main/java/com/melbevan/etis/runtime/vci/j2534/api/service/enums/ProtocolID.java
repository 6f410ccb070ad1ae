package com.melbevan.etis.runtime.vci.j2534.api.service.enums;

/**
 * The J2534 protocol a pass-thru message was sent or received on, with its numeric identifier.
 */
public enum ProtocolID {
    CAN(0x05),
    ISO15765(0x06);

    private final long identifier;

    ProtocolID(final long identifier) {
        this.identifier = identifier;
    }

    public long getIdentifier() {
        return identifier;
    }
}
