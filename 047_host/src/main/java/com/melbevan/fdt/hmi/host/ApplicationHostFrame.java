package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.PopupProxy;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.moduletoolbox.RunToolRunner;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.host.popups.UnhandledExceptionPopup;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.system.ClientUpdate;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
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
    private static final String LAUNCH_APP_OP_ID = "LAUNCH_APP";
    private static final String LAUNCH_APP_MODULE_ID = "FDRS";
    private static final String VALIDATION_CLIENT_APP = "FDT_VALIDATION_CLIENT_APP";
    private static final String CLASSIC_THEME = "Themes\\classic.theme";
    private static final String HC1_THEME = "Themes\\hc1.theme";
    private static final String HC2_THEME = "Themes\\hc2.theme";
    private static final String HCBLACK_THEME = "Themes\\hcblack.theme";
    private static final String HCWHITE_THEME = "Themes\\hcwhite.theme";
    private static final String CURRENT_THEME = "CurrentTheme";
    private static final String THEME_LOCATION = "HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes";
    private static final String SWT_SCREEN_PACKAGE = "com.melbevan.fdt.hmi.host.screens";

    /**
     * The default width equals the minimum, while the default height is 40 above the minimum.
     */
    private static final int MIN_APP_FRAME_WIDTH = 1024;
    private static final int MIN_APP_FRAME_HEIGHT = 600;
    private static final int DEFAULT_APP_FRAME_WIDTH = 1024;
    private static final int DEFAULT_APP_FRAME_HEIGHT = 640;

    private Display display;
    private Shell appFrameShell;
    private Point appFrameSize;
    private HmiApplicationManager hmiApplicationManager;
    private ApplicationManagerView applicationManagerView;
    private ClassLoader applicationClassLoader = null;
    private ArrayList<HmiApplicationConfiguration> startupApplicationConfigurations;
    private ThemeEngine themeEngine = null;
    private Composite rootComposite = null;
    private boolean applicationHostFrameClosing = false;
    private ClientUpdate clientUpdate;

    private RunToolRunner runToolRunner = new RunToolRunner();
    private Tray tray;
    private TrayItem trayItem;

    /**
     * A single-thread scheduler is created for every instance, at construction time.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);

    private static final String FLAG_NO_CLICK = "NO_CLICK";
    private static final String FLAG_DOUBLE_CLICK = "DOUBLE_CLICKED";

    /**
     * Update-check result handler. The result is stored before the status is checked, so statuses
     * other than AVAILABLE and READY are still kept in clientUpdate and only logged.
     */
    private final RequestOriginator<ClientUpdate> updateCheckCallback = new RequestOriginator<ClientUpdate>() {
        @Override
        public void onCommandExecutionSuccess(ClientUpdate output){
            clientUpdate = output;
            LOG.info("Update status: {}", output.getStatus());
            if(output.getStatus() == ClientUpdate.Status.AVAILABLE){
                // Popups are opened through syncExec, so the thread delivering the result waits
                // until the user closes the popup.
                DisplayUtils.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        String[] infoMessages = new String[]{"update.download.confirm.message", "update.download.info.message"};
                        SimplePopup popup = new SimplePopup("update.download.title", infoMessages,"fdt.no","fdt.yes",false);
                        popup.doModal();
                        // Only a selection equal to 64 calls launchUpdateCheck(true). Any other
                        // selection leaves the update alone.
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
            LOG.error("Client update failed", exception);
        }
    };

    /**
     * Constructor for ApplicationHostFrame.
     */

    public ApplicationHostFrame() {
        // Every constructor ends in the two-argument one, so the popup dispatcher is always
        // installed.
        this(null, new ArrayList<HmiApplicationConfiguration>());
    }

    public ApplicationHostFrame(ClassLoader classLoader) {
        this(classLoader, new ArrayList<HmiApplicationConfiguration>());
    }

    /**
     * The caller's list is kept as-is, not copied, so later changes the caller makes to it are
     * seen here.
     */
    public ApplicationHostFrame(ArrayList<HmiApplicationConfiguration> startupApplicationConfigurations) {
        this(null, startupApplicationConfigurations);
    }

    @SuppressFBWarnings(value="SIC_INNER_SHOULD_BE_STATIC_ANON", justification="unnecessary complex boilerplate")
    public ApplicationHostFrame(ClassLoader classLoader,
            ArrayList<HmiApplicationConfiguration> startupApplicationConfigurations) {
        applicationClassLoader = classLoader;
        this.startupApplicationConfigurations = startupApplicationConfigurations;

        // PopupProxy is a singleton, so each new frame replaces the dispatcher set by any earlier
        // one.
        PopupProxy.getInstance().setPopupDispatcher(new PopupProxy.PopupDispatcher() {

            @Override
            public void reportUnhandledException(final Exception e) {
                // Exceptions reported from any thread block that thread until the popup is
                // dismissed. Open busy screens are closed before the popup appears.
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

    public ApplicationHostFrame(CommandLine commandLine) {
        // This starts with a new, empty, mutable list. No parameter shadows
        // startupApplicationConfigurations here, so the add below puts the entry into the field.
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

    /**
     * No constructor assigns this field, so it returns null until it is set elsewhere.
     */
    public HmiApplicationManager getHmiApplicationManager() {
        return hmiApplicationManager;
    }

    public static void main(String[] args) {
        LOG.info("ApplicationHostFrame - Started");

        // Parse the command line
        final CommandLine commandLine = new CommandLine(args);

        // Create the host frame
        final ApplicationHostFrame applicationHostFrame = new ApplicationHostFrame(commandLine);

        // The frame is created before the modal loop starts.
        applicationHostFrame.create();

        applicationHostFrame.runModalLoop();
    }
}
