package com.melbevan.otx.services.authentication;

/**
 * What the user answered when asked for PATS credentials: a user name and password (or token), or
 * a cancel.
 */
public class PATSCredentials {

    /** LOGIN when credentials were given, CANCEL when the user declined. */
    public enum Action {
        LOGIN,
        CANCEL
    }

    private final Action action;
    private final String userName;
    private final String password;

    public PATSCredentials(String userName, String password) {
        this.action = Action.LOGIN;
        this.userName = userName;
        this.password = password;
    }

    public PATSCredentials(Action action) {
        this.action = action;
        this.userName = null;
        this.password = null;
    }

    public Action getAction() {
        return action;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
