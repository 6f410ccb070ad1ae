/*
 * Command that returns, boxed, the receiver's answer on whether the software update path is
 * supported.
 */
package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.FdspRestClient;

/**
 * Asks whether the software update path is supported.
 */
public class IsSoftwareUpdatePathSupported extends AbstractCommand<FdspRestClient, Boolean, RuntimeException> {

    @Override
    public Boolean execute(FdspRestClient receiver) {
        // The value is boxed from a primitive boolean and is never null.
        return receiver.isSoftwareUpdatePathSupported();
    }
}
