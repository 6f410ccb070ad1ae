/*
 * Command that returns the receiver's OTA-enabled flag, boxed as a Boolean.
 */
package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.FdspRestClient;

/**
 * Asks whether over-the-air updates are enabled.
 */
public class IsOTAEnabled extends AbstractCommand<FdspRestClient, Boolean, RuntimeException> {

    @Override
    public Boolean execute(FdspRestClient receiver) {
        // The receiver returns a primitive boolean, so the boxed result is never null.
        return receiver.isOTAEnabled();
    }
}
