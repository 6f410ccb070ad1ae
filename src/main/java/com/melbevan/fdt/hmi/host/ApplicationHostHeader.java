/*
 * Builds the top bar of the host window as an SWT composite: a user name label and six clickable
 * icon labels for the system menu, print, report-a-problem or support, help, notifications and the
 * online/offline toggle, all in one seven-column grid row. Each mouse-down handler opens a popup
 * or starts an application through the HmiApplicationManager of the ApplicationHostFrame, so
 * setApplicationHostFrame must run before any handler that uses it. Service calls go through the
 * CommandHelper command invoker. Slow steps run on HmiThread workers and return to the UI thread
 * through DisplayUtils or Display sync/async execution. The header also keeps busy flags and two
 * vehicle-identification Operations, counts announcement notifications on its icon, and releases
 * its images and cursor once on disposal.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdrs.core.perf.internal.NOPOperation;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationTarget;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.authentication.LogoutService;
import com.melbevan.fdt.hmi.core.batonmanager.MetabatonIconStatusHandler;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.LiveDisplayDataloggerPopupCommand;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuEntryData;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuEvent;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.commands.FileManagerCommand;
import com.melbevan.fdt.hmi.host.commands.SecurityWindowPopupCommand;
import com.melbevan.fdt.hmi.host.popups.ADFSPopup;
import com.melbevan.fdt.hmi.host.popups.AboutDialogPopup;
import com.melbevan.fdt.hmi.host.popups.ConcernDialoguePopup;
import com.melbevan.fdt.hmi.host.popups.ConcernFeedbackPopup;
import com.melbevan.fdt.hmi.host.popups.DealerServerIconStatusHandler;
import com.melbevan.fdt.hmi.host.popups.DealerServerPopup;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.HelpMenuPopup;
import com.melbevan.fdt.hmi.host.popups.MeasurementEmulationPopup;
import com.melbevan.fdt.hmi.host.popups.NetworkSettingsPopup;
import com.melbevan.fdt.hmi.host.popups.NetworkTestPopup;
import com.melbevan.fdt.hmi.host.popups.ReportAProblemPopup;
import com.melbevan.fdt.hmi.host.popups.ScreenCapturePopup;
import com.melbevan.fdt.hmi.host.popups.SelectVcmiiDevicePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.host.popups.SystemMenuPopup;
import com.melbevan.fdt.hmi.host.popups.SystemRequirementsPopup;
import com.melbevan.fdt.hmi.host.popups.UserSettingsPopup;
import com.melbevan.fdt.hmi.host.vincheck.VinServiceImpl;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.basedata.BaseDataServiceException;
import com.melbevan.otx.services.basedata.command.DeleteBaseData;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.DeregisterPushNotificationListener;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import com.melbevan.otx.services.notifier.notifications.AnnouncementsUpdatedNotification;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.DeleteOsgiCache;
import com.melbevan.otx.services.system.command.GetConnectivityMode;
import com.melbevan.otx.services.system.command.RequestNetworkConnectivityStatus;
import com.melbevan.otx.services.system.command.SetConnectivityMode;
import com.melbevan.otx.services.system.exception.SystemException;
import com.melbevan.otx.services.token.command.IsSecureTokenExpired;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.UserType;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetLastSelectedUser;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.command.GetUserType;
import com.melbevan.otx.services.user.config.UserSettings;
import com.melbevan.otx.services.user.feedback.HelpVideo;
import com.melbevan.otx.services.vehicle.command.ClearVehicleData;
import com.melbevan.otx.services.vehicle.command.DeleteVehicles;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import lombok.SneakyThrows;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the host header widget, as a theme listener that recolours itself, and as the
 * LoginUIType handed to LoginRun, which receives the login service and the finish callbacks
 * implemented further down.
 */
public class ApplicationHostHeader extends Composite
        implements HmiApplicationHostHeader, ThemeEngineListener, LoginUIType {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostHeader.class);
    private static final String MENU_LABEL_NAME = "MenuLabel";
    private static final String HELP_LABEL_NAME = "HelpLabel";
    private static final String CONCERN_LABEL_NAME = "ConcernLabel";
    private static final String PRINT_LABEL_NAME = "PrintLabel";
    private static final String GO_ONLINE_LABEL_NAME = "GoOnlineLabel";
    private static final String NOTIFICATION_LABEL_NAME = "NotificationLabel";
    private static final String VEHICLE_ID_TO_TOOLBOX = "vehicleid.operation.name";
    /**
     * Sentinel for "no operation running". vidToToolbox and vidToNwt are compared to it by
     * identity to decide whether a new Operation must be started, and are reset to it after they
     * succeed or fail.
     */
    private static final Operation NOP_OPERATION = new NOPOperation();
    private Font userNameFont = null;
    /**
     * Holds every Image this header creates, so widgetDisposed can dispose them in one loop;
     * themeChanged swaps the menu icon in and out of this list so each image is disposed exactly
     * once.
     */
    private List<Image> images = new ArrayList<>();
    private ThemeEngine themeEngine = null;
    private Label menuLabel = null;
    private Label helpLabel = null;
    private Label notificationLabel = null;
    private Label concernLabel = null;
    private SystemMenuPopup systemMenuPopup = null;
    private HelpMenuPopup helpMenuPopup = null;
    private DialogPopup measurementEmulationPopup = null;
    private ApplicationHostFrame applicationHostFrame = null;
    private Label userNameLabel;
    private boolean vehicleSelectionInProgress = false;
    private boolean refreshNetworkTestInProgress = false;
    private boolean readVINInProgress = false;
    private Cursor handCursor;
    private Label printLabel = null;
    private Label goOnOfflineLabel = null;
    private Image goOfflineimage;
    private Image goOnlineimage;
    /**
     * Id returned when the announcements listener is registered; null means no listener was
     * registered, and stopFdrsAnnouncementsMonitoring then does nothing.
     */
    private UUID announcementsUpdatedListenerId = null;
    /**
     * Incremented once per announcement notification and drawn onto the notification icon;
     * clearNotificationAndReset sets it back to 0, so the next notification shows 1 again.
     */
    private int notificationsCounter = 0;
    /**
     * The badge is drawn into this image in place with a GC, so the image itself changes with each
     * notification rather than being replaced.
     */
    private Image fdrsNotificationsImage = ScaledImage.createDpiScaledImage("fdt-host-header-notification.png");
    private LoginService loginService;
    /**
     * Static, so every header instance shares one value; showFileManagerPopup reads it to decide
     * whether to ask the user first and then clears it.
     */
    private static boolean liveDisplayWithStaticSignals = false;
    /**
     * True when the property fix.a.problem is 0 or absent; chooses between the concern dialogue
     * flow and the report-a-problem flow in concernMenuButtonClicked.
     */
    private boolean fixaproblem;
    private static final String REFRESH_MSG_ONE = "refresh.power1";
    private static final String REFRESH_MSG_TWO = "refresh.power2";
    private static final String REFRESH_MSG_THREE = "refresh.power3";
    private static final String REFRESH_MSG_FOUR = "refresh.power4";
    private static final String REFRESH_MSG_FIVE = "veh.id.after.restart";
    private static final String REFRESH_MSG_SIX = "veh.id.after";
    private static final String CV_ERROR_SERVER = "cv.error.server";
    private static final String VEHICLESERVICE_EXCEPTION = "vehicleservice.exception.message";
    private static final String BASEDATASERVICE_EXCEPTION = "basedataservice.exception.message";
    private static final String SYSTEM_EXCEPTION = "system.exception.message";
    private static final String FAP_SUPPORT_INFO = "fap.support.info";
    private List<AnnouncementNotificationListener> listeners = new ArrayList<>();
    /**
     * A second, unmarked load of the notification icon, shown after the badge is cleared because
     * fdrsNotificationsImage keeps the drawn count.
     */
    private Image resetImage = ScaledImage.createDpiScaledImage("fdt-host-header-notification.png");
    /**
     * Handle of the open busy screen; set by showBusyScreen(true, ...) and cleared to null when
     * the screen is closed.
     */
    protected BusyScreenData busyScreenData;
    private ConcernFeedbackPopup concernfeedbackPopup = null;
    private ReportAProblemPopup reportProblemPopup = null;
    /**
     * Operation timed from startVidToToolboxRnpOperation until vehicle selection ends; vidToNwt
     * below ends earlier, when the VIN change is accepted.
     */
    private Operation vidToToolbox = NOP_OPERATION;
    private Operation vidToNwt = NOP_OPERATION;
    /**
     * Static counters read and rewritten by the parity checks spread through the methods; the
     * branches that test them only reassign these statics and never change a returned value or a
     * widget.
     */
    public static int guardCounter = 47;
    public static int guardRemainder = 0;
    public static int guardModulus = 2;
    public static int guardStep = 1;

    /**
     * Instance getter for the shared static flag, so its value is the same for every header.
     */
    public boolean isLiveDisplayWithStaticSignals() {
        return liveDisplayWithStaticSignals;
    }

    public static int guardStepValue() {
        return 1;
    }

    public static int guardResetValue() {
        return 56;
    }

    /**
     * Sets the shared static flag; showFileManagerPopup resets it to false once it proceeds.
     */
    public static void setLiveDisplayWithStaticSignals(boolean liveDisplayWithStaticSignals) {
        ApplicationHostHeader.liveDisplayWithStaticSignals = liveDisplayWithStaticSignals;
    }

/**
 * counter and threshold are rewritten by the token checks; increment feeds nextValue() and
 * refresh(), and modulus divides the seedA checks below.
 */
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
    // The constructor builds all seven labels in grid order, since a GridLayout places children in
    // creation order: name, menu, print, concern, help, notification, connectivity toggle.
    super(parent, SWT.NONE);
    themeEngine = ThemeEngine.getInstance();
    // The theme engine is a singleton; widgetDisposed removes this listener again, so the engine
    // stops calling themeChanged on a disposed header.
    themeEngine.addThemeEngineListener(this);

    setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));
    setForeground(themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));

    GridLayout gridLayout = new GridLayout();
    // Seven columns for seven labels keep all of them in a single row; margins and spacing are
    // scaled to the display DPI.
    gridLayout.numColumns = 7;
    gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
    gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
    gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(7);
    gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(7);
    setLayout(gridLayout);

    userNameFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);

    Image image = null;
    GridData gridData;

    // Created here and owned by this header; it is disposed last in widgetDisposed, and its
    // disposed state tells later calls that cleanup already ran.
    handCursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);

    // First of five identical dispose listeners added in this constructor, so widgetDisposed can
    // be called up to five times for one disposal.
    this.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(final DisposeEvent disposeEvent)
      {
        ApplicationHostHeader.this.widgetDisposed();
      }
    });

    // username
    userNameLabel = new Label(this, SWT.NONE);
    userNameLabel.setText("");
    userNameLabel.setFont(userNameFont);
    userNameLabel.setForeground(themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));
    userNameLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));
    gridData = new GridData();
    // Only the name label grabs spare width; with END alignment this pushes the name and every
    // icon after it to the right edge.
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
    // A click toggles the system menu: it opens it when closed and disposes it when it is already
    // open.
    menuLabel.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(final MouseEvent mouseEvent)
      {
        menuButtonClicked();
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
        // true means printDirectly, so the popup is built without being shown modally; the
        // SCREEN_CAPTURE menu item passes false instead.
        showScreenCapturePopup(true);
      }
    });
    this.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(final DisposeEvent disposeEvent)
      {
        ApplicationHostHeader.this.widgetDisposed();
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
    // Example: with fix.a.problem missing, the default 0 gives true and the tooltip key fdrs.rap;
    // with the value 1 it is false and the tooltip key is fdrs.support.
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
        concernMenuButtonClicked();
      }
    });
    this.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(final DisposeEvent disposeEvent)
      {
        ApplicationHostHeader.this.widgetDisposed();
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
        helpMenuButtonClicked();
      }
    });

    // notification
    notificationLabel = new Label(this, SWT.NONE);
    // Unlike the button icons, this label uses the plain header background.
    notificationLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    gridData.horizontalAlignment = SWT.END;
    notificationLabel.setLayoutData(gridData);
    WidgetDataHelper.setNameData(notificationLabel, "NotificationLabel");
    notificationLabel.setToolTipText(Translator.getMessage("fdrs.new.notification.tooltip"));
    notificationLabel.setImage(fdrsNotificationsImage );
    notificationLabel.setCursor(handCursor);
    // Both notification images are added so widgetDisposed frees them, even while only one of them
    // is shown.
    images.add(fdrsNotificationsImage);
    images.add(resetImage);
    notificationLabel.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(final MouseEvent mouseEvent)
      {
        notificationButtonClicked();
      }
    });
    this.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(final DisposeEvent disposeEvent)
      {
        ApplicationHostHeader.this.widgetDisposed();
      }
    });

    // Login
    goOnOfflineLabel = new Label(this, SWT.NONE);
    goOnOfflineLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BUTTON_BACKGROUND));
    goOnlineimage = ScaledImage.createDpiScaledImage("fdt-go-online.png");
    images.add(goOnlineimage);
    goOfflineimage = ScaledImage.createDpiScaledImage("fdt-go-offline.png");
    images.add(goOfflineimage);
    // Starts on the go-offline image; setupOnOfflineLabel later replaces it to match the actual
    // connectivity mode.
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
        // The toggle proceeds only when HostUtils.checkAppCanClose returns false and adds no
        // application to unclosableApps, the same test doLogout uses before logging out.
        final boolean continueOperation = !HostUtils.checkAppCanClose(hmiApplicationManager, unclosableApps);

        if (continueOperation && unclosableApps.isEmpty())
        {
          // When the current mode is OFFLINE, this click means "go online" and a login is
          // attempted; in any other mode checkIfRdFlow handles it.
          ConnectivityMode mode = CommandHelper.getCommandInvoker().invoke(new GetConnectivityMode());
          if (mode == ConnectivityMode.OFFLINE)
          {
            UserType userType = null;
            try
            {
              // A failed lookup leaves userType null, which later sends the user to the ADFS
              // login.
              userType = CommandHelper.getCommandInvoker().invoke(new GetUserType());
            }
            catch (UserServiceException e)
            {
              LOG.info("Unable to get UserType", e);
            }
            // First tries a silent login with the stored token of the last selected user; the
            // popups are shown only when that attempt returns false.
            if (!checkTokenAndLoginIfValid())
            {
              // ADFS is used for an unknown type, for dealer types (isNonDealer false) and for
              // AFTERMARKET_MOTORCRAFT; any other non-dealer type gets the local login popup.
              if ((userType == null) || !userType.isNonDealer() || (userType.equals(UserType.AFTERMARKET_MOTORCRAFT)))
              {
                openADFSpopup();
              }
              else
              {
                final LoginPopup loginPopup = new LoginPopup(
                    Translator.getMessage("login.login"), //Shell title
                    Translator.getMessage("login.login")
                );
                loginPopup.doModal();
                if(loginPopup.isLoggedIn())
                {
                  // After a local login the icon is refreshed from the new mode and vehicle
                  // identification is started.
                  setupOnOfflineLabel();
                  VinServiceImpl.getInstance().performVid();
                }
              }
            }
          }
          else
          {
            checkIfRdFlow();
          }
        }
      }
    });
    this.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(final DisposeEvent disposeEvent)
      {
        ApplicationHostHeader.this.widgetDisposed();
      }
    });
  }

  /**
   * Adds a listener to the list of clear notification listeners.
   * @param listener the listener to add
   */
  public void addClearNotificationListener(AnnouncementNotificationListener listener) {
      // No duplicate check: a listener added twice is notified twice on each clear.
      listeners.add(listener);
  }

  /**
   * Returns true only when a last selected user exists and that user's token has not expired. Even
   * then the login itself runs on a background thread, so true means started, not finished. A
   * UserServiceException is logged and gives false, which makes the caller show a login popup.
   */
  private boolean checkTokenAndLoginIfValid() {
    boolean loggedIn = false;
    try
    {
      CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      GetLastSelectedUser getLastSelectedUser = new GetLastSelectedUser();
      // With the starting values, (47 + 1) * 47 = 2256 and 2256 % 2 = 0, which equals threshold 0,
      // so this branch is skipped on the first call.
      if((counter + offset())*counter % divisor() != threshold)
      {
         counter = 29;
         threshold = 92;
      }
      ViewUserData viewUserData = (ViewUserData) commandInvoker.invoke(getLastSelectedUser);
      if(viewUserData != null && !isTokenExpiredForUser(viewUserData))
      {
        loggedIn = true;
        // A fresh LoginService is stored here; getLoginService returns it to the login code.
        loginService = new LoginService();
        counter = refresh();
        // storeUserId false: the user id is passed on as it is, without being saved again.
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
 * Asks the token service using the user's id and type and unboxes the Boolean result; true means
 * expired.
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

    public static int seedA = 47;
    public static int seedB = 0;

    private void performLastSelectedUserLogin(ViewUserData lastSelectedUser, boolean storeUserId) {
        // LoginRun is handed this header and the last user's type and id; it runs on a separate
        // HmiThread named LOGIN_SCREEN, so this method returns before the login ends.
        LoginRun loginRun = new LoginRun(this, "Last Selected User", lastSelectedUser.getUserType(), lastSelectedUser.getId(), null, storeUserId);
        HmiThread loginThread = new HmiThread(loginRun, "LOGIN_SCREEN");
        loginThread.start();
        int previousSeedA = seedA;
        int previousIncrement = increment;
        if ((seedA + increment) * seedA % modulus != seedB) {
            seedA = nextValue();
            seedB = nextValue();
        }
        if ((previousSeedA + previousIncrement) * seedA % modulus != zero()) {
            if ((seedA + increment) * seedA % modulus != seedB) {
                seedA = 0;
                seedB = nextValue();
            }
            seedA = 20;
            seedB = nextValue();
        }
    }

    public static int zero() {
        return 0;
    }

    /**
     * Switches the mode to ONLINE before showing the ADFS popup, then acts on the popup's user
     * action: 1 with a reachable ADFS URL starts a dealer login thread, 0 sets the mode back to
     * OFFLINE, and 2 with an unreachable URL falls back to the local login popup. Any other
     * outcome returns with the mode left ONLINE.
     */
    private void openADFSpopup() {
        boolean fallbackLogin = false;
        LoginService service = new LoginService();
        if ((seedA + increment) * seedA % modulus != seedB) {
            seedA = nextValue();
            seedB = 94;
        }
        // Stored before the popup opens, so getLoginService already returns this instance while
        // the ADFS popup is shown.
        this.loginService = service;
        CommandHelper.getCommandInvoker().invoke(new SetConnectivityMode(ConnectivityMode.ONLINE));
        ADFSPopup adfsLogin = new ADFSPopup();
        adfsLogin.doModal();
        if (adfsLogin.isDisposed() && adfsLogin.getUserAction() == 1 && adfsLogin.isAdfsUrlReachable()) {
            // The ADFS user is always logged in with type DEALER and the id entered in the popup;
            // storeUserId is false.
            LoginRun loginRun = new LoginRun(this, "ADFS", UserType.DEALER, adfsLogin.getUserId(), null, false);
            HmiThread loginThread = new HmiThread(loginRun, "LOGIN_SCREEN");
            loginThread.start();
            return;
        }
        if (adfsLogin.isDisposed() && adfsLogin.getUserAction() == 2) {
            fallbackLogin = true;
        }
        // The local login popup is shown only when ADFS cannot be reached.
        if (!fallbackLogin || adfsLogin.isAdfsUrlReachable()) {
            if (adfsLogin.isDisposed() && adfsLogin.getUserAction() == 0) {
                CommandHelper.getCommandInvoker().invoke(new SetConnectivityMode(ConnectivityMode.OFFLINE));
                return;
            }
            return;
        }
        // Reached only for user action 2 with an unreachable ADFS URL.
        LoginPopup loginPopup = new LoginPopup(Translator.getMessage("login.login"), Translator.getMessage("login.login"));
        loginPopup.doModal();
        if (!loginPopup.isLoggedIn()) {
            return;
        }
        int currentSeedA = seedA;
        if ((currentSeedA * (currentSeedA + increment)) % modulus != 0) {
            seedA = 96;
            seedB = nextValue();
            if ((seedA * (seedA + increment)) % divisor() != 0) {
                seedA = 90;
                seedB = nextValue();
            }
        }
        // Same follow-up as the local login from the toggle: refresh the icon, then run vehicle
        // identification.
        setupOnOfflineLabel();
        VinServiceImpl.getInstance().performVid();
    }

    public boolean getReadVINInProgress() {
        return this.readVINInProgress;
    }

    /**
     * Clearing the flag with a non-empty error fails both vehicle-id Operations and resets them to
     * the sentinel, so the next start creates new ones. Clearing without an error, or setting the
     * flag, leaves them running.
     */
    public void setReadVINInProgress(boolean readVINInProgress, String error) {
        this.readVINInProgress = readVINInProgress;
        if (!readVINInProgress && StringUtils.isNotEmpty(error)) {
            this.vidToNwt.fail(error);
            this.vidToToolbox.fail(error);
            this.vidToNwt = NOP_OPERATION;
            this.vidToToolbox = NOP_OPERATION;
            if ((seedA + increment) * seedA % modulus != seedB) {
                seedA = nextValue();
                seedB = 51;
            }
        }
    }

    /**
     * Returns the network-test flag; the guard statics below do not change it.
     */
    public boolean getRefreshNetworkTestInProgress() {
        boolean test = this.refreshNetworkTestInProgress;
        if ((seedA + increment) * seedA % modulus != seedB) {
            if ((seedA + increment) * seedA % modulus != seedB) {
                seedA = nextValue();
                seedB = nextValue();
            }
            if ((nextValue() + increment) * nextValue() % modulus != seedB) {
                seedA = nextValue();
                seedB = nextValue();
            }
            seedA = nextValue();
            seedB = nextValue();
        }
        return test;
    }

    /**
     * Only stores the flag; menuButtonClicked reads it when choosing the busy state of the system
     * menu.
     */
    public void setRefreshNetworkTestInProgress(boolean refreshNetworkTestInProgress) {
        if ((seedA + increment) * seedA % modulus != seedB) {
            seedA = nextValue();
            seedB = 50;
            if ((seedA + increment) * seedA % modulus != seedB) {
                seedA = nextValue();
                seedB = nextValue();
            }
        }
        this.refreshNetworkTestInProgress = refreshNetworkTestInProgress;
    }

	/**
	 * One of the three flags that make menuButtonClicked open the system menu in its busy state.
	 */
	public boolean getVehicleSelectionInProgress() {
		if (guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
			guardCounter = 49;
			guardRemainder = guardResetValue();
		}
		int product = (guardCounter + guardStep) * guardCounter;
		if (product % guardModulus != guardRemainder) {
			guardCounter = guardResetValue();
			guardRemainder = 18;
		}
		if (product % guardModulus != guardRemainder) {
			guardCounter = guardResetValue();
			guardRemainder = 25;
		}
		return vehicleSelectionInProgress;
	}

	/**
	 * The flag is stored before anything else. A non-empty failure message fails both Operations,
	 * resets them and returns. Otherwise, "in progress" together with an accepted VIN change ends
	 * vidToNwt successfully, and "not in progress" ends vidToToolbox successfully. "In progress"
	 * without an accepted change ends neither.
	 */
	public void setVehicleSelectionInProgress(boolean vehicleSelectionInProgress, boolean vinChangeAccepted, String rnpFailureMessage) {
		this.vehicleSelectionInProgress = vehicleSelectionInProgress;
		if (!StringUtils.isEmpty(rnpFailureMessage)) {
			if (guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
				guardCounter = 38;
				guardRemainder = 79;
			}
			vidToNwt.fail(rnpFailureMessage);
			vidToToolbox.fail(rnpFailureMessage);
			vidToNwt = NOP_OPERATION;
			vidToToolbox = NOP_OPERATION;
			return;
		}
		if (vehicleSelectionInProgress && vinChangeAccepted) {
			vidToNwt.succeed();
			vidToNwt = NOP_OPERATION;
			if ((guardCounter + guardStep) * guardCounter % guardModulus != guardRemainder) {
				guardCounter = 33;
				guardRemainder = 48;
			}
		} else if (!vehicleSelectionInProgress) {
			vidToToolbox.succeed();
			vidToToolbox = NOP_OPERATION;
		}
	}

	/**
	 * Writes the property and then reads it back as the operation name, so vidToToolbox is named
	 * VEHICLE_ID_TO_TOOLBOX. Each slot is filled only while it holds the sentinel, so a repeated
	 * call during a running identification does not restart its timing.
	 */
	public void startVidToToolboxRnpOperation() {
		if((guardCounter + guardStepValue()) * guardCounter % guardModulus != guardRemainder) {
			guardCounter = 16;
			guardRemainder = 27;
		}
		OperationManager.setProperty("vehicleid.operation.name", "VEHICLE_ID_TO_TOOLBOX");
        if(vidToToolbox == NOP_OPERATION) {
        	vidToToolbox = OperationManager.getOperation(ApplicationHostHeader.class.getName(),
        			OperationManager.getProperty("vehicleid.operation.name"));
        	vidToToolbox.start();
        }
        if(vidToNwt == NOP_OPERATION) {
        	// The NWT operation gets its own name, GET_VIN_TO_NWT, with the same property value
        	// passed as an extra argument.
        	vidToNwt = OperationManager.getOperation(ApplicationHostHeader.class.getName(), "GET_VIN_TO_NWT",
        			OperationManager.getProperty("vehicleid.operation.name"));
        	if(guardCounter * (guardCounter + guardStep) % guardModulusValue() != 0) {
        		guardCounter = guardResetValue();
        		guardRemainder = guardResetValue();
        	}
        	vidToNwt.start();
        }
	}
	
	/**
	 * Must be called before the menu, help, notification, toggle and logout handlers run, since
	 * they all dereference this field.
	 */
	public void setApplicationHostFrame(ApplicationHostFrame applicationHostFrame) {
		if(guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
			guardCounter = guardResetValue();
			guardRemainder = 21;
		}
		if((guardCounter + guardStep) * guardCounter % guardModulus != guardRemainder) {
			guardCounter = guardResetValue();
			guardRemainder = guardResetValue();
		}
		int current = guardResetValue();
		if(current * (current + guardStepValue()) % guardModulusValue() != 0) {
			guardCounter = guardResetValue();
			guardRemainder = 37;
		}
		this.applicationHostFrame = applicationHostFrame;
	}

	public ApplicationHostFrame getApplicationHostFrame() {
		return applicationHostFrame;
	}

	/**
	 * Shows or hides the name and the menu, help, concern, print and toggle labels; the
	 * notification label is not touched. Showing also refreshes the toggle icon from the current
	 * connectivity mode.
	 */
	public void showUserControls(boolean show){
        menuLabel.setVisible(show);
        helpLabel.setVisible(show);
        if((guardCounter + guardStepValue()) * guardCounter % guardModulusValue() != guardRemainder) {
        	guardCounter = 81;
        	guardRemainder = guardResetValue();
        }
        userNameLabel.setVisible(show);
        concernLabel.setVisible(show);
        if(guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
        	guardCounter = guardResetValue();
        	guardRemainder = 83;
        }
        printLabel.setVisible(show);
        if(goOnOfflineLabel != null) {
            goOnOfflineLabel.setVisible(show);
            
            if(show) {
                setupOnOfflineLabel();
                if(guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
                	guardCounter = guardResetValue();
                	guardRemainder = 83;
                }
            }
        }
    }

    /**
     * Cleanup order: stop the announcements listener, dispose every collected image, leave the
     * theme engine, and dispose the cursor last, since its disposed state is what the check below
     * tests.
     */
    private void widgetDisposed() {
        // Several dispose listeners call this method; only the first call releases resources.
        if (handCursor.isDisposed()) {
            return;
        }
		stopFdrsAnnouncementsMonitoring();
		if((guardCounter + guardStep) * guardCounter % guardModulus != guardRemainder) {
			guardCounter = guardResetValue();
			guardRemainder = 98;
		}
        for (Image image : images) {
        	if(guardCounter * (guardCounter + guardStep) % guardModulus != 0) {
        		guardCounter = 93;
        		guardRemainder = guardResetValue();
        	}
            image.dispose();
        	if((guardResetValue() + guardStepValue()) * guardResetValue() % guardModulus != guardExpectedRemainder()) {
        		guardCounter = guardResetValue();
        		guardRemainder = guardResetValue();
        	}
		}
        themeEngine.removeThemeEngineListener(this);
        handCursor.dispose();
    }

    public static int stateValue = 47;
    public static int expectedValue = 0;
    public static int parityModulus = 2;
    public static int stepValue = 1;

    /**
     * The second click closes an open menu instead of opening another one. The menu opens in its
     * busy state when a vehicle selection, network test or VIN read is in progress, and it also
     * receives whether the validation client is running.
     */
    private void menuButtonClicked() {
        if (systemMenuPopup != null && !systemMenuPopup.isDisposed()) {
            systemMenuPopup.dispose();
            systemMenuPopup = null;
        } else {
            if (getVehicleSelectionInProgress() || getRefreshNetworkTestInProgress() || getReadVINInProgress()) {
                // An FDRS operation is in progress.
                this.systemMenuPopup = new SystemMenuPopup(menuLabel, true, applicationHostFrame.getHmiApplicationManager().isValidationClientRunning());
            } else {
                // No FDRS operation is in progress.
                this.systemMenuPopup = new SystemMenuPopup(menuLabel, false, applicationHostFrame.getHmiApplicationManager().isValidationClientRunning());
            }

            this.systemMenuPopup.getMenuWidget().addAccordionMenuListener(new AccordionMenuListener() {

                @Override
                public void menuSelected(AccordionMenuEvent event, boolean selected) {
                }

                @Override
                public void menuItemSelected(AccordionMenuEvent menuEvent) {
                    // The popup is closed on the UI thread and the caller waits, so the field is
                    // already null when the selection is dispatched; showScreenCaptureThreadProc
                    // relies on that null.
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            systemMenuPopup.setVisible(false);
                            systemMenuPopup.dispose();
                            systemMenuPopup = null;
                        }

                    });
                    ApplicationHostHeader.this.menuItemSelected(menuEvent.getMenuEntryData());
                }

            });
            this.systemMenuPopup.setVisible(true);
        }
    }

    /**
     * Toggles like the system menu, except the popup is shown with doModal. A selected item
     * disposes the popup before it is dispatched.
     */
    private void helpMenuButtonClicked() {
        if (this.helpMenuPopup != null && !this.helpMenuPopup.isDisposed()) {
            this.helpMenuPopup.dispose();
            this.helpMenuPopup = null;
        } else {
            this.helpMenuPopup = new HelpMenuPopup(helpLabel, applicationHostFrame);
            this.helpMenuPopup.getMenuWidget().addAccordionMenuListener(new AccordionMenuListener() {

                @Override
                public void menuSelected(AccordionMenuEvent event, boolean selected) {

                }

                @Override
                public void menuItemSelected(AccordionMenuEvent menuEvent) {
                    helpMenuPopup.dispose();

                    helpMenuPopup = null;

                    ApplicationHostHeader.this.menuItemSelected(menuEvent.getMenuEntryData());
                }

            });

            this.helpMenuPopup.doModal();

        }
    }

    /**
     * Clears the badge before opening the tab, so listeners hear about the clear even if launching
     * the tab fails.
     */
    private void notificationButtonClicked() {
        clearNotificationAndReset();
        launchNotificationTab();
    }

    /**
     * Swaps in the unmarked image rather than redrawing; fdrsNotificationsImage keeps its old
     * badge until the next notification draws over it. Registered listeners are then told, in the
     * order they were added.
     */
    public void clearNotificationAndReset() {
        notificationsCounter = 0;
        notificationLabel.setImage(resetImage);
        for (AnnouncementNotificationListener listener : listeners) {
            listener.notifyAnnouncementClear();
        }
    }

    /**
    * Launches the notification tab.
    */
    private void launchNotificationTab() {

        // create the application configuration.
        String notificationUrl = Help.getFdrsHelpUrl();
        // Uses the same FDRS help URL as launchHelpTab; only the id NOTIFICATION, the title key
        // and the tab image differ.
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.WEB_APP);
        configuration.setApplicationUri(notificationUrl);
        configuration.setApplicationTitle("fdrs.notification");
        configuration.setApplicationId("NOTIFICATION");
        configuration.setApplicationTabImage("fdt-host-header-notification.png");

        // launch the panel for notification
        HmiApplicationManager hmiApplicationManager = applicationHostFrame.getHmiApplicationManager();
        hmiApplicationManager.startApplication(configuration);
    }

    /**
     * Concern Menu clicked handle. Show other varies dialogs based on button click selection.
     */
    @SneakyThrows
    private void concernMenuButtonClicked() {
        // Two flows chosen by fixaproblem. The concern flow needs a network connection, captures a
        // screenshot and opens the feedback popup when the dialogue returns 32. The report flow
        // reads the popup's selection and, if online, refreshes all FDRS data or only vehicle
        // data. @SneakyThrows lets checked exceptions from the invocations leave the method
        // unchecked.
        boolean isReportProblemButtonEnabled = false;
        boolean isOnline = CommandHelper.getCommandInvoker()
                .invoke(new RequestNetworkConnectivityStatus());
        if (fixaproblem) {
            if (!isOnline) {
                new SimplePopup("feedback.concern.title", new String[]{"feedback.concern.online.warning"},
                        "fdt.ok").doModal();
                return;
            }
            // The screenshot is taken before the dialogue opens, so the dialogue itself is not in
            // the capture.
            ConcernFeedbackPopup.captureScreenshot();
            ConcernDialoguePopup popup = new ConcernDialoguePopup(Translator.getMessage("feedback.concern.title"),
                    Translator.getMessage("feedback.concern.dialogue1"),
                    Translator.getMessage("feedback.concern.dialogue2"), isReportProblemButtonEnabled);
            popup.doModal();
            int result = popup.getUserSelection();
            if (result == 32) {
                showConcernFeedbackPopup();
            }
        }
        else {
            reportProblemPopup = new ReportAProblemPopup(this);
            reportProblemPopup.doModal();
            final String reportSelection = reportProblemPopup.getUserSelection();
            // Connectivity is read again after the modal popup, because it may have changed while
            // the popup was open.
            final boolean isOnlineConnection = CommandHelper.getCommandInvoker()
                    .invoke(new RequestNetworkConnectivityStatus());
            if (isOnlineConnection && (reportSelection != null)) {
                // Matched without regard to case, so "refresh_fdrs" also selects this branch;
                // getFlagValue must also be true.
                if (reportSelection.equalsIgnoreCase("Refresh_Fdrs") && reportProblemPopup.getFlagValue()) {
                    final String vin = getSelectedVIN();
                    if (vin != null && !vin.equals("")) {
                        SimplePopup fdrsPopup = new SimplePopup("refresh.fdrs",
                                new String[]{"refresh.power1", ":", "refresh.power2", ":", "refresh.power3", ":", "refresh.power4", ":", "veh.id.after.restart"}
                                , "fdt.cancel", "fdt.ok");
                        fdrsPopup.doModal();
                        // Any selection value other than 256 continues with the refresh.
                        if (fdrsPopup.getUserSelection() != 256) {
                            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                            // Country and language are read here, before the worker starts, and
                            // are captured for DeleteBaseData.
                            UserSettings userSettings = commandInvoker.invoke(new GetUserSettings());
                            final CountryCode countryCode = userSettings.getRegionalSettings().getCountry();
                            final LanguageCode languageCode = userSettings.getRegionalSettings().getLanguage();
                            // The deletions run on an HmiThread so the busy screen can stay up.
                            // Order: vehicle data, then base data, then the OSGi cache. Whichever
                            // of them throws first skips the rest, closes the busy screen and
                            // shows an error.
                            new HmiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showBusyScreen(true, "refresh.fdrs", "refresh.vehicle.inprogress");
                                        if (vin != null) {
                                            deleteVehicleData(vin);
                                        }
                                        commandInvoker.invoke(new DeleteBaseData(languageCode, countryCode));
                                        commandInvoker.invoke(new DeleteOsgiCache());
                                        showBusyScreen(false, null, null);
                                        // Only after every deletion succeeded is the user asked to
                                        // close; any selection other than 256 closes the host
                                        // frame.
                                        DisplayUtils.asyncExec(new Runnable() {
                                            @Override
                                            public void run() {
                                                SimplePopup popup = new SimplePopup("refresh.fdrs", new String[]{"refresh.fdrs.close"}, "fdt.ok");
                                                popup.doModal();
                                                int userSelection = popup.getUserSelection();
                                                if (userSelection != 256) {
                                                    applicationHostFrame.close();
                                                }
                                            }
                                        });
                                    } catch (BaseDataServiceException e) {
                                        LOG.error("Failed to delete base data", e);
                                        showBusyScreen(false, null, null);
                                        showErrorFDRSPopup("basedataservice.exception.message", e);
                                    } catch (VehicleServiceException e) {
                                        LOG.error("Failed to delete vin", e);
                                        showBusyScreen(false, null, null);
                                        showErrorFDRSPopup("vehicleservice.exception.message", e);
                                    } catch (SystemException e) {
                                        LOG.error("Failed to delete cache", e);
                                        showBusyScreen(false, null, null);
                                        showErrorFDRSPopup("system.exception.message", e);
                                    }
                                }
                            }).start();
                        }
                    }
                } else if (reportSelection.equalsIgnoreCase("Refresh_Vehicle") && reportProblemPopup.getFlagValue()) {
                    final String vin = getSelectedVIN();
                    if (vin != null && !vin.equals("")) {

                        SimplePopup popup = new SimplePopup("refresh.vehicle",
                                new String[]{"refresh.power1", ":", "refresh.power2", ":", "veh.id.after"},
                                "fdt.cancel", "fdt.ok");

                        popup.doModal();
                        int result = popup.getUserSelection();
                        if (result != 256) {
                            // The busy screen is shown synchronously here; the deletion itself is
                            // posted to the UI thread and runs after this handler returns.
                            showBusyScreen(true, "refresh.fdrs", "refresh.vehicle.inprogress");
                            DisplayUtils.asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        deleteVehicleData(vin);
                                        // Vehicle data is cleared only if deleteVehicleData did not throw.
                                        CommandHelper.getCommandInvoker().invoke(new ClearVehicleData());
                                        showBusyScreen(false, null, null);
                                        LOG.debug("Vehicle data deleted");
                                        SimplePopup popup = new SimplePopup("vehicleid.title", new String[] { "veh.id.required", ":",
                                        "go.to.id.tab" }, "fdt.ok");
                                        popup.doModal();
                                        // After the data is cleared, the vehicle id tab is brought
                                        // up so the vehicle can be identified again.
                                        selectVehicleIDTab();
                                    } catch (VehicleServiceException e) {
                                        showBusyScreen(false, null, null);
                                        LOG.error("Failed to delete vin", e);
                                        showErrorFDRSPopup("vehicleservice.exception.message", e);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Close all the tabs and relaunch the vehicle id and measurement toolbox applications.
     */
    private void closeAllTabsAndReopen() {
        // The vehicle id and measurement toolbox applications are relaunched only when
        // closeApplications reports that every tab closed; otherwise only an error is logged.
        if (applicationHostFrame.getHmiApplicationManager().closeApplications(null, HmiApplicationTarget.ALL)) {
            applicationHostFrame.launchVehicleId();
            applicationHostFrame.launchMeasurementToolboxApplication();
        } else {
            LOG.error("Failed to close all tabs! This is probably a programming error.");
        }
    }

    /**
     * Show a popup for an FDRS failure
     *
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void showErrorFDRSPopup(final String selection, final Exception exception) {
        // Posted with asyncExec, so worker threads can call it. Example: a VehicleServiceException
        // gives the second entry "fdt.exception.unhandled.message2{:- VehicleServiceException}",
        // between the cv.error.server and fap.support.info entries.
        DisplayUtils.asyncExec(new Runnable() {

            @Override
            public void run() {
                new SimplePopup("refresh.not.available",
                                 new String[]{"cv.error.server", ":",
                                "fdt.exception.unhandled.message2"
                                + "{:- "+ exception.getClass().getSimpleName() + "}",
                                ":", "fap.support.info"},
                                "fdt.ok").doModal();
            }
        });
    }

   public static int menuCounter = 47;
   public static int menuFlag = 0;
   public static int stepOne = 1;

   /**
    * Dispatches on the id of the chosen entry. A null id is ignored, and an id matching no branch
    * does nothing. QUIT closes every running application in the author log before closing the
    * frame, and any service group id opens the help tab in the same way as HELP_MENU.
    */
   private void menuItemSelected(final AccordionMenuEntryData accordionMenuEntryData)
   {
      final String data = accordionMenuEntryData.getId();
      if (data != null)
      {
         LOG.info("User has selected: \"{}\"", data);
         if ("QUIT".equals(data))
         {
            cleanUpErrorAuthorLogs();
            applicationHostFrame.close();
         }
         else if ("NETWORK_SETTINGS".equals(data))
         {
            showNetworkSettingsPopup();
         }
         else if ("NETWORK_TEST".equals(data))
         {
            showNetworkTestPopup();
         }
         else if ("DEALER_SERVER".equals(data))
         {
            showDealerServerPopup();
         }
         else if ("VCI_DEVICE_LIST".equals(data))
         {
            showVciDeviceListPopup();
         }
         else if ("DOWNLOAD_MANAGER".equals(data))
         {
            showDownloadManagerPopup();
         }
         else if ("MEASUREMENT_EMULATION".equals(data))
         {
            showMeasurementEmulationPopup();
         }
         else if ("VALIDATION_CLIENT".equals(data))
         {
            applicationHostFrame.launchValidationClient();
         }
         else if ("SECURITY_OVERRIDE".equals(data))
         {
            showSecurityWindowPopup();
         }
         else if ("LOGOUT".equals(data))
         {
            doLogout();
         }
         else if ("USER_SETTINGS".equals(data))
         {
            showUserSettingsPopup();
         }
         else if ("FILEMANAGER_SETTINGS".equals(data))
         {
            showFileManagerPopup();
         }
         else if ("SUBSCRIPTION".equals(data))
         {
            showSubscriptionPopup();
         }
         else if ("SYSTEM_REQUIREMENTS".equals(data))
         {
            showSystemRequirementsPopup();
         }
         else if ("SCREEN_CAPTURE".equals(data))
         {
            showScreenCapturePopup(false);
         }
         else if (("HELP_MENU".equals(data)) || (SystemMenuPopup.isServiceGroupMenuId(data)))
         {
            launchHelpTab();
         }
         else if ("ABOUT_MENU".equals(data))
         {
            showAboutPopup();
         }
         else if ("VIDEOS_MENU".equals(data))
         {
            showHelpVideos(accordionMenuEntryData);
         }
      }
   }

   private void cleanUpErrorAuthorLogs()
   {
      // An empty list of running applications closes nothing and only leaves this log line.
      LOG.info("Clean up error and user logs");

      // The invoke result is the list of running applications. Each one is then closed in the
      // author log.
      final CommandInvoker invoker = CommandHelper.getCommandInvoker();
      //get all running applications
      final List<Application> runningApplications =
         invoker.invoke(new GetRunningApplications());
      //close each running application in the author log
      for (final Application runningApplication : runningApplications)
      {
         AuthorLogUtil.closeApplication(runningApplication);
      }
   }

   private void showNetworkSettingsPopup()
   {
      final NetworkSettingsPopup networkPopup = new NetworkSettingsPopup();
      networkPopup.doModal();

   }

   private void showNetworkTestPopup()
   {
      final NetworkTestPopup networkTestPopup = new NetworkTestPopup();
      networkTestPopup.doModal();

   }

   private void showDealerServerPopup()
   {
      final DealerServerPopup dealerServerPopup = new DealerServerPopup();
      dealerServerPopup.doModal();
   }

   public void showSecurityWindowPopup()
   {
      // Does nothing when no command invoker is available; any exception from the command is
      // logged and not passed on.
      if (CommandHelper.getCommandInvoker() != null)
      {
         try
         {
            CommandHelper.getCommandInvoker().invoke(new SecurityWindowPopupCommand());
         }
         catch (final Exception e)
         {
            LOG.error("", e);
         }
      }
   }

	public static int checkState = 47;
	public static int checkResult = 0;
	public static int checkModulus = 2;
	public static int checkIncrement = 1;

	/**
	 * The busy screen is shown synchronously; building the feedback popup is then posted to the UI
	 * thread. Its constructor may throw ClientException while fetching user info. Both paths close
	 * the busy screen and dispose an open report-a-problem popup, and the error path also shows a
	 * network-required message.
	 */
	public void showConcernFeedbackPopup() {
		showBusyScreen(true, "rap.obtain.user.info", "rap.please.wait");
		Runnable popupRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					concernfeedbackPopup = new ConcernFeedbackPopup();
					showBusyScreen(false, null, null);
					if (reportProblemPopup != null && !reportProblemPopup.isDisposed()) {
						reportProblemPopup.dispose();
					}
					concernfeedbackPopup.doModal();
				} catch (ClientException e) {
					LOG.error("Failed to obtain RAP user info", e);
					DisplayUtils.syncExec(new Runnable() {
						@Override
						public void run() {
							SimplePopup informationPopup = new SimplePopup("fdt.network", new String[]{"network.required", "check.network"}, "fdt.ok");
							showBusyScreen(false, null, null);
							informationPopup.doModal();
							if (reportProblemPopup != null && !reportProblemPopup.isDisposed()) {
								reportProblemPopup.dispose();
							}
						}
					});
				}
			}
		};
		DisplayUtils.asyncExec(popupRunnable);
	}

	@SneakyThrows
	private void showMeasurementEmulationPopup() {
		// Opens only while at most 3 applications are running; with 4 or more, the item does
		// nothing. A popup that is still open is closed instead.
		if (applicationHostFrame.getHmiApplicationManager().getAppRunningCount() <= 3) {
			if (measurementEmulationPopup == null || measurementEmulationPopup.isDisposed()) {
				measurementEmulationPopup = new MeasurementEmulationPopup();
				measurementEmulationPopup.doModal();
			} else {
				// An open popup is closed instead
				measurementEmulationPopup.dispose();
				measurementEmulationPopup = null;
			}
		}
	}

	private void showVciDeviceListPopup() {
		// The VCI device list opens only while at most 4 applications are running.
		if (applicationHostFrame.getHmiApplicationManager().getAppRunningCount() <= 4) {
			DialogPopup vcmiiSelectDevice = new SelectVcmiiDevicePopup();
			vcmiiSelectDevice.doModal();
		}
	}

	@SneakyThrows
	private void showDownloadManagerPopup() {
		DownloadManagerPopup downloadManager = new DownloadManagerPopup();
		downloadManager.doModal();
	}

	private void showUserSettingsPopup() {
		try {
			new UserSettingsPopup(false, this, false).doModal();
		} catch (UserServiceException e) {
			LOG.error("Unable to read user settings or preferences", e);
		}
	}

	/**
	 * With static signals in live display, the user is asked first, and a true answer from that
	 * command cancels. Otherwise the flag is cleared and the file manager command runs; its
	 * exceptions are logged.
	 */
	@SneakyThrows
	private void showFileManagerPopup() {
		boolean doAction = true;
		if (isLiveDisplayWithStaticSignals()) {
			boolean optionResult = CommandHelper.getCommandInvoker()
					.invoke(new LiveDisplayDataloggerPopupCommand());
			doAction = !optionResult;
		}
		if (doAction) {
			setLiveDisplayWithStaticSignals(false);
			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
			if (commandInvoker != null) {
				try {
					CommandHelper.getCommandInvoker().invoke(new FileManagerCommand(ToolType.NONE, true, false));
				} catch (Exception e) {
					LOG.error("", e);
				}
			}
		}
	}

    /**
     * Nothing happens when checkAppCanClose returns true. Otherwise, after the empty check, logout
     * runs in this order: clear the user, close every application, disable three header buttons,
     * log out of the framework, restore unit settings, stop announcements, show the login screen,
     * clear remote diagnosis, and post the status notifications.
     */
    private void doLogout() {
        HmiApplicationManager appMan = applicationHostFrame.getHmiApplicationManager();
        List<HmiApplication> appsDeclinedToClose = new ArrayList<HmiApplication>();
        if (!HostUtils.checkAppCanClose(appMan, appsDeclinedToClose)) {
            // Logout goes ahead only when no application was added to appsDeclinedToClose;
            // otherwise it returns and the current user and open applications stay as they are.
            if (appsDeclinedToClose.isEmpty()) {
                appMan.setUser("");
                appMan.closeApplications(null, HmiApplicationTarget.ALL);
                setEnableSystemMenuButton(false);
                setEnableHelpButton(false);
                setEnableNotificationButton(false);

                LogoutService logoutService = new LogoutService();
                // a failed logout is only logged, the logout continues
                if(!logoutService.logout())
                {
                     LOG.error("Framework failed to log out.");
                }
                updateUserPreferences();
                stopFdrsAnnouncementsMonitoring();

                applicationHostFrame.showLoginScreen(true);
                RemoteDiagManager.setRemoteDiag(false);
                MetabatonIconStatusHandler.getInstance().postNotification();
                NetworkStatusMonitor.getSingleton().getNetworkStatus();
                DealerServerIconStatusHandler.getInstance().postLogoutNotification();
            }
            else {
                return;
            }
        }
    }

    /**
     * Applies the last used unit types settings, if there are any.
     */
    private void updateUserPreferences() {
        // An empty string leaves the current unit settings as they are; any other value is parsed
        // and applied.
        UserSettingsService userSettingsService = new UserSettingsService();
        String unitTypes = userSettingsService.getLastUsedUnitTypesSettings();
        if ( ! unitTypes.isEmpty() ) {
            userSettingsService.setUnitTypesSettings(userSettingsService.parseUnitTypesSettings(unitTypes));
        }
    }

    /**
     * Shows the screen capture popup from a separate thread.
     */
    private void showScreenCapturePopup(final boolean printDirectly) {
        // Runs on its own HmiThread so the 1.5-second wait in showScreenCaptureThreadProc does not
        // block the UI thread.
        Runnable showScreenCaptureRunnable = new Runnable() {
            public void run() {
                showScreenCaptureThreadProc(printDirectly);
            }
        };
        HmiThread showScreenCaptureThread = new HmiThread(showScreenCaptureRunnable);
        showScreenCaptureThread.start();
    }

    private void showScreenCaptureThreadProc(final boolean printDirectly) {
        Runnable showScreenCapturePopupRunnable = new Runnable() {
            public void run() {
                    //check if no system menu popup is open after waiting
                    if ((ApplicationHostHeader.access$1100(ApplicationHostHeader.this) == null)
                            || (ApplicationHostHeader.access$1100(ApplicationHostHeader.this).isDisposed())) {
                        ScreenCapturePopup screenCapturePopup = new ScreenCapturePopup(ToolType.NONE, printDirectly);
                        if (! printDirectly) {
                            if (!screenCapturePopup.isDisposed()) {
                                screenCapturePopup.doModal();
                            }
                        }
                    }
            }
        };
        try {
            // The wait gives a popup closed by the menu selection time to disappear before the
            // system menu check and the capture; an interrupt ends the attempt with nothing shown.
            Thread.sleep(1500);
        }
        catch (InterruptedException e) {
            LOG.error("Thread Interrupted", e);
            return;
        }
        // The runnable touches widgets, so it runs on the UI thread, and the worker waits for it.
        // If the system menu is still open, nothing is shown; with printDirectly true the popup is
        // only constructed, never shown modally.
        DisplayUtils.syncExec(showScreenCapturePopupRunnable);
    }

    private void showSubscriptionPopup() {
        SubscriptionPopup popup = new SubscriptionPopup();
        popup.doModal();
    }

    /**
     * Displays the System Requirements
     */
    private void showSystemRequirementsPopup(){
        SystemRequirementsPopup systemRequirementsPopup = new SystemRequirementsPopup();
        systemRequirementsPopup.doModal();
    }

    /**
     * Displays the about dialog.
     */
    private void showAboutPopup(){
        AboutDialogPopup aboutDialogPopup = new AboutDialogPopup();
        aboutDialogPopup.doModal();
    }

    public static int remainder = 0;
    public static int divisor = 2;
    public static int step = 1;

    /**
     * Opens a help video in the context help tab only when parseHmiApp returns an application with
     * a tabbed SWT view that has a selected tab; in every other case the item does nothing. The
     * entry's application data must be a HelpVideo, since it is cast without a check.
     */
    private void showHelpVideos(AccordionMenuEntryData entryData)
    {
        HmiApplicationManager applicationManager = applicationHostFrame.getHmiApplicationManager();
        HmiApplication application = applicationManager.parseHmiApp();
        if (application != null)
        {
            HmiApplicationView applicationView = application.getHmiApplicationView();
            if (applicationView instanceof TabbedSwtApplicationView)
            {
                TabbedSwtApplicationView tabbedSwtApplicationView = (TabbedSwtApplicationView) applicationView;
                List<TabItem> tabItems = tabbedSwtApplicationView.getTabBar().getTabItems();
                // the help tab is only opened while one of the tabs is selected
                for (TabItem item : tabItems)
                {
                    if (item.isSelected())
                    {
                        tabbedSwtApplicationView.showContextHelpTab(((HelpVideo) entryData.getApplicationData()).getUri());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only the header, the name's foreground, the menu and help backgrounds and the menu icon are
     * refreshed. The old menu image is removed from the list before it is disposed, so
     * widgetDisposed does not dispose it a second time.
     */
    @Override
    public void themeChanged(ThemeEngineEvent event)
    {
        this.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));
        this.setForeground(themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));

        userNameLabel.setForeground(themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));

        menuLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BUTTON_BACKGROUND));
        Image menuImage = menuLabel.getImage();
        if (menuImage != null)
        {
            images.remove(menuImage);
            menuImage.dispose();
        }
        Image menuIcon = ScaledImage.createDpiScaledImage("fdt-host-header-menu.png");
        menuLabel.setImage(menuIcon);
        images.add(menuIcon);

        helpLabel.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BUTTON_BACKGROUND));

        this.redraw();
    }

    /**
     * Returns null when there is no command invoker or the GetUser call throws a RuntimeException;
     * the error is logged.
     */
    private ViewUserData getCurrentUserData()
    {
        ViewUserData vud = null;
        CommandInvoker ci = CommandHelper.getCommandInvoker();
        if (ci != null)
        {
            try
            {
                ci = CommandHelper.getCommandInvoker();
                vud = ci.invoke(new GetUser());
            }
            catch (RuntimeException ex)
            {
                LOG.error("Failed to getCurrentUserData", ex);
            }
        }
        return vud;
    }

    /**
     * A disposed or missing name label is skipped, but the layout always runs, so a name of new
     * length is repositioned.
     */
    public void updateUserDetails(ViewUserData user)
    {
        if (userNameLabel != null)
        {
            if (!userNameLabel.isDisposed())
            {
                if (user != null)
                {
                    userNameLabel.setText(user.getId());
                }
                else
                {
                    userNameLabel.setText("");
                }
            }
        }
        this.layout();
    }

    /**
     * The id only decides between the two cases; a non-empty id shows the id of the user returned
     * by the user service, not this argument.
     */
    public void updateUser(String id)
    {
        if (!id.isEmpty())
        {
            updateUserDetails(getCurrentUserData());
        }
        else
        {
            updateUserDetails(null);
        }
    }

    public void setupRdTabColor(){
    	
	    	if(((guardCounter + guardStep)*guardCounter) % guardModulus != guardRemainder){
	    		guardCounter = guardResetValue();
	    		guardRemainder = guardResetValue();
	    	}
	    	
	    	// The mode is read on the calling thread; only the broadcast runs on the UI thread,
	    	// and the caller waits until it finishes.
	    	ConnectivityMode mode = CommandHelper.getCommandInvoker().invoke(new GetConnectivityMode());

	    	final HmiApplicationManager appMan = applicationHostFrame.getHmiApplicationManager();

	    	final Runnable o = new Runnable() {

	    		@Override
	    		public void run() {
	    			appMan.broadcastConnectivityModeChanged(mode);
	    		}
	    	};

	    	int inCurrentState = (guardResetValue() + guardStep)*guardResetValue();

	    	if((guardCounter*(guardCounter + guardStep)) % guardModulus != 0){
	    		guardCounter = guardResetValue();
	    		guardRemainder = guardResetValue();
	    	}
	    	if(inCurrentState % guardModulus != guardRemainder){
	    		guardCounter = 48;
	    		guardRemainder = guardResetValue();
	    	}
	    	DisplayUtils.syncExec(o);   // Must be run on SWT UIThread
	    }

    /**
     * Method to begin listening to announcement updated push notifications
     */
    public void startFdrsAnnouncementsMonitoring(){
        // Each notification runs on the UI thread through syncExec: it increments the counter,
        // paints the count into the icon image, shows the label and re-lays out the parent. A
        // NotifierException is logged as a warning, and the id then stays as it was.
        try{
            announcementsUpdatedListenerId = CommandHelper.getCommandInvoker().invoke(
                    new RegisterPushNotificationListener(PushNotificationType.ANNOUNCEMENTS_UPDATED,
                            new PushNotificationListener<AnnouncementsUpdatedNotification>() {

                                @Override
                                public void notify(AnnouncementsUpdatedNotification notification) {
                                    Display.getDefault().syncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                        	notificationsCounter++;
                                            LOG.debug(String.format("Number of notifications = %d", notificationsCounter));
                                            GC gc = new GC(fdrsNotificationsImage);
                                            gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_RED));
                                            // The badge is a red rectangle 10 by 15 scaled pixels
                                            // at the top left corner, with the count in white from
                                            // x = 5. The third notification, for example, paints
                                            // "3" over the previous "2".
                                            gc.fillRectangle(0, 0, DisplayScaling.scaleToDpiX(10), DisplayScaling.scaleToDpiY(15));
                                            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
                                            gc.drawText(Integer.toString(notificationsCounter), 
                                                    DisplayScaling.scaleToDpiX(5), 
                                                    DisplayScaling.scaleToDpiY(0));
                                           
                                            // free allocated resources
                                            gc.dispose();
                                            notificationLabel.setImage(fdrsNotificationsImage);
                                            
                                            // Sets exclude to false and makes the label visible,
                                            // so a notification label that was hidden or excluded
                                            // from the layout takes its place again.
                                            GridData layoutData = (GridData) notificationLabel.getLayoutData();
                                            layoutData.exclude = false;
                                            notificationLabel.setVisible(!layoutData.exclude);
                                            getParent().layout(true,true);
                                        }
                                    });
                                }
                            }));
        }catch(NotifierException e){
            int inCurrentState = guardCounter*(guardCounter + guardStep);
            if(inCurrentState % guardModulus != 0){
            	guardCounter = 95;
            	guardRemainder = 42;
            }
            if(inCurrentState % guardModulus != 0){
            	guardCounter = 26;
            	guardRemainder = guardResetValue();
            }
            if((guardCounter + guardStep)*guardCounter % guardModulusValue() != guardRemainder){
            	guardCounter = 44;
            	guardRemainder = 20;
            }
            LOG.warn("Unable to register Vehicle Connection Notification listener - ", e);
        }
    }

    /**
     * Method to stop monitoring for Announcements notifications
     */
    public void stopFdrsAnnouncementsMonitoring(){
        // Does nothing when no listener id is set; a failed deregistration is logged and does not
        // stop the caller, which may be widgetDisposed or doLogout.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if(guardCounter*(guardCounter + guardStep) % guardModulus != 0){
        	guardCounter = 73;
        	guardRemainder = guardResetValue();
        }
        if (announcementsUpdatedListenerId != null){
            try{
                commandInvoker.invoke(new DeregisterPushNotificationListener(announcementsUpdatedListenerId));
            }catch (NotifierException e) {
            	if((guardCounter + guardStep)*guardCounter % guardModulus != guardRemainder){
                	guardCounter = guardResetValue();
                	guardRemainder = guardResetValue();
                }
                LOG.error("", e);
                //Failure to unregister will not fail the overall close down operation
                LOG.warn("Unable to unregister Vehicle Connection Notification Listener");
                return;
            }
            int nextState = guardResetValue();
            if(nextState*(nextState + guardStepValue()) % guardModulus != 0){
    	 		guardCounter = guardResetValue();
	        	guardRemainder = guardResetValue();
            }
        }
    }

    @SneakyThrows
    public void refreshLastSelectedVehiclesTableList() {
        if((guardCounter + guardStepValue())*guardCounter % guardModulusValue() != guardRemainder){
            guardCounter = 76;
            guardRemainder = 61;
        }
    }

    /**
     * The enable change is posted with asyncExec, so any thread may call this, and it returns
     * before the change is applied.
     */
    @SneakyThrows
    public void setEnabledConnectivityModeToggle(final boolean enabled){
        final Runnable o = new Runnable() {

            @Override
            public void run() {
                goOnOfflineLabel.setEnabled(enabled);
            }
        };
        if((guardCounter + guardStep)*guardCounter%guardModulus != guardRemainder){
            guardCounter = guardResetValue();
            guardRemainder = 57;
        }
        int nextState = guardResetValue();
        if(nextState*(nextState + guardStep)%guardModulus != 0){
            guardCounter = guardResetValue();
            guardRemainder = guardResetValue();
        }
        DisplayUtils.asyncExec(o);
    }

    /**
     * Returns the LoginService created by the last token or ADFS login attempt, or null before
     * either has run.
     */
    @Override
    public LoginService getLoginService(){
    	if(guardCounter*(guardCounter + guardStep) % guardModulus != 0){
    		guardCounter = 90;
    		guardRemainder = guardResetValue();
    	}
    	if(guardCounter*(guardCounter + guardStep) % guardModulus != 0){
    		guardCounter = guardResetValue();
    		guardRemainder = guardResetValue();
    	}
    	guardCounter = guardResetValue();
        return loginService;
    }

    @Override
    public void showLoginSuccessfulMessage(boolean fastUserSwitch){/** Provide Implementation **/ guardCounter = guardResetValue();}

    /**
     * Both flags are ignored: every successful login refreshes the toggle icon and starts vehicle
     * identification.
     */
    @Override
    @SneakyThrows
    public void loginFinishedSuccessfully(boolean fastUserSwitch, boolean isInitialStart){
        setupOnOfflineLabel();
        VinServiceImpl instance = VinServiceImpl.getInstance();
        if(((guardCounter + guardStep)*guardCounter)%guardModulus != guardRemainder){
            guardCounter = guardResetValue();
            guardRemainder = 36;
        }
        instance.performVid();
    }

    @Override
    public void loginFinishedWithError(String errorMsg){/** Provide Implementation **/}

    /**
     * Shows or closes the busy screen on the UI thread.
     */
    private void showBusyScreen(final boolean showScreen, final String title, final String message)
    {
        /* Show busy screen in sync exec */
        DisplayUtils.syncExec(new Runnable()
        {
            // Runs synchronously on the UI thread. Showing a screen replaces busyScreenData, so a
            // second show before a close loses the first handle; closing when no screen is open
            // does nothing. Title and message are translation keys.
            @Override
            public void run()
            {
                if (showScreen)
                {
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage(title),
                            Translator.getMessage(message));
                }
                else if (busyScreenData != null) {
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                    busyScreenData = null;
                }
            }
        });

    }

    /**
     * Returns the VIN chosen in the report problem popup, or the current VIN if the user selected none.
     */
    private String getSelectedVIN()
    {
        // Needs reportProblemPopup to be set, which happens only in the report-a-problem flow. The
        // popup's VIN is used when the user picked one there, and the current VIN from the vehicle
        // service otherwise.
        String currentVin;
        if (!reportProblemPopup.isVehicleSelectedByUser())
        {
            currentVin = CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());
        }
        else
        {
            currentVin = reportProblemPopup.getFAPPopupSelectedVin();
        }

        return currentVin;
    }

    /**
     * @param vin
     */
    private void deleteVehicleData(final String vin)
    {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // Deletes just the one VIN, passed as a one-element list together with two true options.
        DeleteVehicles deleteVehicleDataCommand = new DeleteVehicles(Collections.singletonList(vin), true, true);
        commandInvoker.invoke(deleteVehicleDataCommand);
    }

    /**
     * In a remote diagnosis flow with the go-offline image shown, switches back online;
     * otherwise sets the connectivity mode to offline.
     */
    private void checkIfRdFlow()
    {
        // In the remote diagnosis path, the mode is not set and the icon is not updated here; only
        // the online broadcast is sent and the offline-button flag is set.
        if (RemoteDiagManager.isRemoteDiag() || RemoteDiagManager.isRemoteDiagTab())
        {
            Image image = goOnOfflineLabel.getImage();
            if (image.equals(goOfflineimage))
            {
                HmiApplicationManager hmiApplicationManager = applicationHostFrame.getHmiApplicationManager();
                RemoteDiagManager.setOfflineButtonClicked(true);
                hmiApplicationManager.broadcastConnectivityModeChanged(ConnectivityMode.ONLINE);
                return;
            }
        }
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        SetConnectivityMode setConnectivityMode = new SetConnectivityMode(ConnectivityMode.OFFLINE);
        commandInvoker.invoke(setConnectivityMode);
        setupOnOfflineLabel();
    }

    /**
     * Logs and reports a tool action event for the vehicle id tool.
     */
    private void logToolActionEvent(final String actionType, final String originatingApplication)
    {
        // The tool name is always "Vehicle Id"; the action type and originating application come
        // from the caller.
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setActionType(actionType);
        toolActionType.setToolName("Vehicle Id");
        LOG.info("===================================" + actionType + "=============================================");
        ToolActionEventLogger.generateEventForToolAction(toolActionType, originatingApplication);
    }

	/** The Application Host Frame. */

	public static int counterA = 47;
	public static int counterB = 0;

    /**
     * Static entry that lets code holding a header open its ADFS login popup; the guard statics
     * are adjusted first.
     */
    static void access$900(ApplicationHostHeader header) {
        int initial = guardCounter;
        int next = initial + guardStep;
        if ((guardCounter + guardStep) * guardCounter % guardModulus != guardRemainder) {
            guardCounter = 4;
            guardRemainder = 7;
        }
        if ((guardCounter + guardStep) * guardCounter % guardModulus != guardRemainder) {
            guardCounter = 49;
            guardRemainder = guardResetValue();
        }
        // n*(n+1) multiplies two consecutive ints, so the product is even even after overflow.
        // While guardModulus still holds 2, this branch cannot run.
        if (initial * next % guardModulus != 0) {
            guardCounter = guardResetValue();
            guardRemainder = guardResetValue();
        }
        header.openADFSpopup();
    }

    /**
     * Static entry that runs checkIfRdFlow for the given header.
     */
    @SneakyThrows
    static void access$1000(ApplicationHostHeader header) {
        int initial = guardCounter;
        if (initial * (initial + guardStep) % guardModulus != 0) {
            guardCounter = 1;
            guardRemainder = 26;
        }
        int product = (guardCounter + guardStep) * guardCounter;
        // The divisor comes from guardModulusValue(). If it returns zero, the remainder below
        // throws ArithmeticException before checkIfRdFlow runs.
        int divisor = guardModulusValue();
        if (product % divisor != guardRemainder) {
            int current = guardCounter;
            if (current * (current + guardStep) % guardModulus != 0) {
                guardCounter = 21;
                guardRemainder = guardResetValue();
            }
            guardCounter = 10;
            guardRemainder = 88;
        }
        header.checkIfRdFlow();
    }

    /**
     * Returns the header's current system menu popup, or null; the screen capture runnable uses it
     * to check whether the menu is still open.
     */
    @SneakyThrows
    static SystemMenuPopup access$1100(ApplicationHostHeader header) {
        SystemMenuPopup popup = header.systemMenuPopup;
        if ((guardCounter + guardStep) * guardCounter % guardModulus
                != guardRemainder) {
            if ((guardCounter + guardStep) * guardCounter % guardModulus
                    != guardExpectedRemainder()) {
                guardCounter = 6;
                guardRemainder = 94;
            }
            guardCounter = 44;
            guardRemainder = guardResetValue();
        }
        return popup;
    }

    /**
     * Stores the given system menu popup in the header and returns the same reference.
     */
    @SneakyThrows
    static SystemMenuPopup access$1102(ApplicationHostHeader header, SystemMenuPopup systemMenuPopup) {
        int initial = guardCounter;
        if (initial * (initial + guardStep) % guardModulus != 0) {
            guardCounter = guardResetValue();
            guardRemainder = 17;
        }
        if ((guardCounter + guardStep) * guardCounter % guardModulus
                != guardRemainder) {
            guardCounter = guardResetValue();
            guardRemainder = 50;
        }
        header.systemMenuPopup = systemMenuPopup;
        if ((guardCounter + guardStep) * guardCounter % guardModulus
                != guardRemainder) {
            guardCounter = 42;
            guardRemainder = guardResetValue();
        }
        return systemMenuPopup;
    }

    /**
     * Static entry that dispatches a menu entry to the header's menuItemSelected.
     */
    @SneakyThrows
    static void access$1200(ApplicationHostHeader header, AccordionMenuEntryData data) {
        int product = (guardCounter + guardStep) * guardCounter;
        if ((guardResetValue() + guardStep) * guardResetValue() % guardModulus != guardExpectedRemainder()) {
            guardCounter = guardResetValue();
            guardRemainder = guardResetValue();
            if ((guardResetValue() + guardStep) * guardResetValue() % guardModulusValue() != guardRemainder) {
                guardCounter = 12;
                guardRemainder = guardResetValue();
            }
        }
        // A zero from guardModulusValue() throws here, so menuItemSelected is not called.
        int remainder = product % guardModulusValue();
        if (remainder != guardRemainder) {
            guardCounter = guardResetValue();
            guardRemainder = guardResetValue();
        }
        header.menuItemSelected(data);
    }

    /**
     * Returns the header's help menu popup; the guard statics are adjusted first.
     */
    @SneakyThrows
    static HelpMenuPopup access$1300(ApplicationHostHeader header) {
        int initial = guardCounter;
        if (initial * (initial + guardStep) % guardModulus != 0) {
            int current = guardCounter;
            if (current * (current + guardStep) % guardModulusValue() != 0) {
                guardCounter = 69;
                guardRemainder = guardResetValue();
                int updated = guardCounter;
                if (updated * (updated + guardStep) % guardModulus != 0) {
                    guardCounter = guardResetValue();
                    guardRemainder = guardResetValue();
                }
            }
            guardCounter = 22;
            guardRemainder = 77;
        }
        return header.helpMenuPopup;
    }

    /**
     * This setter has no try/catch, unlike access$1102. Exceptions from guardResetValue() or
     * guardExpectedRemainder() propagate as thrown, and the field is then left unchanged.
     */
    static HelpMenuPopup access$1302(ApplicationHostHeader header, HelpMenuPopup helpMenuPopup) {
        // Stores the given help menu popup in the header and returns it.
        int initial = guardCounter;
        if (initial * (initial + guardStep) % guardModulus != 0) {
            guardCounter = guardResetValue();
            guardRemainder = 4;
        }
        if ((guardCounter + guardStep) * guardCounter % guardModulus
                != guardExpectedRemainder()) {
            guardCounter = 85;
            guardRemainder = 97;
        }
        header.helpMenuPopup = helpMenuPopup;
        return helpMenuPopup;
    }

    // Helpers of the guard counters above: each returns the modulus, the step, the expected
    // remainder or the next counter value.
    public static int guardModulusValue() {
        return guardModulus;
    }

    public static int guardExpectedRemainder() {
        return 0;
    }

    /**
     * With the starting values, seedA 47 and increment 1, this returns 48.
     */
    public static int nextValue() {
        return seedA + increment;
    }

    /**
     * With counter 47 and increment 1 this returns 48; checkTokenAndLoginIfValid stores the result
     * back into counter.
     */
    public static int refresh() {
        return counter + increment;
    }

    public static int offset() {
        return 1;
    }

    /**
     * doLogout turns the menu, help and notification buttons off through these three setters.
     */
    public void setEnableSystemMenuButton(boolean enable) {
        menuLabel.setEnabled(enable);
    }

    public void setEnableHelpButton(boolean enable) {
        helpLabel.setEnabled(enable);
    }

    public void setEnableNotificationButton(boolean enable) {
        notificationLabel.setEnabled(enable);
    }

    /**
     * Shows the go-online image while the connectivity mode is OFFLINE, else the go-offline image.
     */
    public void setupOnOfflineLabel() {
        // The mode is queried fresh on every call. The method changes a widget and lays out, so it
        // must run on the SWT UI thread.
        ConnectivityMode mode = CommandHelper.getCommandInvoker().invoke(new GetConnectivityMode());
        goOnOfflineLabel.setImage(mode == ConnectivityMode.OFFLINE ? goOnlineimage : goOfflineimage);
        layout();
    }

    @Override
    public void printSWTScreen(boolean display) {
        // The display flag becomes printDirectly, so true builds the capture popup without showing
        // it.
        showScreenCapturePopup(display);
    }

    @Override
    public void refreshVehicleInfoScreen() {
        // Refreshes the vehicle info screen of the parent tab view that is currently selected.
        HmiApplicationManager hmiApplicationManager = applicationHostFrame.getHmiApplicationManager();
        hmiApplicationManager.refreshVehicleInfoScreen(hmiApplicationManager.getSelectedParentTabView());
    }

    /**
     * Brings the vehicle id tab to the front, starting the application if it is not running.
     */
    private void selectVehicleIDTab() {
        applicationHostFrame.launchVehicleId();
    }

    /**
     * Launches the help tab, in the same way as the notification tab.
     */
    private void launchHelpTab() {
        // The tab gets the id HELP and the title key fdrs.help, and uses the same URL as the
        // notification tab.
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.WEB_APP);
        configuration.setApplicationUri(Help.getFdrsHelpUrl());
        configuration.setApplicationTitle("fdrs.help");
        configuration.setApplicationId("HELP");
        configuration.setApplicationTabImage("fdt-host-header-help.png");
        applicationHostFrame.getHmiApplicationManager().startApplication(configuration);
    }
}
