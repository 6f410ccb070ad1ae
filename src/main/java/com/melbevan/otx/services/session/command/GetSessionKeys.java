package com.melbevan.otx.services.session.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.SessionKey;
import com.melbevan.otx.services.session.SessionService;

import java.util.List;

/**
 * The sessions recorded for a vehicle, newest first; only those of one user when a user filter
 * is given.
 */
public class GetSessionKeys extends AbstractCommand<SessionService, List<SessionKey>, SessionException> {

    private final String vin;

    private final String userFilter;

    public GetSessionKeys(String vin, String userFilter) {
        this.vin = vin;
        this.userFilter = userFilter;
    }

    @Override
    public List<SessionKey> execute(SessionService receiver) throws SessionException {
        return receiver.getSessionKeys(vin, userFilter);
    }
}
