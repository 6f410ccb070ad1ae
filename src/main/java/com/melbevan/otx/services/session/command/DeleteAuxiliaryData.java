/*
 * Command that holds a data type and an id and, when run, asks the receiver to delete the
 * auxiliary data under them. AuxiliaryServiceException passes through.
 */
package com.melbevan.otx.services.session.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.session.AuxiliaryDataType;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;

/**
 * Deletes the auxiliary data kept with the session under an id.
 */
public class DeleteAuxiliaryData extends AbstractCommand<SessionService, Void, AuxiliaryServiceException> {

    private final AuxiliaryDataType type;
    private final String id;

    public DeleteAuxiliaryData(AuxiliaryDataType type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public Void execute(SessionService receiver) throws AuxiliaryServiceException {
        receiver.deleteAuxiliaryData(type, id);
        // Void allows only null, so success returns null and failure shows up as the exception.
        return null;
    }
}
