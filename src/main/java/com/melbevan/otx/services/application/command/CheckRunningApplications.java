/*
 * Tells whether the receiver has any running application; in the default service an application
 * stops counting once it is aborted or its OTX procedure thread ends.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;

/**
 * Checks whether any application is running.
 */
public class CheckRunningApplications extends AbstractCommand<ApplicationService, Boolean, RuntimeException> {

    @Override
    public Boolean execute(ApplicationService receiver) {
        return receiver.checkRunningApplications();
    }
}
