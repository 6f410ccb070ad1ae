/*
 * A command that passes the one Event it was built with to SessionService.storeEvent when
 * executed; the Void result is always null, and any SessionException from the service reaches the
 * caller.
 */
package com.melbevan.otx.services.session.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;

/**
 * Stores an event with the session.
 */
public class StoreEvent extends AbstractCommand<SessionService, Void, SessionException> {

    private final Event event;

    public StoreEvent(Event event) {
        this.event = event;
    }

    @Override
    public Void execute(SessionService receiver) throws SessionException {
        receiver.storeEvent(event);
        return null;
    }
}
