/*
 * A command built around one application that, when executed, asks the application service to
 * start it; only unchecked exceptions can leave it.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.model.Application;

/**
 * Starts an application.
 */
public class StartApplication extends AbstractCommand<ApplicationService, Void, RuntimeException> {

    private final Application application;

    public StartApplication(Application application) {
        this.application = application;
    }

    @Override
    public Void execute(ApplicationService receiver) {
        receiver.startApplication(application);
        // There is nothing to report, so the Void result is always null.
        return null;
    }
}
