package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.authentication.LoginService;

/**
 *
 * Provides utility methods for post-login tasks to be performed by
 * the login UI
 */

public interface LoginUIType
{

  /**
   * Gets an instance of the Login service
   *
   * @return an instance of the LoginService
   */
  LoginService getLoginService();

  /**
   * Shows login successful message
   *
   * @param loggedInOffline true if the user is logged in
   * offline, false otherwise
   */
  void showLoginSuccessfulMessage(boolean loggedInOffline);

  /**
   * Called when login is completed successfully
   *
   * @param firstTimeLogin true if user logged in for the first time
   * from this PC; false, otherwise
   * @param userPreferencesDownloaded true if the user's preferences
   * were successfully downloaded and saved; false, otherwise
   */
  void loginFinishedSuccessfully(boolean firstTimeLogin, boolean userPreferencesDownloaded);

  /**
   * Shows an error as a result of a failure during login
   *
   * @param message the error message to display
   */
  void loginFinishedWithError(String message);

}
