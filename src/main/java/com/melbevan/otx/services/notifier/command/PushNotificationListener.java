package com.melbevan.otx.services.notifier.command;

/**
 * Receives the notifications pushed for the type it was registered for.
 *
 * @param <T> the notification's type
 */
public interface PushNotificationListener<T> {

    void notify(T notification);
}
