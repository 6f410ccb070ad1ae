/*
 * Carries an ArchiveRecordingInfo to UserService.saveRecordingArchiveMetadata, which stores it for
 * the current user; the command itself returns no value.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;

/**
 * Records which files of a vehicle were archived.
 */
public class SaveRecordingArchiveMetadata extends AbstractCommand<UserService, Void, UserServiceException> {

    /**
     * Held by reference, so changes to the object before execute runs reach the service.
     */
    private final ArchiveRecordingInfo archiveRecordingInfo;

    public SaveRecordingArchiveMetadata(ArchiveRecordingInfo archiveRecordingInfo) {
        this.archiveRecordingInfo = archiveRecordingInfo;
    }

    @Override
    public Void execute(UserService receiver) throws UserServiceException {
        receiver.saveRecordingArchiveMetadata(archiveRecordingInfo);
        return null;
    }
}
