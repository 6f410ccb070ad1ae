/*
 * Releases the baton held by the given application; the default service throws
 * ApplicationBatonException when the baton is free or held by another application, so releasing
 * after an abort or the end of the procedure fails.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.baton.ApplicationBatonException;
import com.melbevan.otx.services.application.model.Application;

/**
 * Releases the application baton an application holds.
 */
public class ReleaseApplicationBaton extends AbstractCommand<ApplicationService, Void, ApplicationBatonException> {

    private final Application application;

    public ReleaseApplicationBaton(Application application) {
        this.application = application;
    }

    @Override
    public Void execute(ApplicationService receiver) throws ApplicationBatonException {
        receiver.releaseApplicationBaton(application);
        return null;
    }
}
