/*
 * Command the invoker runs against the LogService receiver, chosen by execute's parameter type, to
 * detach the listener. It returns null and declares only RuntimeException.
 */
package com.melbevan.otx.log.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.log.LogService;

/**
 * Stops handing the program's log lines to the listener.
 */
public class DeregisterLogListener extends AbstractCommand<LogService, Void, RuntimeException> {

    private final LogListener listener;

    public DeregisterLogListener(LogListener listener) {
        this.listener = listener;
    }

    @Override
    public Void execute(LogService logService) {
        // With DefaultLogService, an unknown listener is ignored, and one added twice loses only
        // one registration.
        logService.removeLogListener(listener);
        return null;
    }
}
