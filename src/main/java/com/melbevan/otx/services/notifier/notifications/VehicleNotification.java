package com.melbevan.otx.services.notifier.notifications;

/**
 * Pushed on vehicle events, such as a VIN read from the vehicle.
 */
public class VehicleNotification {

    /**
     * The kind of vehicle event.
     */
    public enum EventType {
        READ_VIN
    }

    private final EventType eventType;

    private final String vin;

    public VehicleNotification(EventType eventType, String vin) {
        this.eventType = eventType;
        this.vin = vin;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getVin() {
        return vin;
    }
}
