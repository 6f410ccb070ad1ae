/*
 * Command that keeps a host name from construction. On execute, it returns the service's trace
 * route output for that host as one string. Tracing failures surface as SystemException.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.system.exception.SystemException;

/**
 * The route to a host, as the trace command prints it.
 */
public class GetTraceRoute extends AbstractCommand<SystemInformation, String, SystemException> {

    private final String host;

    public GetTraceRoute(String host) {
        this.host = host;
    }

    @Override
    public String execute(SystemInformation receiver) throws SystemException {
        return receiver.getTraceRoute(host);
    }
}
