/*
 * Runs the main SWT window of the host and drives start-up, login and shutdown. The intended order
 * is to construct the frame, call create() and then call runModalLoop(). create() builds the
 * shell, theme, tray icon and splash screen. When the splash screen closes,
 * startApplicationManagerView() builds the manager view, wires its header, footer and status bar
 * into the HmiApplicationManager, starts the configured applications and shows the login screen. A
 * successful login enables the header, starts the built-in applications and runs an asynchronous
 * update check. The check's result is kept in clientUpdate, and the shell-close listener launches
 * a ready update once the host is really closing. Through the command invoker the frame also
 * receives ScreenOperation calls, which open screens loaded by class name or close the host.
 */
package com.melbevan.fdt.hmi.host;

import lombok.SneakyThrows;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.PopupProxy;
import com.melbevan.fdt.hmi.core.Sound;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostFooter;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerEvent;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.application.HmiApplicationTarget;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.commands.VcmiiUpdateOperation;
import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.screens.HmiScreen;
import com.melbevan.fdt.hmi.core.screens.HmiScreenArgument;
import com.melbevan.fdt.hmi.core.screens.swt.AbstractSwtScreen;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.core.vcmii.update.VcmiiUpdater;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.measurementtoolbox.MeasurementToolboxHmiApplication;
import com.melbevan.fdt.hmi.host.moduletoolbox.RunToolRunner;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxHmiApplication;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.host.popups.SelectVciFloatingPopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.host.popups.UnhandledExceptionPopup;
import com.melbevan.fdt.hmi.host.web.LoginScreenBinder;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.system.ClientUpdate;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.GetClientUpdate;
import com.melbevan.otx.services.user.config.UnitTypesSettings;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ApplicationHostFrame class is the main frame for the HMI Application Host
 */
public class ApplicationHostFrame implements ScreenOperation, ThemeEngineListener, SplashScreenListener,
        HmiApplicationManagerListener, LoginScreenListener {
    private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostFrame.class);
    /**
     * These hold the same strings that create() passes as literals when it fetches the tracked
     * launch operation from OperationManager.
     */
    private static final String LAUNCH_APP_OP_ID = "LAUNCH_APP";
    private static final String LAUNCH_APP_MODULE_ID = "FDRS";
    private static final String VALIDATION_CLIENT_APP = "FDT_VALIDATION_CLIENT_APP";
    /**
     * Theme file values that showLoginScreen(boolean) compares with the CurrentTheme value read
     * from the Windows registry.
     */
    private static final String CLASSIC_THEME = "Themes\\classic.theme";
    private static final String HC1_THEME = "Themes\\hc1.theme";
    private static final String HC2_THEME = "Themes\\hc2.theme";
    private static final String HCBLACK_THEME = "Themes\\hcblack.theme";
    private static final String HCWHITE_THEME = "Themes\\hcwhite.theme";
    private static final String CURRENT_THEME = "CurrentTheme";
    private static final String THEME_LOCATION = "HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes";
    /**
     * Package prefix that getScreen() joins to a screen name to form the class name it loads.
     */
    private static final String SWT_SCREEN_PACKAGE = "com.melbevan.fdt.hmi.host.screens";

    /**
     * Sizes in unscaled pixels; each one goes through DisplayScaling before use. The default size
     * is replaced by positionAndResizeAppFrame() whenever the display reports at least one
     * monitor.
     */
    private static final int MIN_APP_FRAME_WIDTH = 1024;
    private static final int MIN_APP_FRAME_HEIGHT = 600;
    private static final int DEFAULT_APP_FRAME_WIDTH = 1024;
    private static final int DEFAULT_APP_FRAME_HEIGHT = 640;

    private Display display;
    private Shell appFrameShell;
    private Point appFrameSize;
    private HmiApplicationManager hmiApplicationManager;
    /**
     * Stays null until startApplicationManagerView() runs after the splash screen closes.
     * showLoginScreen(boolean) dereferences it, so login cannot be shown before that point.
     */
    private ApplicationManagerView applicationManagerView;
    /**
     * Null when the no-argument, command-line or list-only constructors are used. It is handed
     * as-is to the HmiApplicationManager in create().
     */
    private ClassLoader applicationClassLoader = null;
    /**
     * Started as a batch by startApplicationManagerView(). The command-line constructor adds at
     * most one entry to it.
     */
    private ArrayList<HmiApplicationConfiguration> startupApplicationConfigurations;
    private ThemeEngine themeEngine = null;
    private Composite rootComposite = null;
    /**
     * Set only by the shell-close listener, once closing has been accepted. applicationRemoved()
     * reads it so it does not restart Vehicle ID during shutdown. executeClientUpdate() reads it
     * so an update launches only on a real close.
     */
    private boolean applicationHostFrameClosing = false;
    /**
     * Written from the update callback with the latest result, whatever its status. It is read by
     * executeClientUpdate() when the shell closes.
     */
    private ClientUpdate clientUpdate;

    private RunToolRunner runToolRunner = new RunToolRunner();
    private Tray tray;
    private TrayItem trayItem;

    /**
     * No task is submitted to it inside this class; close() and widgetDisposed() shut it down.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);

    private static final String FLAG_NO_CLICK = "NO_CLICK";
    private static final String FLAG_DOUBLE_CLICK = "DOUBLE_CLICKED";

    /**
     * Receives the result of the asynchronous GetClientUpdate command sent by launchUpdateCheck().
     * It may run off the UI thread, so every popup is posted through DisplayUtils.syncExec. The
     * callback thread then waits until the user dismisses the popup.
     */
    private final RequestOriginator<ClientUpdate> updateCheckCallback = new RequestOriginator<ClientUpdate>() {
        @Override
        public void onCommandExecutionSuccess(ClientUpdate output){
            // Stored before the status is checked, so the close listener sees even NONE-like or
            // unhandled statuses and acts only on READY.
            clientUpdate = output;
            LOG.info("Update status: {}", output.getStatus());
            if(output.getStatus() == ClientUpdate.Status.AVAILABLE){
                DisplayUtils.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        String[] infoMessages = new String[]{"update.download.confirm.message", "update.download.info.message"};
                        SimplePopup popup = new SimplePopup("update.download.title", infoMessages,"fdt.no","fdt.yes",false);
                        popup.doModal();
                        // A selection of 64 starts a second check with the random-delay flag true.
                        // Its result returns to this same callback: for example, status READY then
                        // shows the download-success popup. Any other selection leaves the offer
                        // unanswered until the next check.
                        if(popup.getUserSelection() == 64){
                            launchUpdateCheck(true);
                        }

                    }
                });

            }

            else if(output.getStatus() == ClientUpdate.Status.READY){
                DisplayUtils.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        String[] infoMessages = new String[]{"update.download.success.message"};
                        SimplePopup popup = new SimplePopup("download.success.title", infoMessages,"fdt.ok");
                        popup.doModal();
                    }
                });
            }

        }

        @Override
        public void onCommandExecutionError(Exception exception){
            // Failures are only logged. clientUpdate keeps its previous value, so an earlier READY
            // result can still be launched on close.
            LOG.error("Client update failed", exception);
        }
    };

    /**
     * Constructor for ApplicationHostFrame.
     */

    public ApplicationHostFrame() {
        // Each constructor chains to the two-argument one, so the global popup dispatcher is
        // always installed.
        this(null, new ArrayList<HmiApplicationConfiguration>());
    }

    public ApplicationHostFrame(ClassLoader classLoader) {
        this(classLoader, new ArrayList<HmiApplicationConfiguration>());
    }

    public ApplicationHostFrame(ArrayList<HmiApplicationConfiguration> startupApplicationConfigurations) {
        this(null, startupApplicationConfigurations);
    }

    @SuppressFBWarnings(value="SIC_INNER_SHOULD_BE_STATIC_ANON", justification="unnecessary complex boilerplate")
    public ApplicationHostFrame(ClassLoader classLoader,
            ArrayList<HmiApplicationConfiguration> startupApplicationConfigurations) {
        applicationClassLoader = classLoader;
        this.startupApplicationConfigurations = startupApplicationConfigurations;

        // Replaces the process-wide dispatcher used by PopupProxy. An unhandled exception reported
        // from any thread is marshalled onto the UI thread with syncExec, which blocks the
        // reporting thread until the popup is dismissed. All busy screens are closed first, then
        // the exception popup is shown modally.
        PopupProxy.getInstance().setPopupDispatcher(new PopupProxy.PopupDispatcher() {

            @Override
            public void reportUnhandledException(final Exception e) {
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        BusyScreenManager.getInstance().closeAllBusyScreens();
                        new UnhandledExceptionPopup(e).doModal();
                    }
                });
            }
        });
    }

    /**
     * Starts from an empty start-up list and adds one configuration only when the command line
     * names an application. Web apps are described by URI and all other types by entry class name.
     */
    public ApplicationHostFrame(CommandLine commandLine) {
        this(null, new ArrayList<HmiApplicationConfiguration>());

        // Was an application specified on the command line?
        if (commandLine.isApplicationSpecified()) {
            HmiApplicationConfiguration hmiApplicationConfiguration = new HmiApplicationConfiguration();

            // Fill in the application configuration object with info from
            // command line
            hmiApplicationConfiguration.setApplicationType(commandLine.getApplicationType());
            hmiApplicationConfiguration.setApplicationTitle(commandLine.getApplicationTitle());

            // For HMI applications, we need the class name. For web apps we
            // need the URI.
            if (commandLine.getApplicationType() == HmiApplicationConfiguration.ApplicationType.WEB_APP) {
                hmiApplicationConfiguration.setApplicationUri(commandLine.getApplicationUri());
            }
            else {
                hmiApplicationConfiguration.setApplicationEntryClass(commandLine.getApplicationEntryClass());
            }

            // Add the newly created configuration object to the list
            // of applications to launch at startup
            startupApplicationConfigurations.add(hmiApplicationConfiguration);
        }
    }

    public HmiApplicationManager getHmiApplicationManager() {
        return hmiApplicationManager;
    }

    /**
     * runModalLoop() blocks until the frame shell is disposed, so main returns only after
     * shutdown.
     */
    public static void main(String[] args) {
        LOG.info("ApplicationHostFrame - Started");

        // Parse the command line
        final CommandLine commandLine = new CommandLine(args);

        // Create the host frame
        final ApplicationHostFrame applicationHostFrame = new ApplicationHostFrame(commandLine);

        applicationHostFrame.create();

        applicationHostFrame.runModalLoop();
    }

    /**
     * Create the application frame.
     */
    @SneakyThrows
    public void create()
    {
        // Must run on the thread that will own the SWT display. Display.getDefault() creates the
        // display on the calling thread if none exists, and every later widget call must come from
        // that thread.
        GridData gridData;

        display = Display.getDefault();

        // Tray
        tray = display.getSystemTray();

        // Set the app frame size
        appFrameSize = new Point( DisplayScaling.scaleToDpiX( DEFAULT_APP_FRAME_WIDTH ), DisplayScaling.scaleToDpiY( DEFAULT_APP_FRAME_HEIGHT ) );

        appFrameShell = new Shell( display );

        appFrameShell.setBackgroundMode( SWT.INHERIT_FORCE );

        // enforce minimum frame size
        appFrameShell.setMinimumSize( DisplayScaling.scaleToDpiX( MIN_APP_FRAME_WIDTH ), DisplayScaling.scaleToDpiY( MIN_APP_FRAME_HEIGHT ) );

        // get theme engine instance
        themeEngine = ThemeEngine.getInstance( display, appFrameShell );
        themeEngine.addThemeEngineListener( this );

        // set the title
        setAppFrameTitle();

        Image icon;
        // The resource stream is closed by try-with-resources once the image is built. Any
        // IOException escapes create() unchecked through @SneakyThrows.
        try ( InputStream iconStream = ImageResource.getResourceAsStream( "fdrs-taskbar-icon.png" ) )
        {
            icon = new Image( display, iconStream );
        }

        appFrameShell.setImage( icon );

        // The 7/8-of-monitor bounds become the restored size behind the maximized state set next.
        positionAndResizeAppFrame();

        appFrameShell.setMaximized( true );

        // Create Hmi Application Manager
        hmiApplicationManager = new HmiApplicationManager( applicationClassLoader );
        hmiApplicationManager.addApplicationManagerListener( this );

        // With no layout on the shell, rootComposite's bounds are set by hand in
        // continueFdrsLaunch() and shellResized().
        appFrameShell.setLayout( null );

        // Create the root composite
        rootComposite = new Composite( appFrameShell, SWT.NONE );
        rootComposite.setBackground( themeEngine.getColor( ThemeColor.HOST_BACKGROUND ) );
        rootComposite.setForeground( themeEngine.getColor( ThemeColor.HOST_FOREGROUND ) );

        // Installs a static PopupManager on BasePopup; the shell-close listener later consults it
        // for active popups.
        BasePopup.setPopupManager( new PopupManager( appFrameShell, rootComposite, hmiApplicationManager ) );

        GridLayout gridLayout = new GridLayout();

        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        rootComposite.setLayout( gridLayout );

        // Create the splash screen
        SplashScreen splashScreen = new SplashScreen( rootComposite, hmiApplicationManager );

        // The frame receives onSplashScreenShown, onSplashScreenDoWork and onSplashScreenClosed,
        // and the last of these continues start-up.
        splashScreen.addSplashScreenListener( this );

        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;

        splashScreen.setLayoutData( gridData );

        // Handle disposal of the frame shell
        appFrameShell.addDisposeListener( new DisposeListener()
        {
            @Override
            public void widgetDisposed( DisposeEvent event )
            {
                ApplicationHostFrame.this.widgetDisposed();
            }
        } );

        // Handle resizing of the frame shell
        appFrameShell.addControlListener( new ControlAdapter()
        {
            @Override
            public void controlResized( ControlEvent event )
            {
                shellResized();
            }
        } );

        // getSystemTray() returns null on platforms without a tray; trayItem then stays null and
        // the tooltip refresh is skipped.
        if ( tray != null )
        {
            createTrayItem( icon );
        }

        appFrameShell.open();

        // The configuration value decides whether the freshly opened shell starts minimized.
        SoftwareVersionCheck softwareVersionCheck = new SoftwareVersionCheck();

        if ( !appFrameShell.isDisposed() )
        {
            appFrameShell.setMinimized( softwareVersionCheck.getAutoMinimizeAndAutoStartValfromConfigFile() );
            continueFdrsLaunch( splashScreen );
        }
        // The tracked launch operation is marked succeeded if one exists, even when the shell was
        // already disposed and launch did not continue.
        Operation op = OperationManager.retrieveTrackedOperation( "FDRS", "LAUNCH_APP" );
        if ( op != null )
        {
            op.succeed();
        }
    }

    @SneakyThrows
    private void continueFdrsLaunch( SplashScreen splashScreen )
    {
        // rootComposite is sized to the client area here, because the null shell layout never
        // sizes it.
        appFrameShell.setActive();

        Rectangle shellBounds = appFrameShell.getClientArea();

        rootComposite.setBounds( shellBounds );

        // start the splash screen progress
        splashScreen.start();

        // The binder is optional. When the service lookup returns null, the frame is simply not
        // handed to it.
        LoginScreenBinder loginScreenBinder = ServiceHelper.getService( LoginScreenBinder.class );

        if ( loginScreenBinder != null )
        {
            loginScreenBinder.setApplicationHostFrame( this );
        }
    }

    // Create the tray item
    private void createTrayItem( Image icon )
    {
        // The tray item gets both click behaviours and the shell icon. Its tooltip is filled later
        // by updateTrayItemToolTip().
        trayItem = new TrayItem( tray, SWT.NONE );

        // Create the right click menu items
        createRightClickMenusInTrayItem();
        // Add the left click events
        createLeftClickMenusInTrayItem();

        trayItem.setImage( icon );
    }

    /**
     * A single click (selection) shows this Exit/Open menu after a 500 ms delay, and a double
     * click cancels it. Trace of a double click: widgetSelected schedules the check,
     * widgetDefaultSelected restores the shell and sets the flag to DOUBLE_CLICKED. At 500 ms the
     * task sees that flag, skips the menu and resets the flag to NO_CLICK.
     */
    private void createRightClickMenusInTrayItem() {

        Menu rightClickMenu = new Menu(appFrameShell, SWT.POP_UP);

        MenuItem menuItemExit = new MenuItem(rightClickMenu, SWT.PUSH);
        menuItemExit.setText(Translator.getMessage("fdt.exit"));
        menuItemExit.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The menu is hidden before close() starts the shell-close sequence, which may
                // still veto the close.
                rightClickMenu.setVisible(false);
                ApplicationHostFrame.this.close();
            }
        });

        MenuItem menuItemOpen = new MenuItem(rightClickMenu, SWT.PUSH);
        menuItemOpen.setText(Translator.getMessage("fdt.open"));
        menuItemOpen.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Clears the minimized state before open() so the shell is shown restored.
                appFrameShell.setMinimized(false);
                appFrameShell.open();
            }
        });

        trayItem.addSelectionListener(new SelectionListener() {
            // Shared by the delayed task and widgetDefaultSelected. Both touch it on the UI
            // thread, since the task switches there with syncExec.
            private String flag = "NO_CLICK";

            public void widgetSelected(SelectionEvent e) {
                // Wait briefly so a double click can suppress the menu of the single click
                ScheduledExecutorService clickTimer = Executors.newSingleThreadScheduledExecutor();
                clickTimer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (flag.equals("NO_CLICK")) {
                                    rightClickMenu.setVisible(true);
                                }
                                flag = "NO_CLICK";
                            }
                        });
                    }
                }, 500, TimeUnit.MILLISECONDS);
                // The pending task still runs after shutdown, then the thread ends.
                clickTimer.shutdown();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                appFrameShell.setMinimized(false);
                appFrameShell.open();
                flag = "DOUBLE_CLICKED";
            }
        });

    }

    /**
     * On SWT.MenuDetect the tray item shows a menu with one entry. That entry opens the VCI
     * selection popup as an application-modal dialog.
     */
    private void createLeftClickMenusInTrayItem() {

        Menu leftClickMenu = new Menu(appFrameShell, SWT.POP_UP);

        MenuItem menuItemSelectModule = new MenuItem(leftClickMenu, SWT.PUSH);
        menuItemSelectModule.setText(Translator.getMessage("settings.devicelist"));
        menuItemSelectModule.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                SelectVciFloatingPopup popup = new SelectVciFloatingPopup(
                        display,
                        SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
                popup.doModal();
            }
        });

        trayItem.addListener(SWT.MenuDetect, new Listener() {
            @Override
            public void handleEvent(Event event) {
                leftClickMenu.setVisible(true);
            }
        });

    }

    /**
     * Static; it builds its own UserSettingsService. It does nothing when no last-used unit
     * settings exist. A non-empty global value wins, and the text "null" counts as empty. Example:
     * last used A with global "null" parses A. The parsed settings are applied only when their
     * selected system of units differs from the current one, and a null from either side aborts.
     */
    public static void selectLastUsedUnitTypesSettings() {
        UserSettingsService userSettingsService = new UserSettingsService();
        String lastUsedUnitTypesSettings = userSettingsService.getLastUsedUnitTypesSettings();
        if (lastUsedUnitTypesSettings.isEmpty()) {
            return;
        }

        String globalUnitTypesSettings = userSettingsService.getGlobalChangedUnitTypesSettings();
        if (globalUnitTypesSettings.equals("null") || globalUnitTypesSettings.isEmpty()) {
            globalUnitTypesSettings = lastUsedUnitTypesSettings;
        }
        UnitTypesSettings settings = userSettingsService.parseUnitTypesSettings(globalUnitTypesSettings);
        UnitTypesSettings curUnitTypesSettings = userSettingsService.getUnitTypesSettings();

        if ((settings == null) || (curUnitTypesSettings == null)) {
            return;
        }

        if (org.apache.commons.lang.StringUtils.equals(curUnitTypesSettings.getSelectedSystemOfUnits(),
                settings.getSelectedSystemOfUnits())) {
            return;
        }
        userSettingsService.setUnitTypesSettings(settings);
    }

    /**
     * Applies the last-used language only when it is non-empty and differs from what
     * getLanguageSet returns for "en_US".
     */
    public static void selectLastUsedLanguage() {
        UserSettingsService userSettingsService = new UserSettingsService();
        String lastUsedLanguage = userSettingsService.getLastUsedLanguage();
        if ((!lastUsedLanguage.isEmpty())
                && (!userSettingsService.getLanguageSet("en_US").equals(lastUsedLanguage))) {
            userSettingsService.setLanguageSet(lastUsedLanguage);
        }
    }

    @Override
    public void onSplashScreenShown(SplashScreenEvent event) {
        LOG.info("Splash screen shown...");
    }

	@Override
	public void onSplashScreenDoWork(SplashScreenEvent event)
	{
		// Runs as the splash screen's background work. After the receiver registration,
		// ScreenOperation commands sent through the invoker reach openScreen() and
		// closeHostFrame() on this frame.
		LOG.debug("Splash screen doing background work : Started.");

		final CommandInvoker invoker = CommandHelper.getCommandInvoker();

		// register to receive screen operations
		invoker.registerReceiver(ScreenOperation.class, ApplicationHostFrame.this);

		// Start web server
		try
		{
			// A web server failure is logged and swallowed, so start-up continues without it.
			FDTWebServerFactory.getWebServer().start();
		}
		catch (Exception e)
		{
			LOG.error("Failed to start webserver", e);
		}

		// register to receive VCMII update operation
		final VcmiiUpdater vcmiiUpdater = new VcmiiUpdater();
		invoker.registerReceiver(VcmiiUpdateOperation.class, vcmiiUpdater);

		LOG.debug("Splash screen doing background work : Finished.");
	}

	@Override
	public void onSplashScreenClosed(SplashScreenEvent event)
	{
		// The view is built in a task posted with DisplayUtils.asyncExec, so it runs later on the
		// UI thread rather than inside the splash close callback.
		LOG.debug("Splash screen closed.");

		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				ApplicationHostFrame.this.startApplicationManagerView();
			}
		};

		DisplayUtils.asyncExec(r);
	}

	/**
	 * The order matters. Header, footer and status bar are registered with the manager before
	 * applications start and before showLoginScreen(). showLoginScreen(boolean) reads the header
	 * from the manager, clearVehicleInformation() reads the footer and updateTrayItemToolTip()
	 * reads the status bar.
	 */
	private void startApplicationManagerView()
	{
		// Create ApplicationManagerView
		this.applicationManagerView = new ApplicationManagerView(this.rootComposite, hmiApplicationManager);

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace   = true;
		gridData.horizontalAlignment       = SWT.FILL;
		gridData.verticalAlignment         = SWT.FILL;

		this.applicationManagerView.setLayoutData(gridData);

		// Obtain a reference to the ApplicationHostHeader child
		ApplicationHostHeader applicationHostHeader = this.applicationManagerView.getApplicationHostHeader();

		// Register this as its listener
		applicationHostHeader.setApplicationHostFrame(this);

		// Register this as the ApplicationHostStatusBar listener
		this.applicationManagerView.getStatusBar().setApplicationHostFrame(this);

		// Register this as a listener to the shell so that it can react to change of window state
		this.appFrameShell.addShellListener(new ApplicationShellListener());

		// Register the ApplicationManagerHeader with the HmiApplicationManager
		this.hmiApplicationManager.setHmiApplicationHostHeader(applicationHostHeader);

		// Register the ApplicationManagerFooter with the HmiApplicationManager
		this.hmiApplicationManager.setHmiApplicationHostFooter(this.applicationManagerView.getApplicationHostFooter());

		// Register the StatusBar with the HmiApplicationManager
		this.hmiApplicationManager.setHmiApplicationHostStatusBar(this.applicationManagerView.getStatusBar());

		// Perform layout to ensure that the new ApplicationManagerView is drawn correctly
		this.appFrameShell.layout(true, true);

		// Start up the applications
		this.hmiApplicationManager.startApplications(this.startupApplicationConfigurations);

		// Disable the header buttons
		applicationHostHeader.setEnableSystemMenuButton(false);
		applicationHostHeader.setEnableHelpButton(false);
		applicationHostHeader.setEnableNotificationButton(false);

		// Refresh the tray tooltip if a tray item exists
		if (this.trayItem != null)
		{
			this.updateTrayItemToolTip();
		}

		appFrameShell.setActive();
		this.showLoginScreen();
	}

	/**
	 * Shows the low battery message in the tab bar of the current application's tabbed view.
	 * @param message message to be displayed in the tab bar
	 */
	protected void showBatteryLowVoltage(final String message)
	{
		// Acts only when the application returned by parseHmiApp has a TabbedSwtApplicationView.
		// Other views and a null application are ignored.
		final HmiApplication application = this.hmiApplicationManager.parseHmiApp();
		if (application != null && application.getHmiApplicationView() != null)
		{
			final HmiApplicationView hmiApplicationView = application.getHmiApplicationView();
			if (hmiApplicationView instanceof TabbedSwtApplicationView)
			{
				final TabBar tabBar = ((TabbedSwtApplicationView) application.getHmiApplicationView()).getTabBar();
				final Display display = Display.getDefault();

				// The tab bar is checked again when the task runs, because it may be disposed
				// between posting and execution.
				final Runnable uiTask = new Runnable()
				{
					@Override
					public void run()
					{
						if (tabBar != null && !tabBar.isDisposed())
						{
							tabBar.setPostTabsText(message);
						}
					}
				};
				display.asyncExec(uiTask);
			}
		}
	}

	/**
	 * Callers check trayItem for null first, because this method dereferences it. The status bar
	 * must already be registered with the manager, as done in startApplicationManagerView().
	 */
	public void updateTrayItemToolTip()
	{
			DisplayUtils.asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					String currentVciName = hmiApplicationManager.getHmiApplicationHostStatusBar().getApplicationHostVciStatusBar().getVciDeviceStatus();
					String voltageValueString = hmiApplicationManager.getHmiApplicationHostStatusBar().getApplicationHostBatteryStatusBar().getBatteryVoltage();
					// Produces two lines, for example "VCI Status : <device status>" and "Battery
					// Voltage : <voltage>".
					StringBuilder builder = new StringBuilder();
					builder.append("VCI Status : ");
					builder.append(currentVciName);
					builder.append('\n');
					builder.append("Battery Voltage : ");
					builder.append(voltageValueString);

					String toolTipText = builder.toString();
					// The tooltip is set only when the text changed, and never on a disposed tray
					// item.
					if (!trayItem.isDisposed() && !toolTipText.equals(trayItem.getToolTipText()))
					{
						trayItem.setToolTipText(toolTipText);
					}
				}
			});
	}

	public static int guardCounter = 98;

	public static int guardStep = 1;

	public static int guardModulus = 2;

	public static int guardRemainder = 0;

	/**
	 * Drains a process output stream on its own thread, so readRegistry() can wait for the process
	 * while the output is read. Each byte is written to the StringWriter as one char until end of
	 * stream. An IOException is logged and the text read so far is kept. getResult() is only
	 * complete after join().
	 */
	static class StreamReader extends Thread
	{

		private final InputStream is;

		private final StringWriter sw;

		public StreamReader(InputStream is) {
			this.sw = new StringWriter();
			this.is = is;
		}

		@Override
		public void run() {
			try {
				int c;
				while ((c = is.read()) != -1) {
					sw.write(c);
				}
			} catch (IOException e) {
				LOG.error("Unable to read input stream", e);
			}
		}

		public String getResult() {
			return sw.toString();
		}
	}

	/**
	 *  {@inheritDoc}
	 */
	public void showLoginScreen() {
		if ((guardCounter + guardStep) * guardCounter % guardModulusValue() != guardRemainder) {
			guardCounter = nextGuardCounter();
			guardRemainder = nextGuardCounter();
			if ((guardCounter + guardStep) * guardCounter % guardModulusValue() != guardRemainder) {
				guardCounter = nextGuardCounter();
				guardRemainder = 68;
				int current = guardCounter;
				if (current * (current + guardStep) % guardModulus != 0) {
					guardCounter = 29;
					guardRemainder = nextGuardCounter();
				}
			}
		}
	
		boolean showCancel = false;

		// Without an argument the login screen is shown as not dismissable.
		showLoginScreen(showCancel);
	}

	/**
	 * Triggers login screen specifying whether it is accessible or not.
	 * @param isDismissable Flag passed on to the login screen view
	 */
	public void showLoginScreen(boolean isDismissable) {
		if ((guardCounter + guardStep) * guardCounter % guardModulusValue() != guardRemainder) {
			guardCounter = 66;
			guardRemainder = 34;
		}
		// Login starts with the vehicle shown in the footer cleared and the header locked down.
		// That relies on the footer and header registered in startApplicationManagerView().
		clearVehicleInformation();	
		ApplicationHostHeader header = (ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader();
		header.setEnableSystemMenuButton(false);
		header.setEnableHelpButton(false);
		header.setEnableNotificationButton(false);
		header.showUserControls(false);
		guardCounter = nextGuardCounter();
		guardCounter = nextGuardCounter();
		guardCounter = 91;
		// applicationManagerView is non-null only after startApplicationManagerView() has run.
		this.applicationManagerView.showLoginScreen(this, isDismissable);
		// Only when the os.name property is exactly "Windows 7". Each readRegistry call starts a
		// separate reg process, so up to five processes can run here. The popup appears when
		// CurrentTheme is any of the five listed theme files.
		if ("Windows 7".equals(System.getProperty("os.name"))) {
			// Warns when a high-contrast or classic Windows theme is active
			boolean highContrastTheme = "Themes\\hc1.theme".equals(readRegistry("HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes", "CurrentTheme"))
					|| "Themes\\hc2.theme".equals(readRegistry("HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes", "CurrentTheme"))
					|| "Themes\\hcblack.theme".equals(readRegistry("HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes", "CurrentTheme"));
			if (!highContrastTheme
					&& (nextGuardCounter() + guardStep) * nextGuardCounter() % guardModulus != guardExpectedRemainder()) {
				guardCounter = nextGuardCounter();
				guardRemainder = nextGuardCounter();
			}
			if (highContrastTheme
					|| "Themes\\hcwhite.theme".equals(readRegistry("HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes", "CurrentTheme"))
					|| "Themes\\classic.theme".equals(readRegistry("HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes", "CurrentTheme"))) {
				
					SimplePopup popup = new SimplePopup("login.warning.theme.title", new String[]{"login.warning.theme.message"}, "fdt.ok");
					popup.doModal();
			}
			
		}
	}

	/**
	 * Runs "reg query" for the given key and value name, and takes the last whitespace-separated
	 * token of its standard output as the value. Example: output ending "CurrentTheme    REG_SZ
	 * Themes\hc1.theme" returns "Themes\hc1.theme". Returns null when the process cannot start,
	 * when the wait is interrupted, or when the output splits into at most one token; empty output
	 * splits into a single empty token.
	 */
	private String readRegistry(String location, String key) {      
		Process proc;
		StreamReader reader;
		try {
			// Run reg query, then read output with StreamReader (internal class)
			proc = Runtime.getRuntime().exec("reg query \"" 
					+ location + "\" /v \"" 
					+ key + "\""); 

			reader = new StreamReader(proc.getInputStream());
		} catch (IOException ex) {
			LOG.error("Unable to parse registry string", ex);
			return null;
		}
		if ((guardCounter + guardStep) * guardCounter % guardModulusValue() != guardRemainder) {
			guardCounter = nextGuardCounter();
			guardRemainder = nextGuardCounter();
		}
		String[] parsed;
		try {
			reader.start();
			// waitFor() returns when the process exits, and join() then ensures the reader has
			// consumed all output before getResult() is read.
			proc.waitFor();
			reader.join();

			// Parse out the value
			parsed = reader.getResult().split("\\s+");
		} catch (InterruptedException ex) {
			LOG.error("Unable to parse registry string", ex);
			return null;
		}

		if (parsed.length <= 1) {
			return null;
		}
		int sum = guardCounter + guardStep;
		int current = guardCounter;
		if (current * (current + guardStep) % guardModulus != 0) {
			guardCounter = 17;
			guardRemainder = 94;
		}
		if (sum * guardCounter % guardModulus != guardRemainder) {
			guardCounter = 34;
			guardRemainder = 80;
		}
		return parsed[parsed.length-1];
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void onLoginDisposedByEtis(final LoginScreenEvent loginScreenEvent) {
		// Runs on the UI thread with syncExec, so the caller blocks until the window is brought
		// forward and the tool run has been started.
		Display display = Display.getDefault();
		if ((nextGuardCounter() + guardStep) * nextGuardCounter() % guardModulus != guardRemainder) {
			guardCounter = nextGuardCounter();
			guardRemainder = 89;
		}
		display.syncExec(new Runnable() {
		
			@Override
			public void run() {	

				// Minimizing first, when not already minimized, means the restore, maximize and
				// forceActive that follow always change the window state and bring it forward.
				if(!appFrameShell.getMinimized())
					appFrameShell.setMinimized(true);

				appFrameShell.setMinimized(false);
				appFrameShell.setMaximized(true);
				appFrameShell.forceActive();
				
				// Inject current instance of ApplicationManager into Toolbox singleton
	            ToolboxManagerSingleton.getInstance().provideHmiApplicationManager(hmiApplicationManager);
				// The toolbox singleton gets this frame's manager first, then runToolRunner starts
				// the tool whose id comes from the login event.
				runToolRunner.run(loginScreenEvent.getComplexToolId(), true);
			}
		});
		if ((guardCounter + guardStep) * guardCounter % guardModulus != guardRemainder) {
			guardCounter = 28;
			guardRemainder = nextGuardCounter();
		}
		int current = guardCounter;
		if (current * (current + guardStep) % guardModulus != 0) {
			guardCounter = nextGuardCounter();
			guardRemainder = 32;
		}
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void onLoginSuccessful(LoginScreenEvent event) {
		// Marks the system property App.Count as "True"; onLoginCancelled() sets it to "false".
		System.setProperty("App.Count", "True");

		if ((guardCounter + guardStepValue()) * guardCounter % guardModulus != guardRemainder) {
			int next = nextGuardCounter();
			if (next * (next + guardStep) % guardModulus != 0) {
				guardCounter = nextGuardCounter();
				guardRemainder = 61;
			}
			guardCounter = nextGuardCounter();
			guardRemainder = nextGuardCounter();
		}

		ApplicationHostHeader hmiApplicationHostHeader = (ApplicationHostHeader) hmiApplicationManager.getHmiApplicationHostHeader();
		hmiApplicationHostHeader.setEnableSystemMenuButton(true);
		hmiApplicationHostHeader.setEnableHelpButton(true);	
		hmiApplicationHostHeader.showUserControls(true);
		hmiApplicationHostHeader.setEnableNotificationButton(true);
		
		if ((guardCounter + guardStep) * guardCounter % guardModulus != guardRemainder) {
			guardCounter = nextGuardCounter();
			guardRemainder = nextGuardCounter();
		}
		hmiApplicationHostHeader.startFdrsAnnouncementsMonitoring();
		
		launchVehicleId();
		// Boolean.parseBoolean ignores case, so any casing of "true" in toolbox.startup starts the
		// toolbox; a missing property means false.
		boolean dumplus = Boolean.parseBoolean(System.getProperty("toolbox.startup", "false"));
		if (dumplus) launchToolboxApplication();
		launchMeasurementToolboxApplication();
		// The first check after login runs with the random-delay flag false. Only a user-accepted
		// AVAILABLE result re-runs it with true.
		launchUpdateCheck(false);
	}

	public static int stateValue = -14 + 112;
	public static int stateStep = 1;
	public static int stateModulus = 2;
	public static int stateGuard = 0;

	@Override
	public void onLoginCancelled(LoginScreenEvent event) {
		// Cancelling login records "false" in App.Count and goes through close(), so the
		// shell-close checks still apply.
		System.setProperty("App.Count", "false");
		stateValue = nextState();
		close();

	}

	/**
	 * Starts the built-in Vehicle ID application by its bootstrap id. applicationRemoved() calls
	 * this again when the validation client exits.
	 */
	public void launchVehicleId() {
		HmiApplicationManager hmiApplicationManager = getHmiApplicationManager();
		hmiApplicationManager.startBuiltinApplicationBootstrap("FDT_APPLICATION_VEHICLE_ID_MAIN_TABBED_APP");
	}

	/**
	 * The application cannot be closed by the user, does not take focus when started, and loads
	 * with ToolboxHmiApplication's own class loader rather than applicationClassLoader.
	 */
	private void launchToolboxApplication() {
		LOG.info("Launching the toolbox application...");
		HmiApplicationConfiguration hmiApplicationConfiguration = new HmiApplicationConfiguration();
		if (stateValue * (stateValue + stateStep) % stateModulus != 0) {
			stateValue = nextState();
			stateGuard = 38;
			if (stateValue * (stateValue + offset()) % stateModulus != 0) {
				stateValue = nextState();
				stateGuard = nextState();
			}
		}
		hmiApplicationConfiguration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
		hmiApplicationConfiguration.setApplicationTitle("toolbox.title");
		hmiApplicationConfiguration.setApplicationTabImage("fdt-host-tool-bar-toolbox.png");
		hmiApplicationConfiguration.setApplicationId("APPLICATION_HOST_TOOLBOX");
		stateValue = 4;
		hmiApplicationConfiguration.setApplicationEntryClass(ToolboxHmiApplication.class.getName());
		hmiApplicationConfiguration
		.setApplicationClassLoader(ToolboxHmiApplication.class.getClassLoader());
		hmiApplicationConfiguration.setCloseAppEnabled(false);
		hmiApplicationConfiguration.setSelectedOnStart(false);
		getHmiApplicationManager().startApplication(hmiApplicationConfiguration);
	}

	/**
	 * Configured like the toolbox: a non-closable SWT app with its own class loader, not selected
	 * on start.
	 */
	public void launchMeasurementToolboxApplication() {
		LOG.debug("Launching the measurement toolbox application...");
		HmiApplicationConfiguration hmiApplicationConfiguration = new HmiApplicationConfiguration();
		if (stateValue * (stateValue + offset()) % stateModulus != stateGuard) {
			stateValue = 85;
			stateGuard = 15;
		}
		hmiApplicationConfiguration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
		hmiApplicationConfiguration.setApplicationTitle("measurement.toolbox.title");
		hmiApplicationConfiguration.setApplicationTabImage("fdt-host-tool-bar-measurement.png");
		if (stateValue * (stateValue + stateStep) % stateModulus != 0) {
			stateValue = nextState();
			stateGuard = nextState();
		}
		hmiApplicationConfiguration.setApplicationId("APPLICATION_HOST_MEASUREMENT_TOOLBOX");
		hmiApplicationConfiguration.setApplicationEntryClass(MeasurementToolboxHmiApplication.class.getName());
		hmiApplicationConfiguration
		.setApplicationClassLoader(MeasurementToolboxHmiApplication.class.getClassLoader());
		hmiApplicationConfiguration.setCloseAppEnabled(false);
		hmiApplicationConfiguration.setSelectedOnStart(false);
		HmiApplicationManager hmiApplicationManager = getHmiApplicationManager();
		if (stateValue * (stateValue + stateStep) % stateModulus != stateGuard) {
			stateValue = 50;
			stateGuard = nextState();
		}
		hmiApplicationManager.startApplication(hmiApplicationConfiguration);
	}

	/**
	 * The bootstrap id matches the one applicationRemoved() watches. When this client is removed
	 * while the host is not closing, Vehicle ID is started again.
	 */
	public void launchValidationClient() {
		clearVehicleInformation();
		HmiApplicationManager hmiApplicationManager = getHmiApplicationManager();
		if (stateValue * (stateValue + stateStep) % stateModulus != 0) {
			stateValue = nextState();
			stateGuard = nextState();
		}
		hmiApplicationManager.startBuiltinApplicationBootstrap("FDT_VALIDATION_CLIENT_APP");
	}

	/**
	 * Runs from the shell's dispose listener. It unregisters from the theme engine so no theme
	 * event reaches disposed widgets, and it disposes the tray item, which does not belong to the
	 * shell.
	 */
	private void widgetDisposed() {
		int state = nextState();
		if (state * (state + stateStep) % stateModulus != 0) {
			stateValue = nextState();
			stateGuard = 82;
		}
		themeEngine.removeThemeEngineListener(this);
		if (trayItem != null) {
			trayItem.dispose();
		}
		// Only failures while stopping the web server or the executor are logged
		try {
			FDTWebServerFactory.getWebServer().stop();
			if (executorService != null) {
				executorService.shutdown();
			}
		} catch (Exception e) {
			int previousValue = stateValue;
			int previousStep = stateStep;
			if (stateValue * (stateValue + stateStep) % stateModulus != 0) {
				stateValue = 57;
				stateGuard = nextState();
			}
			if (previousValue * (previousValue + previousStep) % stateModulus != 0) {
				stateValue = 97;
				stateGuard = nextState();
			}
			LOG.error("Failed to dispose of widget", e);
		}
	}

    /**
     * rootComposite is created in create() before this listener is added, so only the shell is
     * null-checked.
     */
    private void shellResized() {
        if (appFrameShell != null) {
            Rectangle clientArea = appFrameShell.getClientArea();
            rootComposite.setBounds(clientArea);
        }
    }

    /**
     * Returns only after DisplayUtils.runModalLoop ends for the shell. It then releases the theme,
     * disposes the display and sets fdt.finished to "true".
     */
    public void runModalLoop() {
        DisplayUtils.runModalLoop(appFrameShell);

        ThemeFactory.releaseTheme();
        display.dispose();
        System.setProperty("fdt.finished", "true");
    }

    /**
     * Does nothing when the shell is missing or already disposed. shell.close() fires shellClosed
     * on ApplicationShellListener once that listener is registered, and the listener can still
     * veto the close.
     */
    public void close() {
        LOG.info("ApplicationHostFrame.close");
        if (appFrameShell != null && !appFrameShell.isDisposed()) {
            if (executorService != null) {
                executorService.shutdown();
            }
            appFrameShell.close();
        }
    }

    /**
     * Centres a window of 7/8 of the primary monitor on it. Example: a 1920 by 1080 monitor at 0,0
     * gives size 1680 by 945 at 120,67, using integer division. With no monitors the shell goes to
     * 0,0 with the DPI-scaled default size.
     */
    private void positionAndResizeAppFrame() {
        if (appFrameShell != null && display != null) {
            int x = 0;
            int y = 0;
            Monitor[] monitors = display.getMonitors();
            if (monitors != null && monitors.length > 0) {
                Rectangle monitorBounds = display.getPrimaryMonitor().getBounds();
                LOG.info("Primary Monitor : " + monitorBounds);

                appFrameSize.x = monitorBounds.width * 7 / 8;

                x = monitorBounds.x + monitorBounds.width / 16;
                appFrameSize.y = monitorBounds.height * 7 / 8;
                y = monitorBounds.y + monitorBounds.height / 16;
            }
            appFrameShell.setLocation(x, y);
            appFrameShell.setSize(appFrameSize);
        }
    }

    /**
     * A screen that cannot be loaded makes getScreen() return null, so the request is only logged.
     */
    @Override
    public void openScreen(String screenName, Set<HmiScreenArgument> screenArguments, ScreenOperationListener listener) {
        HmiScreen screen = getScreen(screenName, screenArguments, listener);
        LOG.info("Request to show common screen: " + screenName);
        if (screen != null) screen.open();
    }

    /**
     * Loads the class named by the screenName argument, from the screens package, with this
     * class's own loader and its no-argument constructor. Load and access failures are logged and
     * return null. A class that is not an AbstractSwtScreen raises a ClassCastException, which is
     * not caught here.
     */
    protected HmiScreen getScreen(String screenName, Set<HmiScreenArgument> screenArguments, ScreenOperationListener listener) {
        AbstractSwtScreen screen = null;
        String fqClassName = "com.melbevan.fdt.hmi.host.screens." + screenName;
        LOG.info("For screen " + screenName + " using [" + fqClassName + "]");
        try {
            screen = (AbstractSwtScreen) ApplicationHostFrame.class.getClassLoader().loadClass(fqClassName).newInstance();
            screen.setData(null, screenName, screenArguments, listener);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            LOG.warn("Could not open screen " + screenName, e);
        }
        return screen;
    }

    /**
     * Called through ThemeEngineListener. rootComposite is recoloured, shellResized() reapplies
     * its bounds and the shell is redrawn.
     */
    public void themeChanged(ThemeEngineEvent themeEngineEvent)
    {
        themeEngine.dumpTheme(true);
        // Change the background color of the various composites of the container components.
        rootComposite.setBackground(themeEngine.getColor(ThemeColor.HOST_BACKGROUND) );
        rootComposite.setForeground(themeEngine.getColor(ThemeColor.HOST_FOREGROUND) );

        shellResized();
        appFrameShell.redraw();
    }

    public int getPriority()
    {
        return 0;
    }

    public void applicationAdded(HmiApplicationManagerEvent hmiApplicationManagerEvent)
    {
    }

    /**
     * Two separate checks. When the validation client is removed outside shutdown, Vehicle ID
     * restarts. When the removed application was launched from ETIS, the login screen is shown
     * again and the shell is minimized.
     */
    public void applicationRemoved(HmiApplicationManagerEvent hmiApplicationManagerEvent)
    {
        HmiApplication hmiApplication = hmiApplicationManagerEvent.getApplication();
            if (hmiApplication.getConfiguration().getApplicationId().equals("FDT_VALIDATION_CLIENT_APP"))
            {
                if (!applicationHostFrameClosing)
                {
                    LOG.info("Validation Client has exited - restarting Vehicle ID...");
                    launchVehicleId();
                }
            }

            if (hmiApplicationManagerEvent.isAppLaunchedFromEtis())
            {
                showLoginScreen();
                appFrameShell.setMinimized(true);
                NetworkStatusMonitor.getSingleton().getNetworkStatus();
            }
    }

    public void applicationSwitched(HmiApplicationManagerEvent hmiApplicationManagerEvent)
    {
    }

    /**
     * A custom window name takes precedence. Without one, simulation mode gives a warning title
     * and any other case leaves the title empty.
     */
    public void setAppFrameTitle()
    {
        String title = "";
        String customWindowName = FdtConfiguration.getCustomWindowName();
        if (customWindowName != null)
        {
            title = customWindowName;
        }
        else
        {
            if (FdtConfiguration.isSimulationMode())
            {
                title = "*** SIMULATION MODE ***";
            }
        }
        appFrameShell.setText(title);
    }

    /**
     * Needs the footer registered with the manager in startApplicationManagerView(), because
     * getHmiApplicationHostFooter() is dereferenced directly.
     */
    public void clearVehicleInformation(){
        HmiApplicationHostFooter hmiApplicationHostFooter = hmiApplicationManager.getHmiApplicationHostFooter();
        hmiApplicationHostFooter.updateVehicle("","");
    }

    public static int state = 98;
	public static int step = 1;
	public static int modulus = 2;
	public static int counter = 0;

    @Override
	public void applicationMakeExclusive(final HmiApplicationManagerEvent e) {
		final int current = state;
		switch (current * (current + step) % modulus) {
		case 0:
			break;
		default:
			state = 45;
			counter = 47;
			break;
		}
	}

	@Override
	public void applicationRemoveExclusive() {
	}

	@Override
	public void applicationEnableSelection(final HmiApplicationManagerEvent e) {
		if ((state + step) * state % modulus != counter) {
			state = computeSeed();
			counter = computeSeed();
		}
	}

	@Override
	public void applicationDisableSelection(final HmiApplicationManagerEvent e) {
	}

    /**
     * Returns quietly when the FDRS_UPDATE_ENABLED property does not parse as true, or when there
     * is no command invoker. The result arrives later in updateCheckCallback. A
     * CommandInvokerException is logged and no callback follows.
     */
    public void launchUpdateCheck(final boolean updateCheckDelayRandom) {

        if (Boolean
                .parseBoolean(SystemProperties.getProperty(SystemPropertyType.FDRS_UPDATE_ENABLED)) == false) {
            return;
        }

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if ((state + step) * state % divisor() != counter) {
            state = 94;
            counter = 8;
        }

        if (commandInvoker == null) {
            return;
        }
        try {
            commandInvoker.invokeAsync(new GetClientUpdate(updateCheckDelayRandom),
                    updateCheckCallback);
        } catch (final CommandInvokerException e) {
            LOG.error("Client update failed", e);
            return;
        }

        state = computeSeed();
        final int seed = computeSeed();
        state = seed;
    }

	@Override
	public void closeHostFrame() {
		if ((state + (offset())) * (state) % (divisor()) != counter) {
			state = 33;
			counter = 92;
		}
		if ((state + step) * state % modulus != counter) {
			state = computeSeed();
			counter = computeSeed();
		}
		close();
	}

	public static int phase = 98;
	public static int divisor = 2;
	public static int marker = 0;

    public static int expected = 0;

    /**
     * Registered in startApplicationManagerView(), and handles close requests for the frame shell.
     * Setting event.doit to false keeps the shell open, while leaving it true lets the close
     * proceed. The empty handlers ignore the other shell states.
     */
    private class ApplicationShellListener implements ShellListener {

        @Override
        public void shellActivated(final ShellEvent event) {
        }

        @Override
        public void shellClosed(final ShellEvent event) {
            // An active popup blocks closing: the listener beeps, flashes and logs the popups,
            // then vetoes the close.
            final PopupManager popupManager = BasePopup.getPopupManager();
            if (popupManager.isPopupActive()) {
                Sound.beep();
                LOG.warn("A popup is active, close all popups before attempting to close this application.");
                popupManager.flashActivePopup();
                popupManager.dumpActivePopups();
                event.doit = false;
            } else {

                if (hmiApplicationManager != null) {
                    final List activeApplications = new ArrayList<>();
                    // Closing goes ahead, and all applications are closed, only when
                    // HostUtils.checkAppCanClose returns false and leaves activeApplications
                    // empty. In any other case the close is vetoed.
                    if (!HostUtils.checkAppCanClose(hmiApplicationManager, activeApplications) && activeApplications.isEmpty()) {
                        applicationHostFrameClosing = true;
                        hmiApplicationManager.closeApplications(null, HmiApplicationTarget.ALL);
                    } else {
                        event.doit = false;
                    }
                } else {
                    // With no manager there are no applications to check, so the host is simply
                    // marked as closing.
                    applicationHostFrameClosing = true;
                }
            }

            // launch the ready client update, if any
            executeClientUpdate();
        }

        @Override
        public void shellDeactivated(final ShellEvent event) {
        }

        @Override
        public void shellDeiconified(final ShellEvent event) {
        }

        @Override
        public void shellIconified(final ShellEvent event) {
        }

        /**
         * Copies the ready update from the URI stored in clientUpdate to fdrs_update.exe in the
         * temp directory, replacing any earlier copy. It then starts that file through PowerShell
         * Start-Process with the RunAs verb, which requests elevated rights. A copy or start
         * failure is logged and the close continues.
         */
        private void executeClientUpdate() {
            if (applicationHostFrameClosing && clientUpdate != null) {
                if (clientUpdate.getStatus() == ClientUpdate.Status.READY) {
                    try {
                        File updater = new File(System.getProperty("java.io.tmpdir"), "fdrs_update.exe");
                        Files.copy(Paths.get(clientUpdate.getUri()), updater.toPath(), StandardCopyOption.REPLACE_EXISTING);

                        Runtime.getRuntime().exec(String.format("powershell.exe Start-Process '%s' -verb RunAs", updater));

                    } catch (IOException ioException) {
                        LOG.error("Failed to start update", ioException);
                    }
                }
            }
        }
    }

    // Helpers of the guard counters above: each returns the modulus, the step, the expected
    // remainder or the next counter value.
    public static int guardModulusValue() {
        return guardModulus;
    }

    public static int guardExpectedRemainder() {
        return 0;
    }

    public static int guardStepValue() {
        return guardStep;
    }

    public static int nextGuardCounter() {
        return guardCounter + guardStep;
    }

    public static int nextState() {
        return stateValue + stateStep;
    }

    public static int offset() {
        return 1;
    }

    public static int computeSeed() {
        return state + step;
    }

    public static int divisor() {
        return modulus;
    }
}
