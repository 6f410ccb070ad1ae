package com.melbevan.etis.runtime.vci.j2534.api.service.enums;

/**
 * Error flags of a DoIP pass-thru message.
 */
public enum DoipErrFlags {
}
