package com.melbevan.etis.vehicle.diagnostics.model;

/**
 * The kind of OTX application: module programming, configuration or installation.
 */
public enum OTXApplicationType {
    PROGRAMMING,
    CONFIGURATION,
    INSTALLATION
}
