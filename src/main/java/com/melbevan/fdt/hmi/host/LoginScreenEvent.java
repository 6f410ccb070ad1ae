package com.melbevan.fdt.hmi.host;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.List;

/**
 * LoginScreenEvent is a class passed into the
 * onLoginSuccessful, onLoginCancelled or onLoginDisposedByEtis
 * listeners of the LoginScreenListener interface.
 * <p>
 * It contains the complexToolId selected, otherwise null.
 * It also has a flag indicating if the user logged in for the
 * first time from this PC.
 */
public class LoginScreenEvent extends EventObject
{
  /**
   * Serial version
   */
  private static final long serialVersionUID = 1933510357987654081L;

  /**
   * The complex tool id selected for the CDM
   */
  private String complexToolId;

  /**
   * Flag indicating if the user logged in for the
   * first time from this PC
   */
  private boolean firstTimeLogin;

  /**
   * Flag indicating if the user preferences were downloaded
   * successfully
   */
  private boolean userPreferencesDownloaded;

  /**
   * LoginScreenEvent Constructor
   * @param source the object the event originates from
   */
  public LoginScreenEvent(final Object source)
  {
    // complexToolId stays null, and both flags stay false until they are set.
    super(source);
  }

  /**
   * LoginScreenEvent Constructor
   *
   * @param source the object the event originates from
   * @param complexToolId the complex tool id selected for the CDM
   */
  public LoginScreenEvent(final Object source, final String complexToolId)
  {
    super(source);
    this.complexToolId = complexToolId;
  }

  /**
   * Get complexToolId
   *
   * @return the complexToolId
   */
  public String getComplexToolId()
  {
    return this.complexToolId;
  }

  /**
   * Flag indicating if the user logged in for the
   * first time from this PC
   *
   * @return true if user logged in for the first time from this PC
   */
  public boolean isFirstTimeLogin()
  {
    return firstTimeLogin;
  }

  /**
   * Flag indicating if the user logged in for the first time from this PC
   *
   * @param firstTimeLogin true if user logged in for the first time from this PC
   */
  public void setFirstTimeLogin(final boolean firstTimeLogin)
  {
    this.firstTimeLogin = firstTimeLogin;
  }

  /**
   * Flag indicating if the user preferences were downloaded
   * successfully
   *
   * @return true if user preferences were downloaded successfully
   */
  public boolean isUserPreferencesDownloaded()
  {
    return userPreferencesDownloaded;
  }

  /**
   * Flag indicating if the user preferences were downloaded
   * successfully
   *
   * @param userPreferencesDownloaded true if user preferences were downloaded successfully
   */
  public void setUserPreferencesDownloaded(final boolean userPreferencesDownloaded)
  {
    this.userPreferencesDownloaded = userPreferencesDownloaded;
  }

  /**
   * Prohibit serialization of the object
   * @param out ObjectOutputStream
   * @throws IOException
   */
  private void writeObject(final ObjectOutputStream out) throws IOException
  {
    // EventObject is Serializable. Java serialization calls this private hook, so throwing here
    // makes any attempt to write the event fail.
    throw new NotSerializableException(getClass().getName());
  }

  /**
   * Prohibit serialization of the object
   * @param in ObjectInputStream
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Likewise makes any attempt to read a serialized event back fail.
    throw new NotSerializableException(getClass().getName());
  }

  /**
   * notifyLoginSuccessful
   * @param listeners is a list of LoginScreenListeners
   * @param loginScreenEvent is the event passed into the listener indicating the complexToolId
   */
  public static void notifyLoginSuccessful(final List<LoginScreenListener> listeners,
      final LoginScreenEvent loginScreenEvent)
  {
    // Listeners are called in list order with the same event instance. An exception from one
    // listener stops the rest, and a null list throws NullPointerException.
    for (final LoginScreenListener lis : listeners)
    {
      lis.onLoginSuccessful(loginScreenEvent);
    }
  }

  /**
   * notifyLoginCancelled
   * @param listeners is a list of LoginScreenListeners
   * @param loginScreenEvent is the event passed into the listener indicating the complexToolId
   */
  public static void notifyLoginCancelled(final List<LoginScreenListener> listeners,
      final LoginScreenEvent loginScreenEvent)
  {
    // Same ordering and failure rule as notifyLoginSuccessful.
    for (final LoginScreenListener lis : listeners)
    {
      lis.onLoginCancelled(loginScreenEvent);
    }
  }

  /**
   * notifyLoginDisposedByEtis
   * @param listeners is a list of LoginScreenListeners
   * @param loginScreenEvent is the event passed into the listener indicating the complexToolId
   */
  public static void notifyLoginDisposedByEtis(final List<LoginScreenListener> listeners,
      final LoginScreenEvent loginScreenEvent)
  {
    // Same ordering and failure rule as notifyLoginSuccessful.
    for (final LoginScreenListener lis : listeners)
    {
      lis.onLoginDisposedByEtis(loginScreenEvent);
    }
  }
}
