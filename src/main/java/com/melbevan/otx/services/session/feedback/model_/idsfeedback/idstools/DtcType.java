package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

/**
 * Which self test read a DTC written to the session feedback.
 */
public enum DtcType {
    KOEC,
    HISTORICAL,
    MODE_2,
    PERM,
    DIAGNOSTIC_ROUTINE,
    KOEO_EVAP_LEAK
}
