/*
 * Asks the receiver for the meta baton and returns its answer; the default service always answers
 * true because no other program shares the connection.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;

/**
 * Acquires the meta baton.
 */
public class AcquireMetaBaton extends AbstractCommand<ApplicationService, Boolean, RuntimeException> {

    @Override
    public Boolean execute(ApplicationService receiver) {
        return receiver.acquireMetaBaton();
    }
}
