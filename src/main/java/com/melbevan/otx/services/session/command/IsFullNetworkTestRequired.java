package com.melbevan.otx.services.session.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.session.SessionService;

/**
 * Whether every module of the vehicle has to be read: no network test is on its record yet.
 */
public class IsFullNetworkTestRequired extends AbstractCommand<SessionService, Boolean, RuntimeException> {

    private final String vin;

    public IsFullNetworkTestRequired(String vin) {
        this.vin = vin;
    }

    @Override
    public Boolean execute(SessionService receiver) {
        return receiver.isFullNetworkTestRequired(vin);
    }
}
