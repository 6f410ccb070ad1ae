package com.melbevan.fdt.hmi.host;

/**
 * LoginScreenListener listens for events from the login
 * screen
 */
public interface LoginScreenListener
{
  /**
   * Called when successful login occurs
   *
   * @param event LoginScreenEvent
   */
  void onLoginSuccessful(LoginScreenEvent event);

  /**
   * Called when the login screen is cancelled
   *
   * @param event LoginScreenEvent
   */
  void onLoginCancelled(LoginScreenEvent event);

  /**
   * Called when the login screen is disposed by ETIS
   *
   * @param event LoginScreenEvent
   */
  void onLoginDisposedByEtis(LoginScreenEvent event);
}
