/*
 * A parameterless command that asks the UserService for the user last selected at login; unlike
 * GetUser, it hands a null answer back to the caller instead of throwing.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;

/**
 * The user last selected at login, or null.
 */
public class GetLastSelectedUser extends AbstractCommand<UserService, ViewUserData, UserServiceException> {

    @Override
    public ViewUserData execute(UserService receiver) throws UserServiceException {
        return receiver.getLastSelectedUser();
    }
}
