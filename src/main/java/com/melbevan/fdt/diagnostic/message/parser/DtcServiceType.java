/*
 * Request service identifiers for DTC reads; createReadDtcRequest appends the chosen value right
 * after the node address.
 */
package com.melbevan.fdt.diagnostic.message.parser;

public enum DtcServiceType {
    GDS(0x18),
    GGDS(0x19),
    PERMANENT_GGDS(0x0A);

    private final int serviceIdentifier;

    DtcServiceType(int serviceIdentifier) {
        this.serviceIdentifier = serviceIdentifier;
    }

    public int getServiceIdentifier() {
        return serviceIdentifier;
    }
}
