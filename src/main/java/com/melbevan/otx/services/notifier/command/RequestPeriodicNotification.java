/*
 * Wraps a request for a value to be polled as a command run against a Notifier, returning the UUID
 * the notifier gives the request. Cancelling it later through CancelPeriodicNotification needs
 * that id.
 */
package com.melbevan.otx.services.notifier.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PeriodicNotificationType;

import java.util.UUID;

/**
 * Asks for a value to be read and reported every interval seconds; returns the request's id.
 */
public class RequestPeriodicNotification extends AbstractCommand<Notifier, UUID, NotifierException> {

    private final PeriodicNotificationType type;

    /**
     * Seconds between two readings, passed on unchanged: 5 asks for a reading every 5 seconds.
     * Nothing here checks for zero or negative values.
     */
    private final int interval;

    private final PeriodicNotificationListener listener;

    public RequestPeriodicNotification(PeriodicNotificationType type, int interval, PeriodicNotificationListener listener) {
        this.type = type;
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public UUID execute(Notifier notifier) throws NotifierException {
        return notifier.requestPeriodicNotification(type, interval, listener);
    }
}
