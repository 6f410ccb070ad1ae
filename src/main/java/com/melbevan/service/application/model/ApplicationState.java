package com.melbevan.service.application.model;

/**
 * State of an application reported to the application status service.
 */
public enum ApplicationState {
    REQUESTED_START,
    FINISHED,
    ABORTED,
    ERROR,
    DATA_ERROR,
    DATA_FATAL_ERROR,
    APP_ERROR,
    COMMS_ERROR,
    INDICTED,
    DOWNLOAD_APPLICATION_SUCCESS,
    DOWNLOAD_APPLICATION_FAILURE;

    /**
     * @return true for the states a procedure ends in when it ran to its end
     */
    public boolean isSuccessfulEndState() {
        return this == FINISHED || this == INDICTED;
    }

    /**
     * @return true for the states a procedure ends in when it failed; an abort by the user is
     *         neither successful nor unsuccessful
     */
    public boolean isUnsuccessfulEndState() {
        return this == ERROR || this == DATA_ERROR || this == DATA_FATAL_ERROR || this == APP_ERROR
                || this == COMMS_ERROR || this == DOWNLOAD_APPLICATION_FAILURE;
    }
}
