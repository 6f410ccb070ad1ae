package com.melbevan.otx.services.web;

/**
 * Shows the host's login screen on request of the web applications.
 */
public interface LoginScreenService {

    /**
     * @param showAdminLogin whether the administrator login is offered
     * @return whether the login screen was shown
     */
    Boolean showLoginScreen(boolean showAdminLogin);

    /**
     * @return whether the login screen can be shown now
     */
    Boolean canShowLoginScreen();
}
