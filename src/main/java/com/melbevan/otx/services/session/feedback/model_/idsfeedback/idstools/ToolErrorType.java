package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

/**
 * State of an optional tool step in the session feedback.
 */
public enum ToolErrorType {
    NOT_USED
}
