/*
 * Packs a baton request so it can run later against the receiver; the result tells whether the
 * application now holds the baton, and false means the current holder kept it.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.baton.ApplicationBatonException;
import com.melbevan.otx.services.application.baton.ApplicationBatonListener;
import com.melbevan.otx.services.application.model.Application;

/**
 * Acquires the application baton for an application.
 */
public class AcquireApplicationBaton extends AbstractCommand<ApplicationService, Boolean, ApplicationBatonException> {

    private final Application application;
    private final boolean exclusiveResource;
    /**
     * Stored with the new holder; the default service asks it when another application wants the
     * baton, and a holder stored with a null listener is never displaced by another application.
     */
    private final ApplicationBatonListener listener;

    public AcquireApplicationBaton(Application application, boolean exclusiveResource, ApplicationBatonListener listener) {
        this.application = application;
        this.exclusiveResource = exclusiveResource;
        this.listener = listener;
    }

    @Override
    public Boolean execute(ApplicationService receiver) throws ApplicationBatonException {
        return receiver.acquireApplicationBaton(application, exclusiveResource, listener);
    }
}
