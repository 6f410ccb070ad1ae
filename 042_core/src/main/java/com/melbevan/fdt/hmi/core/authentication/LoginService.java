package com.melbevan.fdt.hmi.core.authentication;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUsers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login service of the host: what the login screen offers from earlier logins.
 */
public class LoginService {

    private static final Logger LOG = LoggerFactory.getLogger(LoginService.class);

    /**
     * @return the ids of the users who logged in on this machine before, sorted; empty when they cannot be read
     */
    public List<String> getPreviousUsernames() {
        List<String> usernames = new ArrayList<String>();
        try {
            for (ViewUserData user : CommandHelper.getCommandInvoker().invoke(new GetUsers())) {
                usernames.add(user.getId());
            }
            Collections.sort(usernames);
        } catch (CommandInvokerException | UserServiceException e) {
            LOG.error("Could not read the previous users.", e);
        }
        return usernames;
    }
}
