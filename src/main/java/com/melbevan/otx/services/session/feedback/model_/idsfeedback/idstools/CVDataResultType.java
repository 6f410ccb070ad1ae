package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

/**
 * How the connected vehicle data request of the self test ended.
 */
public enum CVDataResultType {
    SUCCESS,
    FAILURE,
    TIMEOUT
}
