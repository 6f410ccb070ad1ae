package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

/**
 * Step of the fuel pressure leakdown test in the session feedback.
 */
public enum FPLDEnumType {
    PUMP_ON_PRESSURE_3_SECONDS,
    PUMP_OFF_PRESSURE,
    GROSS_LEAK_CHECK_10_SECONDS,
    PRESSURE_LEAKDOWN_60_SECONDS,
    LAST_SCREEN_LOGGED
}
