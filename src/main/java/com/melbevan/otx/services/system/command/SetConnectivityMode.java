/*
 * Command that stores a connectivity mode when it is built and hands it to the system service's
 * setter on execute. It has no result, so execute returns null.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.SystemInformation;

/**
 * Switches the connectivity mode.
 */
public class SetConnectivityMode extends AbstractCommand<SystemInformation, Void, RuntimeException> {

    private final ConnectivityMode connectivityMode;

    public SetConnectivityMode(ConnectivityMode connectivityMode) {
        this.connectivityMode = connectivityMode;
    }

    @Override
    public Void execute(SystemInformation receiver) throws RuntimeException {
        receiver.setConnectivityMode(connectivityMode);
        return null;
    }
}
