/*
 * A command that has the application service run the queue's last failed application again and
 * passes on any ApplicationServiceException it throws.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.ApplicationServiceException;

/**
 * Runs the application of the queue that failed last once more.
 */
public class RetryLastFailedApplicationInQueue extends AbstractCommand<ApplicationService, Void, ApplicationServiceException> {

    @Override
    public Void execute(ApplicationService receiver) throws ApplicationServiceException {
        receiver.retryLastFailedApplicationInQueue();
        // The result type is Void, so null is the only value there is to return.
        return null;
    }
}
