package com.melbevan.etis.runtime.vci.j2534.api.service.enums;

/**
 * Receive status flags of a pass-thru message.
 */
public enum RxStatus {
}
