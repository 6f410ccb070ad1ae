/*
 * A command with no parameters that returns whatever UserService.downloadUserPreferences gives,
 * including null when the server holds nothing for the current user.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.config.UserPreferences;

/**
 * The preferences the preferences server holds for the current user.
 */
public class DownloadUserPreferences extends AbstractCommand<UserService, UserPreferences, UserServiceException> {

    @Override
    public UserPreferences execute(UserService receiver) throws UserServiceException {
        // Returns the service's answer unchanged, null included.
        return receiver.downloadUserPreferences();
    }
}
