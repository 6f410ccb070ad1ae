/*
 * Immutable event pairing an application with its baton state, set once by the constructor and
 * read through two getters; the fields are final, but the Application object is shared rather than
 * copied.
 */
package com.melbevan.otx.services.application.notification;

import com.melbevan.otx.services.application.baton.ApplicationBatonState;
import com.melbevan.otx.services.application.model.Application;

/**
 * Pushed when an application takes or releases the baton.
 */
public class ApplicationBatonNotification {

    private final Application application;

    private final ApplicationBatonState applicationBatonState;

    public ApplicationBatonNotification(Application application, ApplicationBatonState applicationBatonState) {
        this.application = application;
        this.applicationBatonState = applicationBatonState;
    }

    public Application getApplication() {
        return application;
    }

    public ApplicationBatonState getApplicationBatonState() {
        return applicationBatonState;
    }
}
