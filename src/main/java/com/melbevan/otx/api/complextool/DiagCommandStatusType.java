package com.melbevan.otx.api.complextool;

/**
 * Progress of a diagnostic command.
 */
public enum DiagCommandStatusType {
    PENDING,
    FINISHED,
    ERROR
}
