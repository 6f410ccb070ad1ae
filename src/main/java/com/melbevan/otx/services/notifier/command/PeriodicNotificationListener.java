package com.melbevan.otx.services.notifier.command;

import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PeriodicNotificationType;

/**
 * Receives the value polled at each interval, or the failure to read it.
 */
public interface PeriodicNotificationListener {

    void notify(PeriodicNotificationType notificationType, Object value);

    void notifyOfError(PeriodicNotificationType notificationType, NotifierException exception);
}
