package com.melbevan.otx.services.system;

/**
 * The services of the dealer server whose location {@code GetFdspServiceLocation} returns.
 */
public enum FdspServiceType {
    SM
}
