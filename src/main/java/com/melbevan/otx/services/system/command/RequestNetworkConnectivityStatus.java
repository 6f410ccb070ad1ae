/*
 * Command that asks the system service whether the back end can be reached. It passes a restart
 * flag fixed at construction, and the primitive answer is boxed to Boolean.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;

/**
 * Whether the back-end servers can be reached.
 */
public class RequestNetworkConnectivityStatus extends AbstractCommand<SystemInformation, Boolean, RuntimeException> {

    private final boolean restart;

    /**
     * The plain form never requests a restart.
     */
    public RequestNetworkConnectivityStatus() {
        this(false);
    }

    public RequestNetworkConnectivityStatus(boolean restart) {
        this.restart = restart;
    }

    @Override
    public Boolean execute(SystemInformation receiver) throws RuntimeException {
        return receiver.isNetworkConnected(restart);
    }
}
