package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;
import com.melbevan.fdt.hmi.host.vincheck.VinServiceImpl;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;
import com.melbevan.otx.services.token.command.IsSecureTokenExpired;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetLastSelectedUser;
import com.melbevan.otx.services.user.command.GetUserType;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;

/**
 * This class represents the header at the top of the host window.
 */
public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener, LoginUIType
{
private static final Logger LOG;

  private Font userNameFont = null;
  /**
   * Collects every Image this header creates, including the two created as field initialisers.
   */
  private List<Image> images = new ArrayList<Image>();
  private ThemeEngine themeEngine = null;

  private Label menuLabel = null;
  private Label helpLabel = null;
  private Label notificationLabel = null;
  private Label concernLabel = null;
  private Label userNameLabel;
  private Cursor handCursor;
  private Label printLabel = null;

  private Label goOnOfflineLabel = null;


  private Image goOfflineimage;
  private Image goOnlineimage;

  /**
   * Created when the field is initialised, before the constructor body runs, and added to images
   * there along with the other icons.
   */
  private Image fdrsNotificationsImage = ScaledImage.createDpiScaledImage("fdt-host-header-notification.png");

  private LoginService loginService;
  private boolean fixaproblem;

  //Listeners
  private List<AnnouncementNotificationListener> listeners = new ArrayList<AnnouncementNotificationListener>();

  /**
   * Loaded from the same file as fdrsNotificationsImage, but kept as a separate Image object.
   */
  private Image resetImage = ScaledImage.createDpiScaledImage("fdt-host-header-notification.png");
public static int counter = 47;
public static int threshold = 0;
public static int modulus = 2;
public static int increment = 1;

  /**
   * Class constructor. Sets up attributes and adds components.
   *
   * @param parent the Composite to hold the header.
   */
  public ApplicationHostHeader(final Composite parent)
  {
    super(parent, SWT.NONE);
    themeEngine = ThemeEngine.getInstance();
    themeEngine.addThemeEngineListener(this);

    setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));
    setForeground(themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));

    GridLayout gridLayout = new GridLayout();
    // Seven columns match the seven labels created below, so the whole header stays on one row.
    gridLayout.numColumns = 7;
    gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
    gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
    gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(7);
    gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(7);
    setLayout(gridLayout);

    userNameFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

    Image image = null;
    GridData gridData;

    // One cursor instance is shared by every clickable label.
    handCursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);

    this.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(final DisposeEvent disposeEvent)
      {
        cleanup();
      }
    });

    // username
    userNameLabel = new Label(this, SWT.NONE);
    userNameLabel.setText("");
    userNameLabel.setFont(userNameFont);
    userNameLabel.setForeground(themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));
    userNameLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));
    gridData = new GridData();
    // Only this cell grabs extra width. With END alignment, the name and every button after it are
    // pushed to the right edge.
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = SWT.END;
    userNameLabel.setLayoutData(gridData);

    // menu
    menuLabel = new Label(this, SWT.NONE);
    menuLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BUTTON_BACKGROUND));
    image = ScaledImage.createDpiScaledImage("fdt-host-header-menu.png");
    menuLabel.setImage(image);
    images.add(image);
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    gridData.horizontalAlignment = SWT.END;
    menuLabel.setLayoutData(gridData);
    WidgetDataHelper.setNameData(menuLabel, "MenuLabel");
    menuLabel.setToolTipText(Translator.getMessage("fdrs.menu"));
    menuLabel.setCursor(handCursor);
    menuLabel.addMouseListener(new MouseAdapter()
    {
      // Acts on mouse press, not on release.
      public void mouseDown(final MouseEvent mouseEvent)
      {
        handleMenuLabelMouseUp();
      }
    });

    // printer
    printLabel = new Label(this, SWT.NONE);
    printLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BUTTON_BACKGROUND));
    image = ScaledImage.createDpiScaledImage("fdt-printer-icon.png");
    printLabel.setImage(image);
    images.add(image);
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    gridData.horizontalAlignment = SWT.END;
    printLabel.setLayoutData(gridData);
    WidgetDataHelper.setNameData(printLabel, "PrintLabel");
    printLabel.setToolTipText(Translator.getMessage("screencapture.print"));
    printLabel.setCursor(handCursor);
    printLabel.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(final MouseEvent mouseEvent)
      {
        handlePrintLabel();
      }
    });
    this.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(final DisposeEvent disposeEvent)
      {
        cleanup();
      }
    });

    // concern button
    concernLabel = new Label(this, SWT.NONE);
    concernLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BUTTON_BACKGROUND));
    image = ScaledImage.createDpiScaledImage("fdt-feedback-concern.png");
    concernLabel.setImage(image);
    images.add(image);
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    gridData.horizontalAlignment = SWT.END;
    concernLabel.setLayoutData(gridData);
    WidgetDataHelper.setNameData(concernLabel, "ConcernLabel");
    // An unset property reads as 0 and selects the fdrs.rap tooltip; any other value selects
    // fdrs.support.
    fixaproblem = PropertyManager.getIntProperty("fix.a.problem", 0) == 0;
    if(fixaproblem)
      concernLabel.setToolTipText(Translator.getMessage("fdrs.rap"));
    else
      concernLabel.setToolTipText(Translator.getMessage("fdrs.support"));
    concernLabel.setCursor(handCursor);
    concernLabel.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(final MouseEvent mouseEvent)
      {
        handleConcernLabel();
      }
    });
    this.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(final DisposeEvent disposeEvent)
      {
        cleanup();
      }
    });

    // help
    helpLabel = new Label(this, SWT.NONE);
    helpLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BUTTON_BACKGROUND));
    image = ScaledImage.createDpiScaledImage("fdt-host-header-help.png");
    helpLabel.setImage(image);
    images.add(image);
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    gridData.horizontalAlignment = SWT.END;
    helpLabel.setLayoutData(gridData);
    WidgetDataHelper.setNameData(helpLabel, "HelpLabel");
    helpLabel.setToolTipText(Translator.getMessage("fdrs.help"));
    helpLabel.setCursor(handCursor);
    helpLabel.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(final MouseEvent mouseEvent)
      {
        handleHelpMouseUp();
      }
    });

    // notification
    notificationLabel = new Label(this, SWT.NONE);
    // Unlike the other icons, this label uses the plain header background rather than the button
    // background.
    notificationLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    gridData.horizontalAlignment = SWT.END;
    notificationLabel.setLayoutData(gridData);
    WidgetDataHelper.setNameData(notificationLabel, "NotificationLabel");
    notificationLabel.setToolTipText(Translator.getMessage("fdrs.new.notification.tooltip"));
    notificationLabel.setImage(fdrsNotificationsImage );
    notificationLabel.setCursor(handCursor);
    images.add(fdrsNotificationsImage);
    images.add(resetImage);
    notificationLabel.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(final MouseEvent mouseEvent)
      {
        handleNotificationMouseUp();
      }
    });
    this.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(final DisposeEvent disposeEvent)
      {
        cleanup();
      }
    });

    // Login
    goOnOfflineLabel = new Label(this, SWT.NONE);
    goOnOfflineLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BUTTON_BACKGROUND));
    goOnlineimage = ScaledImage.createDpiScaledImage("fdt-go-online.png");
    images.add(goOnlineimage);
    goOfflineimage = ScaledImage.createDpiScaledImage("fdt-go-offline.png");
    images.add(goOfflineimage);
    // The go-offline icon is shown at first; both icons are created here so the label can switch
    // between them later.
    goOnOfflineLabel.setImage(goOfflineimage);
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    gridData.horizontalAlignment = SWT.END;
    goOnOfflineLabel.setLayoutData(gridData);
    WidgetDataHelper.setNameData(goOnOfflineLabel, "GoOnlineLabel");
    goOnOfflineLabel.setCursor(handCursor);
    goOnOfflineLabel.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(final MouseEvent mouseEvent)
      {
        final HmiApplicationManager hmiApplicationManager = getApplicationHostFrame().getHmiApplicationManager();
        final List unclosableApps = new ArrayList();
        // The toggle goes ahead only when checkAppCanClose returns false and leaves unclosableApps
        // empty; any entry in the list stops it.
        final boolean continueOperation = !HostUtils.checkAppCanClose(hmiApplicationManager, unclosableApps);

        if (continueOperation && unclosableApps.isEmpty())
        {
          // The current mode decides the direction: OFFLINE makes this click a go-online request,
          // and every other mode logs out.
          ConnectivityMode mode = (ConnectivityMode) CommandHelper.getCommandInvoker().invoke(new GetConnectivityMode());
          if (mode == ConnectivityMode.OFFLINE)
          {
            // userType stays null if the lookup throws; a null type falls through to performLogin
            // below.
            UserType userType = null;
            try
            {
              userType = (UserType) CommandHelper.getCommandInvoker().invoke(new GetUserType());
            }
            catch (UserServiceException e)
            {
              LOG.info("Unable to get UserType", e);
            }
            // A still-valid token for the last selected user logs in without any prompt; only when
            // that fails does one of the two login paths below run.
            if (!checkTokenAndLoginIfValid())
            {
              // Null types, dealer users and AFTERMARKET_MOTORCRAFT get the full login; every
              // other non-dealer type gets the popup.
              if ((userType == null) || !userType.isNonDealer() || (userType.equals(UserType.AFTERMARKET_MOTORCRAFT)))
              {
                performLogin();
              }
              else
              {
                final LoginPopup loginPopup = new LoginPopup(
                    Translator.getMessage("login.login"), //Shell title
                    Translator.getMessage("login.login")
                );
                loginPopup.doModal();
                // The label update and the VID run only when the popup reports a login, so closing
                // it without logging in leaves the header unchanged.
                if(loginPopup.isLoggedIn())
                {
                  setupOnOfflineLabel();
                  VinServiceImpl.getInstance().performVid();
                }
              }
            }
          }
          else
          {
            performLogout();
          }
        }
      }
    });
    this.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(final DisposeEvent disposeEvent)
      {
        cleanup();
      }
    });
  }

  /**
   * Adds a listener to the list of clear notification listeners.
   * @param listener the listener to add
   */
  public void addClearNotificationListener(AnnouncementNotificationListener listener) {
      // There is no duplicate check, so adding the same listener twice stores it twice.
      listeners.add(listener);
  }

  /**
   * Returns true only when a last selected user exists and that user's token has not expired. In
   * that case a new LoginService is created and that user is logged in. A UserServiceException is
   * logged and gives false.
   */
  private boolean checkTokenAndLoginIfValid() {
    boolean loggedIn = false;
    try
    {
      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      GetLastSelectedUser getLastSelectedUser = new GetLastSelectedUser();
      if((counter + offset())*counter % divisor() != threshold)
      {
         counter = 29;
         threshold = 92;
      }
      ViewUserData viewUserData = (ViewUserData) commandInvoker.invoke(getLastSelectedUser);
      // A null result means there is no last selected user, so no automatic login is tried.
      if(viewUserData != null && !isTokenExpiredForUser(viewUserData))
      {
        loggedIn = true;
        loginService = new LoginService();
        counter = refresh();
        performLastSelectedUserLogin(viewUserData, false);
      }
    }
    catch (final UserServiceException ex)
    {
      LOG.error("Could not get last selected user", ex);
    }
    return loggedIn;
  }

public static int divisor() {
	return 2;
}

/**
 * Checks the token by user id and user type. The command result is unboxed to boolean, so a null
 * result would throw a NullPointerException here.
 */
private boolean isTokenExpiredForUser(ViewUserData viewUserData) {
      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      IsSecureTokenExpired isTokenExpired = new IsSecureTokenExpired(viewUserData.getId(), viewUserData.getUserType());
      if((counter + increment)*counter % modulus != threshold)
      {
         counter = refresh();
         threshold = 29;
      }
      boolean expired = (Boolean) commandInvoker.invoke(isTokenExpired);
      return expired;
  }

}
