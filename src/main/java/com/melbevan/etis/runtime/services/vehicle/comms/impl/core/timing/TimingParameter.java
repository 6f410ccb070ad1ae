package com.melbevan.etis.runtime.services.vehicle.comms.impl.core.timing;

/**
 * The timing parameters of a channel that can be overridden, each known by its property name.
 */
public enum TimingParameter {
    RECEIVE_FINAL_RESPONSE_MAX_TIME("receiveFinalResponseMaxTime"),
    RECEIVE_COMPLETE_RESPONSE_MAX_TIME("receiveCompleteResponseMaxTime");

    private final String propertyName;

    TimingParameter(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
