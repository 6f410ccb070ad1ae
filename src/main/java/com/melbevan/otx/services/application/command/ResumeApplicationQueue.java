package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.ApplicationServiceException;

/**
 * Goes on with the next application of the queue after one failed.
 */
public class ResumeApplicationQueue extends AbstractCommand<ApplicationService, Void, ApplicationServiceException> {

    @Override
    public Void execute(ApplicationService receiver) throws ApplicationServiceException {
        receiver.resumeApplicationQueue();
        return null;
    }
}
