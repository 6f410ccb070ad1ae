package com.melbevan.otx.services.notifier;

import com.melbevan.otx.services.notifier.command.PeriodicNotificationListener;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;

import java.util.UUID;

/**
 * Passes the program's events to the listeners registered for them, and polls values for
 * listeners that asked for them periodically.
 */
public interface Notifier {

    /**
     * @return the id that deregisters the listener
     */
    UUID registerPushNotificationListener(PushNotificationType type, PushNotificationListener listener) throws NotifierException;

    void deregisterPushNotificationListener(UUID listenerId) throws NotifierException;

    /**
     * Hands the notification to every listener registered for the type.
     */
    void pushNotification(PushNotificationType type, Object notification);

    /**
     * @param interval seconds between two readings
     * @return the id that cancels the request
     */
    UUID requestPeriodicNotification(PeriodicNotificationType type, int interval, PeriodicNotificationListener listener)
            throws NotifierException;

    void cancelPeriodicNotification(UUID requestId) throws NotifierException;
}
