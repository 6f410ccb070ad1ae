/*
 * Fetches the logged-in user from the UserService and turns the service's null answer into a
 * UserServiceException, so a caller of this command gets a user or an exception.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;

/**
 * The user logged in; a UserServiceException when no one is.
 */
public class GetUser extends AbstractCommand<UserService, ViewUserData, UserServiceException> {

    @Override
    public ViewUserData execute(UserService receiver) throws UserServiceException {
        ViewUserData user = receiver.getUser();
        // The service answers null when no one is logged in.
        if (user == null) {
            throw new UserServiceException("No user is logged in");
        }
        return user;
    }
}
