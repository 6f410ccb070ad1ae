/*
 * Wraps one listener registration as a command run against a Notifier, returning the UUID the
 * notifier hands out. The caller must keep that id, because deregistering the listener later takes
 * it and nothing else.
 */
package com.melbevan.otx.services.notifier.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;

import java.util.UUID;

/**
 * Registers a listener for one type of push notification; returns the listener's id.
 */
public class RegisterPushNotificationListener extends AbstractCommand<Notifier, UUID, NotifierException> {

    private final PushNotificationType type;

    /**
     * Held as a raw type, so nothing checks that the listener's own type argument matches the
     * notifications pushed for the stored type; a mismatch shows up only when the listener
     * receives one.
     */
    private final PushNotificationListener listener;

    public RegisterPushNotificationListener(PushNotificationType type, PushNotificationListener listener) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    public UUID execute(Notifier notifier) throws NotifierException {
        return notifier.registerPushNotificationListener(type, listener);
    }
}
