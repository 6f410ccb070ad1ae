/*
 * Pairs each diagnostic service's request id with its response id, which is the request id plus
 * 0x40, and with a compiled pattern that splits a hex positive response into prefix, identifier
 * and payload groups.
 */
package com.melbevan.fdt.diagnostic.message.parser;

import java.util.regex.Pattern;

public enum DiagnosticServiceType {
    READ_DID((byte) 0x22, (byte) 0x62, "(.*)62(.{4})(.*)"),
    READ_DTC_GGDS((byte) 0x19, (byte) 0x59, "(.{4,8})59(.{4})(.*)"),
    READ_DTC_GDS((byte) 0x18, (byte) 0x58, "(.{4,8})58(.{2})(.*)"),
    /**
     * The empty group keeps the payload as group 3, matching the other patterns.
     */
    READ_DTC_PERMANENT((byte) 0x0A, (byte) 0x4A, "(.{4,8})4A()(.*)"),
    READ_DTC_SNAPSHOT((byte) 0x19, (byte) 0x59, "(.{4,8})59(04)(.*)");

    private byte serviceId;
    private byte serviceResponseId;
    private Pattern positiveResponsePattern;

    DiagnosticServiceType(byte serviceId, byte serviceResponseId, String positiveResponseMatch) {
        this.serviceId = serviceId;
        this.serviceResponseId = serviceResponseId;
        this.positiveResponsePattern = Pattern.compile(positiveResponseMatch);
    }

    public byte getServiceId() { return serviceId; }

    public byte getServiceResponseId() { return serviceResponseId;}

    public Pattern getPositiveResponsePattern() {
        return positiveResponsePattern;
    }
}
