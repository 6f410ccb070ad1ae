package com.melbevan.otx.services.vehicle;

/**
 * What module programming does: update software, or install a new module.
 */
public enum ProgrammingMode {
    PROGRAMMABLE_MODULE_INSTALLATION,
    SOFTWARE_UPDATE
}
