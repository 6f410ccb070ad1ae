package com.melbevan.fdt.hmi.core.commands;

/**
 * Interface for VCI notification control
 *
 */
public interface VciStatusNotificationControl {
    /**
     * Start the Notifications
     */
    void startNotification(VciStatusNotificationListener callback);
    /**
     * Stop the Notifications
     */
    void stopNotification();
}
