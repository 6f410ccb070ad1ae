/*
 * Returns the baton holder as the receiver reports it; the default service builds a new owner from
 * the holder's title on each call, or returns null when the baton is free.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.model.BatonOwner;

/**
 * Gets the holder of the application baton.
 */
public class GetBatonOwner extends AbstractCommand<ApplicationService, BatonOwner, RuntimeException> {

    @Override
    public BatonOwner execute(ApplicationService receiver) {
        return receiver.getBatonOwner();
    }
}
