/*
 * A command that, when executed against a SessionService, hands the type, id and content it was
 * built with to that service's storeAuxiliaryData call and returns no value.
 */
package com.melbevan.otx.services.session.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.session.AuxiliaryDataType;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;

/**
 * Keeps content with the session as auxiliary data under an id.
 */
public class StoreAuxiliaryData extends AbstractCommand<SessionService, Void, AuxiliaryServiceException> {

    private final AuxiliaryDataType type;
    private final String id;
    /**
     * The array is kept as passed, not copied, so changes the caller makes to it before execute
     * runs reach the receiver.
     */
    private final byte[] content;

    public StoreAuxiliaryData(AuxiliaryDataType type, String id, byte[] content) {
        this.type = type;
        this.id = id;
        this.content = content;
    }

    @Override
    public Void execute(SessionService receiver) throws AuxiliaryServiceException {
        receiver.storeAuxiliaryData(type, id, content);
        return null;
    }
}
