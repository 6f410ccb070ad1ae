/*
 * Runs one login attempt and drives the UI around it: shows a busy screen, prepares language and
 * unit settings, logs in through the LoginService, then picks which popups to show and whether to
 * report success or an error to the LoginUIType. While the login call runs, a push-notification
 * listener rewrites the busy-screen text from progress events using mnemonicLookupMap. UI work is
 * wrapped in DisplayUtils.syncExec, which blocks the calling thread until each step is done, so
 * the steps happen in a fixed order. An Operation tracks the attempt and is marked failed on
 * errors and succeeded only at the very end.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.TempPropertyManager;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.popups.DataIssuePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.basedata.command.IsBaseDataValid;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.DeregisterPushNotificationListener;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import com.melbevan.otx.services.notifier.notifications.ProgressNotification;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.config.UnitTypesSettings;
import com.melbevan.otx.services.user.config.UserSettings;
import com.melbevan.otx.services.user.exception.GettingUserPreferencesException;
import com.melbevan.otx.services.user.exception.GettingUserSettingsException;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance holds the credentials for one attempt, plus state that run() builds up across its
 * steps (busy-screen handle, progress counter, first-login flags); none of it is reset at the
 * start of run().
 */
public class LoginRun implements Runnable
{
  private static final Logger LOG = LoggerFactory.getLogger( LoginRun.class );

  /**
   * Highest download item seen in progress events, so the shown count never goes backwards: events
   * 5 then 3 still display 5.
   */
  private int latestDownloadItem;
  private LoginUIType loginPopup;
  private String wslType;
  private UserType userType;
  private String username;
  private String passwrd;
  private BusyScreenData busyScreenData;
  private boolean offline;
  /**
   * Maps progress-notification keys to translation mnemonics; run() can rewrite the two login
   * entries before the listener is registered.
   */
  private final HashMap< String, String > mnemonicLookupMap;

  public static final String LAST_SELECTED_USER = "Last Selected User";
  public static final String ADFS = "ADFS";
  /**
   * 86,400,000 ms; a long because both uses subtract epoch-millisecond values.
   */
  private static final long MILLIS_IN_ONE_DAY = 24 * 60 * 60 * 1000;

  private boolean firstTimeLogin = false;
  private boolean userPreferencesDownloaded = false;
  /**
   * Usernames known before the login call, which downloadFirstTimeLoginUserPreferences uses to
   * decide whether this is a first login.
   */
  private List< String > existingUsersBeforeLogin = null;
  private Operation loginRunOp = null;

  public LoginRun( final LoginUIType loginPopup,
      final String wslType,
      final UserType userType,
      final String username,
      final String passwrd,
      final boolean offline )
  {
    this.latestDownloadItem = 0;
    this.busyScreenData = null;
    this.mnemonicLookupMap = new HashMap< String, String >();

    this.loginPopup = loginPopup;
    final LoginService loginService = this.loginPopup.getLoginService();
    this.wslType = wslType;
    this.userType = userType;
    // A last user type of 1 overrides whatever userType the caller passed.
    if ( loginService.getLastUserType() == 1 )
    {
      this.userType = UserType.AFTERMARKET_MOTORCRAFT;
    }
    this.username = username;
    this.passwrd = passwrd;
    this.offline = offline;

    // Keys are the message keys carried by ProgressNotification; getProgressDisplayText looks them
    // up by exact match.
    this.mnemonicLookupMap.put( "download-base-data.START", "login.progress.download.start" );
    this.mnemonicLookupMap.put( "download-base-data.INPROGRESS",
        "login.progress.download.in.progress" );
    this.mnemonicLookupMap.put( "download-base-data.END", "login.progress.download.end" );
    this.mnemonicLookupMap.put( "login.START", "login.busy.loggingintofdt" );
    this.mnemonicLookupMap.put( "login.END", "login.busy.loggingintofdt" );
  }

  @Override
  public void run()
  {
    // Marked succeeded only in loginRunCompleted, and failed in showBaseDataInstallIssuePopup or
    // when the login call throws.
    this.loginRunOp = OperationManager.getOperation( LoginRun.class.getCanonicalName(),
        "LOGIN_RUN" );
    // Started before any other work so that every later fail() or succeed() has a running
    // operation to close.
    this.loginRunOp.start();

    // Must come before the base-data check and the listener registration, because both dereference
    // busyScreenData; the syncExec inside ensures it is set on return.
    showLoginBusyScreen( "login.login", "login.busy.loggingintofdt" );

    /* Update Busy Screen Message if base data is not valid */
    final UserSettings userSettings = CommandHelper.getCommandInvoker().invoke( new GetUserSettings() );
    // When base data for the current language and country is not valid, the busy screen and the
    // login.START/END mappings all switch to "please wait", so later progress events keep showing
    // that text.
    if ( !CommandHelper.getCommandInvoker().invoke( new IsBaseDataValid( userSettings.getRegionalSettings()
        .getLanguage(), userSettings.getRegionalSettings().getCountry() ) ) )
    {
      this.busyScreenData.setTitle( Translator.getMessage( "login.busy.loggingintofdt" ) );
      this.busyScreenData.setMessage( Translator.getMessage( "login.busy.pleasewait" ) );
      this.mnemonicLookupMap.put( "login.START", "login.busy.pleasewait" );
      this.mnemonicLookupMap.put( "login.END", "login.busy.pleasewait" );
    }

    LOG.debug( "Getting Login service..." );
    final LoginService loginService = this.loginPopup.getLoginService();

    // Taken before login so the first-login check compares against the users as they were before
    // this attempt.
    this.existingUsersBeforeLogin = loginService.getPreviousUsernames();
    /* Update language preferences before logging in */
    final UserSettingsService userSettingsService = setSettingServiceLanguageValues();

    // The UUID is null if registration failed; deregisterListener is still called with it.
    final UUID uuid = registerProgressListener();
    // The two flags are set together and only on success, so after a caught exception both are
    // false.
    boolean loginCompleted = false;
    boolean loginSucceeded = false;
    LOG.info( "Login user into FDT..." );
    try
    {
      // Only an exact LAST_SELECTED_USER match skips the password; null and any other value go to
      // loginUser.
      if ( this.wslType != null && this.wslType.equals( LAST_SELECTED_USER ) )
      {
        loginService.loginLastSelectedUser( this.userType, this.username, userSettingsService.getLanguageCode(),
            userSettingsService.getCountryCode(), this.offline );
      }
      else
      {
        loginService.loginUser( this.userType, this.username, this.passwrd,
            userSettingsService.getLanguageCode(), userSettingsService.getCountryCode(),
            this.offline );
      }
      LOG.info( "User login into FDT" );
      loginCompleted = true;
      loginSucceeded = true;
    }
    catch ( final FdrsRuntimeException e )
    {
      // These two settings failures get an extra reinstall popup before the general error message
      // below.
      final boolean userSettingError = e instanceof GettingUserSettingsException
          || e instanceof GettingUserPreferencesException;
      if ( userSettingError )
      {
        showUserSettingsErrorPopup();
      }

      displayLoginMessageFromFdrsRuntimeEx( e );
      LOG.error( "Login failed", e );
      this.loginRunOp.fail( "login failed" );
    }

    // Reached on success and after a caught FdrsRuntimeException, because the catch does not
    // rethrow.
    deregisterListener( uuid );

    processLoginResults( loginService, userSettingsService, loginSucceeded, loginCompleted );
  }

  /**
   * Blocks until the busy screen exists on the display thread and its handle is stored.
   */
  private void showLoginBusyScreen( final String titleMnemonic, final String messageMnemonic )
  {
    DisplayUtils.syncExec( new Runnable()
    {
      @Override
      public void run()
      {
        LoginRun.this.busyScreenData = BusyScreenManager.getInstance().showBusyScreen(
            Translator.getMessage( titleMnemonic ), Translator.getMessage( messageMnemonic ) );
      }
    } );
  }

  private void processLoginResults( final LoginService loginService,
      final UserSettingsService userSettingsService,
      final boolean loginSucceeded,
      final boolean loginCompleted )
  {
    // A null message means neither version popup is shown.
    final String fdrsVersionMsg = loginService.getFDRSVersionMsg();

    // Unsupported needs an exact, case-insensitive match, while update needs only the substring:
    // "Supported-Update (#x)" gives update true and unsupported false.
    final boolean showVersionUnsupportedPopup = fdrsVersionMsg != null
        && "unsupported".equalsIgnoreCase( fdrsVersionMsg );
    final boolean showVersionUpdatePopup = fdrsVersionMsg != null
        && fdrsVersionMsg.toLowerCase( Locale.ENGLISH ).contains( "supported-update" );
    // An unsupported version hides the success message even when the login call succeeded.
    final boolean showLoginSuccessPopup = loginSucceeded && !showVersionUnsupportedPopup;
    // True only when the login call threw, which also leaves loginSucceeded false.
    final boolean showInstallBaseDataErrorPopup = !loginCompleted;
    if ( loginSucceeded )
    {
      // Runs on the calling thread before any popup, so the first-login flags are ready when
      // loginRunCompleted reports them.
      downloadFirstTimeLoginUserPreferences( userSettingsService );
    }

    // Shows the success message, then closes the busy screen; nulling the handle stops a second
    // close.
    DisplayUtils.syncExec( new Runnable()
    {
      @Override
      public void run()
      {
        if ( showLoginSuccessPopup )
        {
          LoginRun.this.loginPopup.showLoginSuccessfulMessage( LoginRun.this.offline );
        }

        if ( LoginRun.this.busyScreenData != null )
        {
          BusyScreenManager.getInstance().closeBusyScreen( LoginRun.this.busyScreenData );
          LoginRun.this.busyScreenData = null;
        }
      }
    } );

    // A separate blocking step, so the modal popups in loginRunCompleted open only after the busy
    // screen is closed.
    DisplayUtils.syncExec( new Runnable()
    {
      @Override
      public void run()
      {
        loginRunCompleted( showLoginSuccessPopup, showInstallBaseDataErrorPopup,
            showVersionUnsupportedPopup, showVersionUpdatePopup, fdrsVersionMsg );
      }
    } );
  }

  /**
   * Only a successful, supported login reaches loginFinishedSuccessfully; a failed login with no
   * unsupported flag does nothing here, because displayLoginMessageFromFdrsRuntimeEx has already
   * reported the error.
   */
  private void loginRunCompleted( final boolean showLoginSuccessPopup,
      final boolean showInstallBaseDataErrorPopup,
      final boolean showVersionUnsupportedPopup,
      final boolean showVersionUpdatePopup,
      final String fdrsVersionMsg )
  {
    if ( showLoginSuccessPopup )
    {
      if ( showInstallBaseDataErrorPopup )
      {
        showBaseDataInstallIssuePopup();
      }
      else
      {
        // Get current time stamp and time stamp received from TempPropertyManager
        final long currentTimeMillis = System.currentTimeMillis();
        // The default "0" puts the last showing at the epoch, so the first check on a machine
        // always counts as a day ended.
        final long lastShownMillis = Long.parseLong( TempPropertyManager
            .getProperty( "LoginRun.currentTimeStamp", "0" ) );

        // Strictly greater: shown at 10:00 one day and checked at 10:01 the next gives 86,460,000
        // > 86,400,000, so it shows; exactly one day does not.
        final boolean isDayEnded = ( currentTimeMillis - lastShownMillis ) > MILLIS_IN_ONE_DAY;
        if ( showVersionUpdatePopup && isDayEnded )
        {
          // Popup is displayed only once in a day
          // Latest time stamp is saved in TempPropertyManager
          showVersionUpdatePopup( fdrsVersionMsg );
          // The timestamp is saved only when the popup is shown, so the one-day window counts from
          // the last showing.
          TempPropertyManager.setProperty( "LoginRun.currentTimeStamp",
              String.valueOf( currentTimeMillis ) );
        }
        // Aftermarket ETIS users get an extra offline warning after any update popup.
        if ( this.userType.equals( UserType.AFTERMARKET_ETIS ) )
        {
          showFdrsOnlyInOfflinePopup();
        }

        LOG.info( "User logged-in successfully!" );
        // Marked succeeded before the UI is told, so the operation closes even if the UI callback
        // throws.
        this.loginRunOp.succeed();
        this.loginPopup.loginFinishedSuccessfully( this.firstTimeLogin,
            this.userPreferencesDownloaded );
      }
    }
    else if ( showVersionUnsupportedPopup )
    {
      // Covers both a failed login and a successful one with an unsupported version; either way
      // the UI gets an error.
      showVersionUnsupportedPopup();
    }
  }

  private void downloadFirstTimeLoginUserPreferences( final UserSettingsService userSettingsService )
  {
    // First login when no earlier user list exists or it lacks this exact username (List.contains
    // uses equals, so case matters).
    this.firstTimeLogin = this.existingUsersBeforeLogin == null
        || !this.existingUsersBeforeLogin.contains( this.username );
    if ( this.firstTimeLogin )
    {
      LOG.info( "First time login on this PC for user {}.  "
          + "Attempting to download user preferences from FDSP...", this.username );
      // A first login always tries the download, with no time check.
      this.userPreferencesDownloaded = userSettingsService.downloadAndSaveUserPreferences( this.firstTimeLogin );
      if ( this.userPreferencesDownloaded )
      {
        LOG.info( "Successfully downloaded and saved the user preferences from FDSP for this user." );
      }
      else
      {
        LOG.info( "Failed to download and save the user preferences from FDSP for this user!" );
      }
    }
    else
    {
      // Time of the last refresh attempt; the default "0" makes the first check on a machine
      // refresh.
      final String property = TempPropertyManager.getProperty( "LoginRun.preferencesDownloaded", "0" );
      final long currentTimeMillis = System.currentTimeMillis();
      // The refresh period is one day times the system property preferences.refresh.time (default
      // 1); with 3, a refresh needs more than 259,200,000 ms since the last attempt. A non-numeric
      // value throws NumberFormatException.
      if ( ( currentTimeMillis - Long.parseLong( property ) )
          > MILLIS_IN_ONE_DAY
              * Integer.valueOf( Integer.parseInt( System.getProperty( "preferences.refresh.time", "1" ) ) ) )
      {
        this.userPreferencesDownloaded = userSettingsService
            .downloadAndSaveUserPreferences( this.firstTimeLogin );
        if ( this.userPreferencesDownloaded )
        {
          LOG.info( "Successfully refreshed the user preferences from FDSP for this user." );
        }
        else
        {
          LOG.info( "Failed to refresh the user preferences from FDSP for this user!" );
        }
        // Saved whether or not the refresh worked, so a failed refresh waits a full period before
        // the next try.
        TempPropertyManager.setProperty( "LoginRun.preferencesDownloaded",
            String.valueOf( currentTimeMillis ) );
      }
      // Logged whether or not a refresh was done.
      LOG.info( "User has logged into this PC before, using existing user preferences." );
    }
  }

  /**
   * The modal popup blocks until dismissed; then the operation is failed and the UI gets the
   * translated data-issue text.
   */
  private void showBaseDataInstallIssuePopup()
  {
    new DataIssuePopup( Translator.getMessage( "fdt.dataIssue" ),
        Translator.getMessage( "fdt.basedata.installIssue" ), true, "fdt.exit" ).doModal();

    this.loginRunOp.fail( "data issue" );
    this.loginPopup.loginFinishedWithError( Translator.getMessage( "fdt.dataIssue" ) );
  }

  private void showFdrsOnlyInOfflinePopup()
  {
    LOG.info( "FDRS is in offline mode for aftermarket ETIS users." );
    final String[] fdrsOnlyInOfflineMsg = new String[ 1 ];
    fdrsOnlyInOfflineMsg[ 0 ] = "login.offline.etis.user";
    final String buttonMnemonic = "fdt.ok";
    final SimplePopup fdrsOnlyInOfflinePopup = new SimplePopup( "fdt.warn", fdrsOnlyInOfflineMsg,
        buttonMnemonic );
    fdrsOnlyInOfflinePopup.doModal();
  }

  private void showVersionUpdatePopup( final String fdrsMsg )
  {
    String fdrsVersionMsg = Translator.getMessage( "login.version.update" );
    String contactNumber = "";
    // The text from after "(" up to but not including the last character is appended:
    // "supported-update (#42)" gives "#42". Without "(#" the plain translated text is used.
    if ( fdrsMsg.contains( "(#" ) )
    {
      final int startPos = fdrsMsg.indexOf( "(#" ) + 1;
      final int endPos = fdrsMsg.length() - 1;
      contactNumber = fdrsMsg.substring( startPos, endPos );
      fdrsVersionMsg = fdrsVersionMsg + " " + contactNumber;
    }
    new DataIssuePopup( Translator.getMessage( "settings.vcmii.table.col.softwarever" ),
        fdrsVersionMsg, true, "fdt.exit" ).doModal();
  }

  /**
   * Reports the error to the login UI but does not mark loginRunOp.
   */
  public void showVersionUnsupportedPopup()
  {
    new DataIssuePopup( Translator.getMessage( "settings.vcmii.table.col.softwarever" ),
        Translator.getMessage( "login.version.unsupported" ), true, "fdt.exit" ).doModal();

    this.loginPopup.loginFinishedWithError( "unsupported version" );
  }

  /**
   * Closes the busy screen and nulls its handle first, so processLoginResults later skips closing
   * it again.
   */
  private void showUserSettingsErrorPopup()
  {
    DisplayUtils.syncExec( new Runnable()
    {
      @Override
      public void run()
      {
        if ( LoginRun.this.busyScreenData != null )
        {
          BusyScreenManager.getInstance().closeBusyScreen( LoginRun.this.busyScreenData );
          LoginRun.this.busyScreenData = null;
        }
      }
    } );

    final String[] messages = new String[] { Translator.getMessage( "settings.user.read.error" ),
        Translator.getMessage( "fdrs.reinstall" ) };
    final String title = Translator.getMessage( "settings.user.title" );
    final String okButtonMnemonic = "fdt.ok";

    // The flag is true because the title and messages were already passed through Translator
    // above.
    PopupRunnable popup = new PopupRunnable( title, messages, okButtonMnemonic, true );
    Display.getDefault().syncExec( popup );
  }

  /**
   * Uses the last used language if it is non-empty, otherwise the language set for "en_US", and
   * stores that back as last used. Stored unit settings are replaced only when a last-used value
   * exists and its unit preferences differ; the last-used unit settings are always rewritten. The
   * returned service supplies the language and country codes for the login call.
   */
  private UserSettingsService setSettingServiceLanguageValues()
  {
    String settingsLanguage = "";
    final UserSettingsService userSettingsService = new UserSettingsService();
    if ( !"".equals( userSettingsService.getLastUsedLanguage() ) )
    {
      settingsLanguage = userSettingsService.getLastUsedLanguage();
      userSettingsService.setLanguageSet( settingsLanguage );
    }
    else
    {
      settingsLanguage = userSettingsService.getLanguageSet( "en_US" );
    }

    userSettingsService.setLastUsedLanguage( settingsLanguage );
    final UnitTypesSettings unitTypesSettings = userSettingsService.getUnitTypesSettings();

    final String existingUnitTypesSettings = userSettingsService
        .getLastUsedUnitTypesSettings();
    final UnitTypesSettings existingUnitTypes = userSettingsService
        .parseUnitTypesSettings( existingUnitTypesSettings );

    if ( !( existingUnitTypesSettings == null || existingUnitTypesSettings.isEmpty() ) )
    {
      if ( !unitTypesSettings.getUnitPreferences().equals( existingUnitTypes.getUnitPreferences() ) )
      {
        userSettingsService.setUnitTypesSettings( unitTypesSettings );
      }
    }
    userSettingsService.setLastUsedUnitTypesSettings( unitTypesSettings );

    return userSettingsService;
  }

  /**
   * Returns null when registration throws NotifierException; login then goes ahead without
   * progress updates.
   */
  private UUID registerProgressListener()
  {
    UUID uuid = null;
    final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
    try
    {
      uuid = commandInvoker.invoke( new RegisterPushNotificationListener(
          PushNotificationType.PROGRESS, new PushNotificationListener< ProgressNotification >()
          {

            @Override
            public void notify( final ProgressNotification value )
            {
              LOG.debug( "notify ", value.getMessageKey() );
              DisplayUtils.syncExec( new Runnable()
              {
                @Override
                public void run()
                {
                  LOG.debug( "Login progress event - " + value.getMessageKey() );
                  // Runs on the display thread and needs busyScreenData to be non-null, which
                  // holds while run() is between showLoginBusyScreen and processLoginResults.
                  LoginRun.this.busyScreenData.setMessage( getProgressDisplayText( value ) );
                  BusyScreenManager.getInstance().updateBusyScreen( LoginRun.this.busyScreenData );
                  LOG.debug( "Login progress event complete - " + value.getMessageKey() );
                }

              } );
              LOG.debug( "notify End ", value.getMessageKey() );
            }
          } ) );
    }
    catch ( final NotifierException e )
    {
      LOG.error( "Failed to register progress listener. ", e );
    }
    return uuid;
  }

  /**
   * Looks up the mnemonic by exact key and translates it; for in-progress events it formats that
   * text with the highest item so far and the total. Events 4/10 then 3/10 both produce the text
   * with 4 and 10, plus a trailing space.
   */
  private String getProgressDisplayText( final ProgressNotification value )
  {
    final String messageKey = value.getMessageKey();
    String translatedText = Translator.getMessage( this.mnemonicLookupMap.get( value
        .getMessageKey() ) );

    // A substring test here, while the lookup above needs an exact key; params[0] and params[1]
    // must be integer strings, or parseInt throws.
    if ( StringUtils.contains( messageKey, "download-base-data.INPROGRESS" ) )
    {
      final String[] params = value.getParameters();
      final int currentDownloadItem = Integer.parseInt( params[ 0 ] );
      this.latestDownloadItem = this.latestDownloadItem > currentDownloadItem ? this.latestDownloadItem
          : currentDownloadItem;
      final int totalItems = Integer.parseInt( params[ 1 ] );

      translatedText = String.format( translatedText, this.latestDownloadItem, totalItems ) + " ";
    }
    LOG.debug( "translatedText - " + translatedText );

    return translatedText;
  }

  /**
   * A NotifierException is only logged, so the login flow continues either way.
   */
  private void deregisterListener( final UUID uuid )
  {
    try
    {
      CommandHelper.getCommandInvoker().invoke( new DeregisterPushNotificationListener( uuid ) );
    }
    catch ( final NotifierException e )
    {
      LOG.error( "Failed to deregister listener. ", e );
    }
  }

  /**
   * Shows the root cause's user message rather than the top-level exception's.
   */
  private void displayLoginMessageFromFdrsRuntimeEx( final FdrsRuntimeException e )
  {
    DisplayUtils.syncExec( new Runnable()
    {
      @Override
      public void run()
      {
        LoginRun.this.loginPopup.loginFinishedWithError( e.getRootCause().getUserMessage() );
      }
    } );
  }

  /**
   * Wraps a SimplePopup so it can be handed to Display.syncExec and opened modally on the display
   * thread.
   */
  private static class PopupRunnable implements Runnable
  {
    private String title;
    private String[] messages;
    private String buttonMnemonic;
    private boolean isTranslated;

    public PopupRunnable( final String title,
        final String[] messages,
        final String buttonMnemonic,
        final boolean isTranslated )
    {
      this.title = title;
      this.messages = messages;
      this.buttonMnemonic = buttonMnemonic;
      this.isTranslated = isTranslated;
    }

    @Override
    public void run()
    {
      new SimplePopup( this.title, this.messages, this.buttonMnemonic, this.isTranslated ).doModal();
    }
  }
}
