/*
 * Command that holds a data type and an id and, when run, returns the bytes the receiver downloads
 * for them. AuxiliaryServiceException from the receiver passes through unchanged.
 */
package com.melbevan.otx.services.session.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.session.AuxiliaryDataType;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;

/**
 * Downloads auxiliary data kept with the session.
 */
public class DownloadAuxiliaryData extends AbstractCommand<SessionService, byte[], AuxiliaryServiceException> {

    private final AuxiliaryDataType type;
    private final String id;

    public DownloadAuxiliaryData(AuxiliaryDataType type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public byte[] execute(SessionService receiver) throws AuxiliaryServiceException {
        return receiver.downloadAuxiliaryData(type, id);
    }
}
