package com.melbevan.otx.services.notifier;

/**
 * The kinds of event the notifier pushes to its listeners.
 */
public enum PushNotificationType {
    ANNOUNCEMENTS_UPDATED,
    APPLICATION,
    APPLICATION_BATON,
    BATTERY_VOLTAGE,
    DEALER_SERVER,
    MEMORY_STATUS,
    NETWORK_CONNECTIVITY_CHANGED,
    PROGRESS,
    PROXY,
    USER,
    VEHICLE,
    VEHICLE_CONNECTION,
    VEHICLE_ERROR,
    VEHICLE_MODEL_WRITE,
    VEHICLE_UPDATE
}
