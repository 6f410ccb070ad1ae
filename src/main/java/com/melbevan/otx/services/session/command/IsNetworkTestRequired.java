package com.melbevan.otx.services.session.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.session.SessionService;

/**
 * Whether the vehicle's modules still have to be read in this run of the program.
 */
public class IsNetworkTestRequired extends AbstractCommand<SessionService, Boolean, RuntimeException> {

    private final String vin;

    public IsNetworkTestRequired(String vin) {
        this.vin = vin;
    }

    @Override
    public Boolean execute(SessionService receiver) {
        return receiver.isNetworkTestRequired(vin);
    }
}
