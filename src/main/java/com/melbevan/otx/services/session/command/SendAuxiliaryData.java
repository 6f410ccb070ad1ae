package com.melbevan.otx.services.session.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.session.AuxiliaryDataType;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;

import java.net.URI;

/**
 * Sends a file to be kept with the session as auxiliary data under an id.
 */
public class SendAuxiliaryData extends AbstractCommand<SessionService, Void, AuxiliaryServiceException> {

    private final URI file;
    private final AuxiliaryDataType type;
    private final String id;

    public SendAuxiliaryData(URI file, AuxiliaryDataType type, String id) {
        this.file = file;
        this.type = type;
        this.id = id;
    }

    @Override
    public Void execute(SessionService receiver) throws AuxiliaryServiceException {
        receiver.sendAuxiliaryData(file, type, id);
        return null;
    }
}
