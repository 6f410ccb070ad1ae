/*
 * Looks up the start context of an application by procedure uid; the result is null for an unknown
 * uid, or once the application has been aborted or its procedure has ended.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.model.ApplicationContext;

/**
 * Gets how a running application was started.
 */
public class GetApplicationContext extends AbstractCommand<ApplicationService, ApplicationContext, RuntimeException> {

    private final String procUid;

    public GetApplicationContext(String procUid) {
        this.procUid = procUid;
    }

    @Override
    public ApplicationContext execute(ApplicationService receiver) {
        return receiver.getApplicationContext(procUid);
    }
}
