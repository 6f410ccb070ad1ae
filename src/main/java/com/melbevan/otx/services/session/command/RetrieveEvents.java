/*
 * Command that holds a session key and an optional user filter and, when run, returns the
 * receiver's events for that session. The filter is fixed when the command is built.
 */
package com.melbevan.otx.services.session.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.SessionKey;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;

import java.util.List;

/**
 * The events of one session, oldest first; only those of one user when a user filter is given.
 */
public class RetrieveEvents extends AbstractCommand<SessionService, List<Event>, SessionException> {

    private final SessionKey key;

    private final String userFilter;

    public RetrieveEvents(SessionKey key) {
        // The one-argument form passes a null filter, which the receiver's contract takes to mean
        // every user.
        this(key, null);
    }

    public RetrieveEvents(SessionKey key, String userFilter) {
        this.key = key;
        this.userFilter = userFilter;
    }

    @Override
    public List<Event> execute(SessionService receiver) throws SessionException {
        return receiver.retrieveEvents(key, userFilter);
    }
}
