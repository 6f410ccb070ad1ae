/*
 * A parameterless command returning the current user's settings from UserService.getUserSettings;
 * SaveUserSettings is its writing counterpart, and failures surface as UserServiceException.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.config.UserSettings;

/**
 * The current user's settings.
 */
public class GetUserSettings extends AbstractCommand<UserService, UserSettings, UserServiceException> {

    @Override
    public UserSettings execute(UserService receiver) throws UserServiceException {
        return receiver.getUserSettings();
    }
}
