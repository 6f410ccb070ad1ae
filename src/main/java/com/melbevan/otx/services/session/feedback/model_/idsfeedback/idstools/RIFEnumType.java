package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

/**
 * Step of the relative injector flow test in the session feedback.
 */
public enum RIFEnumType {
    INJECTOR_FLOW,
    LAST_SCREEN_LOGGED
}
