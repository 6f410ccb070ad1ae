package com.melbevan.otx.services.application.model;

/**
 * The client program an application was started from.
 */
public enum Client {
    GFDRS,
    ETIS
}
