/*
 * A parameterless command that returns the archived-recordings folder named by
 * UserService.getRecordingArchiveWorkingDirectory; any failure arrives as the service's
 * UserServiceException, unchanged.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import java.io.File;

/**
 * The current user's folder for archived recordings.
 */
public class GetRecordingArchiveWorkingDirectory extends AbstractCommand<UserService, File, UserServiceException> {

    @Override
    public File execute(UserService receiver) throws UserServiceException {
        return receiver.getRecordingArchiveWorkingDirectory();
    }
}
