/*
 * A parameterless command returning the current user's preferences from
 * UserService.getUserPreferences; SaveUserPreferences writes them back and DownloadUserPreferences
 * fetches the server's copy instead.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.config.UserPreferences;

/**
 * The current user's preferences.
 */
public class GetUserPreferences extends AbstractCommand<UserService, UserPreferences, UserServiceException> {

    @Override
    public UserPreferences execute(UserService receiver) throws UserServiceException {
        return receiver.getUserPreferences();
    }
}
