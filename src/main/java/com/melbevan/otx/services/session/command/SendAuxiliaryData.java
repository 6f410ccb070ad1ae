/*
 * Command that sends auxiliary data either from a file URI or from an open stream; which one
 * depends on the constructor used. In the file form the receiver reads the file itself. In the
 * stream form the whole stream is read here and the bytes go to storeAuxiliaryData.
 */
package com.melbevan.otx.services.session.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.session.AuxiliaryDataType;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Sends a file to be kept with the session as auxiliary data under an id.
 */
public class SendAuxiliaryData extends AbstractCommand<SessionService, Void, AuxiliaryServiceException> {

    private final URI file;
    private final InputStream content;
    private final AuxiliaryDataType type;
    private final String id;

    public SendAuxiliaryData(URI file, AuxiliaryDataType type, String id) {
        this.file = file;
        this.content = null;
        this.type = type;
        this.id = id;
    }

    /** Sends what the stream holds; the stream is read to its end and closed. */
    public SendAuxiliaryData(InputStream content, AuxiliaryDataType type, String id) {
        this.file = null;
        this.content = content;
        this.type = type;
        this.id = id;
    }

    @Override
    public Void execute(SessionService receiver) throws AuxiliaryServiceException {
        // A null content field marks the file form. A null stream passed to the stream constructor
        // also ends up here, with a null file.
        if (content == null) {
            receiver.sendAuxiliaryData(file, type, id);
            return null;
        }
        // try-with-resources closes the stream even when the receiver throws. readAllBytes holds
        // the whole content in memory. The stream is used up by one run, so running the same
        // command again reads a closed stream.
        try (InputStream in = content) {
            receiver.storeAuxiliaryData(type, id, in.readAllBytes());
        } catch (IOException e) {
            // Read and close failures become AuxiliaryServiceException, the same type the receiver
            // throws.
            throw new AuxiliaryServiceException("Unable to read auxiliary data " + id, e);
        }
        return null;
    }
}
