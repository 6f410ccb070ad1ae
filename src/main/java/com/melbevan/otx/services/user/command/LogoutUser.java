/*
 * A parameterless command that ends the current session through UserService.logoutUser and returns
 * no value.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;

/**
 * Logs the current user out.
 */
public class LogoutUser extends AbstractCommand<UserService, Void, UserServiceException> {

    @Override
    public Void execute(UserService receiver) throws UserServiceException {
        // Returns null because the Void result type has no other value.
        receiver.logoutUser();
        return null;
    }
}
