/*
 * Writes a UserSettings object for the current user through UserService.saveUserSettings, the
 * counterpart of GetUserSettings.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.config.UserSettings;

/**
 * Stores the current user's settings.
 */
public class SaveUserSettings extends AbstractCommand<UserService, Void, UserServiceException> {

    /**
     * Held by reference, so edits made to it before execute runs are what get saved.
     */
    private final UserSettings userSettings;

    public SaveUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    @Override
    public Void execute(UserService receiver) throws UserServiceException {
        receiver.saveUserSettings(userSettings);
        return null;
    }
}
