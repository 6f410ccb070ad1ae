package com.melbevan.fdt.runtime.dataAcquisition.core.data.request;

/**
 * How a module answered the read of a queried signal's DID.
 */
public enum QueryStatus {
    POSITIVERESPONSE,
    NEGATIVERESPONSE,
    NORESPONSE
}
