package com.melbevan.otx.services.deviceconnection;

import com.melbevan.otx.services.application.model.Application;

/**
 * Names who asks for a device connection: the command and the application it runs for.
 */
public class TrackedRequester {

    private final Class<?> requester;

    private final Application application;

    public TrackedRequester(Class<?> requester, Application application) {
        this.requester = requester;
        this.application = application;
    }

    public Class<?> getRequester() {
        return requester;
    }

    public Application getApplication() {
        return application;
    }
}
