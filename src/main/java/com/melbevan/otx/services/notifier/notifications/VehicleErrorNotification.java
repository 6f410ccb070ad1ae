package com.melbevan.otx.services.notifier.notifications;

/**
 * Pushed when working with the vehicle hits an error.
 */
public class VehicleErrorNotification {

    /**
     * The kind of error.
     */
    public enum EventType {
        UNSUPPORTED_DELIVERABLE_FOUND
    }

    private final EventType eventType;

    public VehicleErrorNotification(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
