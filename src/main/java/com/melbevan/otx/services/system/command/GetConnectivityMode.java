/*
 * Argument-free command that returns the system service's current connectivity mode as is.
 * SetConnectivityMode is its counterpart and forwards to the matching setter.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.SystemInformation;

/**
 * The current connectivity mode.
 */
public class GetConnectivityMode extends AbstractCommand<SystemInformation, ConnectivityMode, RuntimeException> {

    @Override
    public ConnectivityMode execute(SystemInformation receiver) throws RuntimeException {
        return receiver.getConnectivityMode();
    }
}
