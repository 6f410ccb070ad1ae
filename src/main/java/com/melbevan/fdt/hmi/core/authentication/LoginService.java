package com.melbevan.fdt.hmi.core.authentication;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUsers;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.fdt.hmi.core.widgets.TempPropertyManager;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.services.basedata.command.IsBaseDataValid;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.SetConnectivityMode;
import com.melbevan.otx.services.http.TokenType;
import com.melbevan.otx.services.token.command.GetAuthorizationToken;
import com.melbevan.otx.services.token.command.IsSecureTokenExpired;
import com.melbevan.otx.services.token.command.StoreToken;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.command.GetLastSelectedUser;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.command.SaveUserSettings;
import com.melbevan.otx.services.user.config.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login service of the host: what the login screen offers from earlier logins.
 */
public class LoginService {

    private static final Logger LOG = LoggerFactory.getLogger(LoginService.class);

    private static final String LAST_USER_TYPE = "LoginService.lastUserType";
    private static final String LAST_SELECTED_COUNTRY = "LoginService.lastSelectedCountry";

    /** The version notice the login screen last received, shown after the login. */
    private String fdrsVersionMsg;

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

    /**
     * Logs the user in with the password. An offline login needs the base data of the language and
     * country; an online one switches the program online. Without a password the user signed in
     * through the sign-in service: the token it stored must still be valid, and becomes the user's.
     *
     * @throws FdrsRuntimeException when the user cannot be logged in
     */
    public void loginUser(UserType userType, String username, String password, LanguageCode language,
            CountryCode country, boolean offline) {
        String token = null;
        if (!offline && password == null) {
            token = CommandHelper.getCommandInvoker().invoke(new GetAuthorizationToken());
            if (token == null || CommandHelper.getCommandInvoker().invoke(new IsSecureTokenExpired())) {
                throw new FdrsRuntimeException("User " + username + " is not signed in");
            }
        }
        login(userType, username, language, country, offline);
        if (token != null) {
            CommandHelper.getCommandInvoker().invoke(
                    new StoreToken(username, userType, token, new Date(), TokenType.FDSP));
        }
    }

    /**
     * Logs the last selected user in again, with the token stored for that user.
     *
     * @throws FdrsRuntimeException when the user cannot be logged in
     */
    public void loginLastSelectedUser(UserType userType, String username, LanguageCode language,
            CountryCode country, boolean offline) {
        login(userType, username, language, country, offline);
    }

    private void login(UserType userType, String username, LanguageCode language, CountryCode country,
            boolean offline) {
        if (username == null || username.isEmpty()) {
            throw new FdrsRuntimeException("No user name given");
        }
        if (offline && !CommandHelper.getCommandInvoker().invoke(new IsBaseDataValid(language, country))) {
            throw new FdrsRuntimeException("Offline login needs the base data of " + language + "_" + country);
        }
        try {
            ServiceManagerFactory.getInstance().getServiceManager().getService(UserService.class)
                    .loginUser(userType, username, true);
        } catch (Exception e) {
            throw new FdrsRuntimeException("Login of " + username + " failed", e);
        }
        UserSettings userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
        userSettings.getRegionalSettings().setLanguage(language);
        userSettings.getRegionalSettings().setCountry(country);
        CommandHelper.getCommandInvoker().invoke(new SaveUserSettings(userSettings));
        CommandHelper.getCommandInvoker().invoke(
                new SetConnectivityMode(offline ? ConnectivityMode.OFFLINE : ConnectivityMode.ONLINE));
        LOG.info("User {} logged in {}", username, offline ? "offline" : "online");
    }

    /**
     * @return the index of the user type chosen at the last login on the login screen
     */
    public int getLastUserType() {
        return Integer.parseInt(TempPropertyManager.getProperty(LAST_USER_TYPE, "0"));
    }

    public void setLastUserType(int userType) {
        TempPropertyManager.setProperty(LAST_USER_TYPE, String.valueOf(userType));
    }

    /**
     * @return the id of the user last selected at login, or "" when there is none
     */
    public String getLastUsername() {
        ViewUserData lastSelectedUser = CommandHelper.getCommandInvoker().invoke(new GetLastSelectedUser());
        return lastSelectedUser == null ? "" : lastSelectedUser.getId();
    }

    /**
     * @return the three-letter code of the aftermarket country chosen at the last login; before
     *         any, that of the default country, the United States
     */
    public String getLastSelectedCountry() {
        return TempPropertyManager.getProperty(LAST_SELECTED_COUNTRY, "USA");
    }

    public void setLastSelectedCountry(String country) {
        TempPropertyManager.setProperty(LAST_SELECTED_COUNTRY, country);
    }

    public String getFDRSVersionMsg() {
        return fdrsVersionMsg;
    }

    public void setFDRSVersionMsg(String fdrsVersionMsg) {
        this.fdrsVersionMsg = fdrsVersionMsg;
    }
}
