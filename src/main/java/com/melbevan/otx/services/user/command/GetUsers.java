/*
 * Returns the users known to the service as a set; since ViewUserData compares by id alone, the
 * set holds at most one entry per id.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import java.util.Set;

/**
 * The users known on this PC.
 */
public class GetUsers extends AbstractCommand<UserService, Set<ViewUserData>, UserServiceException> {

    @Override
    public Set<ViewUserData> execute(UserService receiver) throws UserServiceException {
        return receiver.getUsers();
    }
}
