package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

/**
 * Validity of one injector's flow time in the session feedback.
 */
public enum FlowTimeValidity {
    VALID,
    INVALID_DATA,
    NO_FLOW,
    LOW_FLOW,
    HIGH_FLOW
}
