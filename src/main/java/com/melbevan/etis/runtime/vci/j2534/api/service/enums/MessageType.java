package com.melbevan.etis.runtime.vci.j2534.api.service.enums;

/**
 * The kinds of pass-thru message a message can be rendered as.
 */
public enum MessageType {
}
