/*
 * Reads the client program the receiver's applications run in; the default service keeps it in a
 * volatile field, so a value set through setApplicationClient on another thread is seen here.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.model.Client;

/**
 * The client program the applications run in.
 */
public class GetApplicationClient extends AbstractCommand<ApplicationService, Client, RuntimeException> {

    @Override
    public Client execute(ApplicationService receiver) throws RuntimeException {
        return receiver.getApplicationClient();
    }
}
