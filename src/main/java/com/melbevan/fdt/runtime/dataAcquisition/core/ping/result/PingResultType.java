package com.melbevan.fdt.runtime.dataAcquisition.core.ping.result;

/**
 * How the read of one pinged DID ended.
 */
public enum PingResultType {
    POSITIVE_RESPONSE,
    NEGATIVE_RESPONSE,
    NO_RESPONSE,
    ERROR
}
