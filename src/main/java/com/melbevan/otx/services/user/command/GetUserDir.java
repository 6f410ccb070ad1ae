/*
 * Resolves a user's folder through UserService, choosing between the two getUserDir overloads by
 * whether an id was given.
 */
package com.melbevan.otx.services.user.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import java.io.File;

/**
 * A user's own folder.
 */
public class GetUserDir extends AbstractCommand<UserService, File, UserServiceException> {

    private final String userId;

    /** The folder of the user logged in. */
    public GetUserDir() {
        // The cast picks the String constructor, since a bare null would match both the String and
        // the ViewUserData one.
        this((String) null);
    }

    public GetUserDir(String userId) {
        this.userId = userId;
    }

    /** The folder of that user. */
    public GetUserDir(ViewUserData user) {
        // A null user gives a null id, so execute then resolves the logged-in user's folder, as
        // the no-argument constructor does.
        this(user == null ? null : user.getId());
    }

    @Override
    public File execute(UserService receiver) throws UserServiceException {
        return userId == null ? receiver.getUserDir() : receiver.getUserDir(userId);
    }
}
