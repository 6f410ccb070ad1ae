/*
 * Returns the receiver's running applications; the default service hands back a new list in start
 * order, so changing it leaves the service's own record as it was.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.model.Application;
import java.util.List;

/**
 * Gets the running applications.
 */
public class GetRunningApplications extends AbstractCommand<ApplicationService, List<Application>, RuntimeException> {

    @Override
    public List<Application> execute(ApplicationService receiver) {
        return receiver.getRunningApplications();
    }
}
