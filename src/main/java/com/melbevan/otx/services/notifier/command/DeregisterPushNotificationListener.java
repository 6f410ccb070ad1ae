/*
 * Wraps the removal of one push listener as a command run against a Notifier. The id is the one
 * registerPushNotificationListener returned for that listener, for example through
 * RegisterPushNotificationListener; any NotifierException from the notifier reaches the caller
 * unchanged.
 */
package com.melbevan.otx.services.notifier.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.NotifierException;

import java.util.UUID;

/**
 * Removes the push notification listener registered under the id.
 */
public class DeregisterPushNotificationListener extends AbstractCommand<Notifier, Void, NotifierException> {

    private final UUID listenerId;

    public DeregisterPushNotificationListener(UUID listenerId) {
        this.listenerId = listenerId;
    }

    @Override
    public Void execute(Notifier notifier) throws NotifierException {
        notifier.deregisterPushNotificationListener(listenerId);
        return null;
    }
}
