/*
 * Command that passes its log text to the receiver's saveLog and returns null. It declares only
 * RuntimeException, in line with a receiver method that has no checked exceptions.
 */
package com.melbevan.otx.services.session.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.session.SessionService;

/**
 * Stores a block of log text with the session.
 */
public class SaveLog extends AbstractCommand<SessionService, Void, RuntimeException> {

    private final String log;

    public SaveLog(String log) {
        this.log = log;
    }

    @Override
    public Void execute(SessionService receiver) {
        receiver.saveLog(log);
        return null;
    }
}
