package com.melbevan.otx.services.notifier.notifications;

/**
 * Pushed as a long operation goes on: the translation key of the step and its parameters.
 */
public class ProgressNotification {

    private final String messageKey;

    private final String[] parameters;

    public ProgressNotification(String messageKey, String... parameters) {
        this.messageKey = messageKey;
        this.parameters = parameters;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String[] getParameters() {
        return parameters;
    }
}
