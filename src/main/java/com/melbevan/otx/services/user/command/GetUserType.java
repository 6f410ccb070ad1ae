/*
 * Returns the UserType of the logged-in user from the service; callers can then use isNonDealer or
 * isPTSType to tell dealer and aftermarket users apart.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.UserType;

/**
 * The type of the user logged in.
 */
public class GetUserType extends AbstractCommand<UserService, UserType, UserServiceException> {

    @Override
    public UserType execute(UserService receiver) throws UserServiceException {
        return receiver.getUserType();
    }
}
