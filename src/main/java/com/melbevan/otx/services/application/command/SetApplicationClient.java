/*
 * A command that holds a client and, when executed, hands it to the application service as the
 * client the applications run in.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.model.Client;

/**
 * Sets the client program the applications run in.
 */
public class SetApplicationClient extends AbstractCommand<ApplicationService, Void, RuntimeException> {

    /**
     * Set once at construction, so every execution passes the same client.
     */
    private final Client client;

    public SetApplicationClient(Client client) {
        this.client = client;
    }

    @Override
    public Void execute(ApplicationService receiver) throws RuntimeException {
        receiver.setApplicationClient(client);
        return null;
    }
}
