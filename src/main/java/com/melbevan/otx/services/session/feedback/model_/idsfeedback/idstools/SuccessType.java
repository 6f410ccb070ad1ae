package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

/**
 * Pass or fail of a check in the session feedback.
 */
public enum SuccessType {
    PASS,
    FAIL
}
