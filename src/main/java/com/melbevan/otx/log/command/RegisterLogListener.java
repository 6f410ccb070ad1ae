/*
 * Command the invoker runs against the LogService receiver, chosen by execute's parameter type, to
 * attach the listener. It returns null and declares only RuntimeException.
 */
package com.melbevan.otx.log.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.log.LogService;

/**
 * Starts handing the program's log lines to the listener.
 */
public class RegisterLogListener extends AbstractCommand<LogService, Void, RuntimeException> {

    private final LogListener listener;

    public RegisterLogListener(LogListener listener) {
        this.listener = listener;
    }

    @Override
    public Void execute(LogService logService) {
        // DefaultLogService keeps duplicates, so adding the same listener twice hands it each line
        // twice.
        logService.addLogListener(listener);
        return null;
    }
}
