package com.melbevan.otx.services.session;

/**
 * Kind of auxiliary data kept with the session service.
 */
public enum AuxiliaryDataType {
    LOGS,
    BATTERY_HEALTH,
    CFR_LUA,
    CFR_META,
    SCREEN_CAPTURE
}
