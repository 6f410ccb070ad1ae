package com.melbevan.otx.services.deviceconnection;

/**
 * The transport used to reach the VCI.
 */
public enum VciConnectionType {
    WIRED,
    WIRELESS
}
