/*
 * A command that, when executed, asks the application service to release the meta baton and
 * returns nothing.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;

/**
 * Releases the meta baton.
 */
public class ReleaseMetaBaton extends AbstractCommand<ApplicationService, Void, RuntimeException> {

    @Override
    public Void execute(ApplicationService receiver) {
        receiver.releaseMetaBaton();
        return null;
    }
}
