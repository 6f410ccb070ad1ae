package com.melbevan.etis.runtime.vci.j2534.api.service.enums;

/**
 * Transmit flags of a pass-thru message.
 */
public enum TxFlags {
}
