/*
 * Stores preferences through UserService.saveUserPreferences, with a flag that also sends them to
 * the preferences server.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.config.UserPreferences;

/**
 * Stores the current user's preferences.
 */
public class SaveUserPreferences extends AbstractCommand<UserService, Void, UserServiceException> {

    private final UserPreferences userPreferences;
    private final boolean upload;

    /**
     * Defaults upload to true, so this constructor both stores the preferences and sends them to
     * the preferences server.
     */
    public SaveUserPreferences(UserPreferences userPreferences) {
        this(userPreferences, true);
    }

    /**
     * @param upload true also sends the preferences to the preferences server
     */
    public SaveUserPreferences(UserPreferences userPreferences, boolean upload) {
        this.userPreferences = userPreferences;
        this.upload = upload;
    }

    @Override
    public Void execute(UserService receiver) throws UserServiceException {
        // Both values reach the service together; with upload false the preferences are stored
        // without being sent to the server.
        receiver.saveUserPreferences(userPreferences, upload);
        return null;
    }
}
