/*
 * A stateless command that asks the receiver to abort its application queue; in the default
 * service this aborts every running OTX application and wraps the first abort failure in
 * ApplicationServiceException.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.ApplicationServiceException;

/**
 * Aborts every application of the running queue.
 */
public class AbortApplicationQueue extends AbstractCommand<ApplicationService, Void, ApplicationServiceException> {

    @Override
    public Void execute(ApplicationService receiver) throws ApplicationServiceException {
        receiver.abortApplicationQueue();
        return null;
    }
}
