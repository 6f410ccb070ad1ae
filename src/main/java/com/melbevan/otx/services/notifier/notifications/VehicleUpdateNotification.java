package com.melbevan.otx.services.notifier.notifications;

/**
 * Pushed as the vehicle data is updated: when the update finishes or fails.
 */
public class VehicleUpdateNotification {

    /**
     * How far the update is.
     */
    public enum State {
        FINISH, ERROR
    }

    private final State state;

    public VehicleUpdateNotification(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
