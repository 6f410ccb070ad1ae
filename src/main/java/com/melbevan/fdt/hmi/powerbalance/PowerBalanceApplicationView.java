/*
 * Builds the tabbed SWT view for the power balance tool as a single shared instance. It registers
 * hook-up executors for an introduction tab and two popups, then creates a live display tab and a
 * playback tab when asked. The static display methods can be called from any thread: they queue
 * work on the SWT display thread with asyncExec, and the instance methods there build tabs and
 * screens from the screen arguments. Every screen shown is kept in the inherited screens list so
 * it can later be closed with a CloseScreen command. The static focusPlayBack flag is set when the
 * playback tab is selected and read by showLiveDisplayPage, which then switches back to playback.
 */
package com.melbevan.fdt.hmi.powerbalance;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.host.popups.PBInfoDialogPopup;
import com.melbevan.fdt.hmi.powerbalance.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.powerbalance.livedisplay.LiveDisplayScreenListener;
import com.melbevan.fdt.hmi.powerbalance.playback.PbPlaybackScreenImpl;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.common.RecordingApplicationView;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.ui.command.CloseScreen;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.file.ToolType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Power Balance application view.
 * 
 * This class owns the application view (i.e. has its own tabs in the tab bar) and will switch between them.
 *
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class PowerBalanceApplicationView extends RecordingApplicationView {


    /** Logger. */
    static final Logger LOG = LoggerFactory.getLogger(PowerBalanceApplicationView.class);

    /**
     * Set by createSingleton and cleared only by removeSingleton. The queued runnables read it
     * when they run, not when they are queued, so a view removed in between is skipped.
     */
    private static PowerBalanceApplicationView instance = null;

    /**
     * Compared with Screen.getName() in closeSceen to find the live display screen when it is
     * closed.
     */
    private static final String POWER_BALANCE_LIVE_DISPLAY = "PowerBalanceLiveDisplay";

    /**
     * Stays null until showPlaybackPage runs. While it is null, tabSelected and
     * addRecordingToGroup skip all playback handling.
     */
    private PbPlaybackScreenImpl playbackScreen;

    /**
     * Registered with the HookupHmiManager in the constructor and removed again in widgetDisposed.
     */
    private DefaultSwtTabbedHookupExecutor introductionHookupHmiExecutor;

    /**
     * Registered with the HookupHmiManager in the constructor and removed again in widgetDisposed.
     */
    private DefaultSwtPopUpHookupExecutor powerBalancePopupHookupHmiExecutor;

    /**
     * Set only by closeAllScreens and never reset. From then on, tab selection and queued
     * recording additions leave the playback screen alone.
     */
    private boolean powerBalanceViewIsClosing = false;

    /**
     * Reused by later showLiveDisplayPage calls while it is not disposed; a new one is built only
     * when it is null or disposed.
     */
    private LiveDisplayScreen liveDisplayScreen;

    /**
     * Static, so it is shared by every instance. It is set true by suppressFilemanagerPopup(false)
     * or the setter and is only read through isPlaybackClosed.
     */
    private static boolean playbackClosed = false;

    /** Whether the playback tab should get the focus. */
    private static boolean focusPlayBack = false;

    /**
     * One-shot flag. showLiveDisplayPage applies it to the command bar's start button and then
     * resets it to false, so setStartButtonVisible(true) must be called before each display that
     * should show the button.
     */
    private boolean startButtonVisible = false;

    /**
     * This is a singleton class so the constructor is private.
     * 
     * Use the static method createSingleton to get a reference to the singleton.
     * 
     * @param parent The parent composite used to create this composite.
     */
    private PowerBalanceApplicationView(Composite parent) {
        super(parent);
        // Registering the view on its own tab bar makes tabSelected receive every tab change.
        tabBar.addTabSelectionListener(this);

        // The same ToolType.PB is used when showPlaybackPage lists recordings.
        toolType = ToolType.PB;
        // Dispose is forwarded to the private widgetDisposed, which unregisters the three
        // executors created below, so none stays in the manager after the view is gone.
        addDisposeListener(new DisposeListener() {
            
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                PowerBalanceApplicationView.this.widgetDisposed(e);
            }
        });

        // The width is read from the widget properties; if the property is absent, 120 is used.
        final int tabMaxWidth = PropertyManager.getIntProperty("TabbedSwtApplicationView.tabMaxWidth", 120);
        getTabOptions().setTabItemMaxWidth(tabMaxWidth);

        // Set tab layout to pack, or tabs will be stretched and hidden for smaller names
        RowLayout rowlayout = (RowLayout)tabBar.getLayout();
        rowlayout.pack = true;

        // Create executor for HOOK_UP_HMI command for popup.
        powerBalancePopupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("PowerBalancePopup", Translator.getMessage("powerbalance.title"));
        // Registered under the id "PowerBalancePopup", with a translated title, as a popup
        // executor.
        HookupHmiManager.getInstance().addHookupHmiExecutor(powerBalancePopupHookupHmiExecutor);

        // Create executor for HOOK_UP_HMI command for first tab.
        introductionHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, "PowerBalanceIntroduction", Translator
                        .getMessage("powerbalance.introduction"));
        // This executor gets this view, so content hooked up under "PowerBalanceIntroduction"
        // opens as a tab here. tabSelected checks the same id to close the live display.
        HookupHmiManager.getInstance().addHookupHmiExecutor(introductionHookupHmiExecutor);
        // Create executor for HOOK_UP_HMI command for KeyState Popup.
        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("SelfTestPopUp", Translator.getMessage("keystateManager.popup"));
        // Fills the inherited popupHookupHmiExecutor field under the id "SelfTestPopUp".
        // widgetDisposed also removes it.
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);
    }

    /**
     * Gets the singleton, creating it if needed.
     * 
     * @param parent The parent composite used to create this composite.
     * 
     * @return The singleton instance.
     */
    public static synchronized PowerBalanceApplicationView createSingleton(Composite parent) {
        // Because the method is synchronized, concurrent first callers still get one instance.
        // Once it exists, the parent passed by later callers is ignored.
        if (instance == null) {
            LOG.info("Creating Power Balance application view singleton...");
            instance = new PowerBalanceApplicationView(parent);
        }
        return instance;

    }

    /**
     * Gets the singleton, if it doesn't exist yet, it is not created and null is returned. To create a singleton, use the createSingleton
     * method.
     * 
     * @return The singleton instance.
     */
    public static synchronized PowerBalanceApplicationView getSingleton() {
        return instance;
    }

    /**
     * Call when no longer in use, it allows a new one to be created in the future.
     */
    public static synchronized void removeSingleton() {
        if (instance != null) {
            // Only drops the reference. The widget is not disposed here, so its executors stay
            // registered until it is disposed.
            instance = null;
        }
    }

    private void widgetDisposed(final org.eclipse.swt.events.DisposeEvent e) {
        // All three executors added in the constructor are removed, in the same manager they were
        // added to.
        HookupHmiManager.getInstance().removeHookupHmiExecutor(introductionHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(powerBalancePopupHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
    }

    /**
     * @param screen graph screen
     * @param arguments the power balance screen configuration and data json contents
     * @return true if the page was scheduled for display.
     */
    public static synchronized boolean displayLiveDisplayPage(final Screen screen, final Argument[] arguments) {
        // Returns true as soon as the runnable is queued, before it runs. Unlike
        // displayPlaybackPage, an instance is not needed at call time; the runnable just does
        // nothing if none exists when it runs.
        boolean ret = false;
        Display display = Display.getDefault();
        if (display != null) {
            display.asyncExec(new Runnable() {
                public void run() {
                    if (instance != null) {
                        ToolApplicationBatonListener applicationBatonListener =
                                        ToolApplicationBatonListener.getInstance("G1823199");
                        // The baton listener got with this key has its lock-free status set to
                        // false before the page is built.
                        applicationBatonListener.setLockFreeStatus(false);
                        instance.showLiveDisplayPage(screen, arguments);
                    }

                }
            });
            ret = true;
        }
        return ret;
    }

    /**
     * @param screen graph screen
     * @param arguments the power balance screen configuration and data json contents
     * @return true if the view exists.
     */
    public static synchronized boolean displayPlaybackPage(final Screen screen, final Argument[] arguments) {
        // Returns true whenever the singleton exists at call time, even if no display was found
        // and nothing was queued. The view is read again inside the runnable because it may have
        // been removed in the meantime.
        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    public void run() {
                        PowerBalanceApplicationView view = PowerBalanceApplicationView.instance;
                        if (view != null) {
                            view.showPlaybackPage(screen, arguments);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    public static synchronized boolean displayInformationScreen() {
        // Same pattern as displayPlaybackPage, but it queues the information popup instead of a
        // page.
        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    public void run() {
                        PowerBalanceApplicationView view = PowerBalanceApplicationView.instance;
                        if (view != null) {
                            view.showInformationScreen();
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Display info screen for power balance
     */
    public void showInformationScreen() {
        LOG.info("Showing Powerbalance information screen.");
        // Writes an author-log entry through the application's bundle before the popup opens.
        AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(), "Power Balance : Showing information screen.");
        final PBInfoDialogPopup popup = new PBInfoDialogPopup();
        popup.doModal();
    }

    /**
     * Display the live display screen
     * 
     * @param screen the tts screen
     * @param arguments the power balance screen configuration and data json contents
     * @return always true.
     */
    public boolean showLiveDisplayPage(final Screen screen, final Argument[] arguments) {
        LOG.info("Showing live display screen.");

        // The screen is added again on every call, even when the tab already exists. closeSceen
        // and closeScreens later send CloseScreen for each entry.
        screens.add(screen);

        // Create Tab Item
        if (liveDisplayTabView == null || liveDisplayTabView.isDisposed()) {
            // The tab is created only if it is missing or disposed, so repeated calls reuse one
            // tab. The layout below is applied again on every call.
            liveDisplayTabView = addTabView("POWER_BALANCE_DISPLAY_TAB", Translator.getMessage("powerbalance.livedisplay"), null);
        }
        // One column with zero margins and spacing, so the screen fills the whole tab.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        liveDisplayTabView.setLayout(gridLayout);

        /* Set grid data */
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        liveDisplayTabView.setLayoutData(gd);

        // Get page data
        GuardedValue<PBScreenConfiguration> pbScreenConfigurationVariable =
                        (GuardedValue<PBScreenConfiguration>)getArgument("PB_SCREEN_CONFIGURATION", arguments).getValue();
        GuardedValue<PBDataBuffer> dataBufferVariable =
                        (GuardedValue<PBDataBuffer>)getArgument("PB_DATA_BUFFER", arguments).getValue();

        // A new screen receives the guarded values plus the tab items of the live and playback
        // tabs. An existing screen only receives the current buffer and the configuration's add
        // index.
        final boolean newLiveDisplayScreen = liveDisplayScreen == null || liveDisplayScreen.isDisposed();
        if (newLiveDisplayScreen) {
            liveDisplayScreen = new LiveDisplayScreen(getHmiApplication(), liveDisplayTabView, pbScreenConfigurationVariable, dataBufferVariable,
                findLiveDisplayTab(liveDisplayTabView), findLiveDisplayTab(playbackTabView));
        }
        else {
            liveDisplayScreen.setDataBuffer(dataBufferVariable.getValue());
            liveDisplayScreen.setAddIdx(pbScreenConfigurationVariable.getValue().getAddIdx());
        }
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        liveDisplayScreen.setLayoutData(gd);
        liveDisplayTabView.layout(true);

        // The listener is built on every call but attached only to a newly created screen, so each
        // screen has exactly one listener.
        final LiveDisplayScreenListener liveDisplayListener = new LiveDisplayScreenListener() {
            @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
            @Override
            public void clearData(HmiToolsEvent e) {
                liveDisplayScreen.clearValues();
            }

            @Override
            public void goBack(HmiToolsEvent e) {
            }

            @Override
            public void recordingStopped(HmiToolsEvent e, RecordingMetaVehicleFile recordingData) {
                // When a recording stops, the playback tab status is refreshed from all available
                // recordings. The new recording is then queued for the playback screen.
                updatePlaybackTabStatus(getAllAvailableRecordingMetaVehicleFiles());
                addRecordingToGroup(recordingData);
            }
        };

        if (newLiveDisplayScreen) {
            liveDisplayScreen.addLiveDisplayListener(liveDisplayListener);
        }
        // start is called on every display, whether the screen is new or reused.
        liveDisplayScreen.start();
        liveDisplayScreen.getCommandBar().setVisibleForStartButton(isStartButtonVisible());
        // Resetting here makes the start-button visibility apply to this display only.
        startButtonVisible = false;

        // If the playback tab had the focus when it was last selected, the playback tab is
        // selected again after the live display starts. The flag is cleared either way.
        if (isPlaybackPresent() && isFocusPlayBack()) {
            LOG.info("gotoPlayBackScreen from HMI");
            gotoPlayBackScreen();
        }
        setFocusPlayBack(false);
        return true;
    }

    public boolean isStartButtonVisible() {
        return startButtonVisible;
    }

    public void setStartButtonVisible(boolean startButtonVisible) {
        this.startButtonVisible = startButtonVisible;
    }

    /**
     * Display the playback screen
     * 
     * @param screen the tts screen
     * @param arguments the power balance screen configuration and data json contents
     * @return always true.
     */
    public boolean showPlaybackPage(final Screen screen, final Argument[] arguments) {
        LOG.info("Showing playback screen.");

        // The playback screen is recorded so that closeScreens can close it.
        screens.add(screen);

        // Create Tab item
        TabOptions options = getTabOptions();
        // The provider is set only around this addTabView call and cleared at the end, so later
        // tabs get the default item. getPlayBackTabItem finds this tab by looking for a
        // PlaybackTabItem.
        options.setTabItemViewProvider(new PlayBackTabProvider());
        // Unlike the live display, a new tab and a new screen are created on every call.
        playbackTabView = addTabView("PB_PLAYBACK_TAB", Translator.getMessage("datalogger.playback"), null, false);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        playbackTabView.setLayout(gridLayout);
        playbackTabView.setLayoutData(newGridData());

        // Create content
        playbackScreen = new PbPlaybackScreenImpl(playbackTabView, PlaybackFileManagerEvent.isArchiveRecording(), false);
        playbackScreen.create();
        playbackScreen.setLayoutData(newGridData());
        playbackTabView.layout(true);

        // Update the number of recordings in the "Playback" tab
        Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles = null;
        boolean deletedRecordingsExist = false;

        // In archive mode, recordings come from the file manager event's archive set. The
        // deleted-recordings check is skipped, so deletedRecordingsExist stays false.
        if (PlaybackFileManagerEvent.isArchiveRecording()) {
            
            allAvailableRecordingMetaVehicleFiles = PlaybackFileManagerEvent.getRecordingDataSetArch();            
        }
        else {
            // Otherwise recordings are listed for PB. The checks then run in this order: deleted
            // recordings with the "prec_" prefix, deleted archives with the "arc_" prefix, then
            // archive recordings for the current VIN. The first one that finds anything sets the
            // flag.
            allAvailableRecordingMetaVehicleFiles = RecordingUtils.getAvailableRecordingData(ToolType.PB, false);
           
            deletedRecordingsExist = RecordingUtils.checkDeletedRecordingsExist("prec_");
            if (!deletedRecordingsExist) {
                deletedRecordingsExist = RecordingUtils.checkDeletedArchiveExist("arc_");
                LOG.info("Any deleted archives found?" + deletedRecordingsExist);
            }
            if (!deletedRecordingsExist) {
                VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
                String deleteVin = vehicleData.getVehicle().getVin().getVin();
                Map<File, ArchiveRecordingInfo> allAvailableRecordingArchFile = null;
                // The archive lookup is skipped when the FAKE_CONNECTION property parses as true
                // or the VIN is null. A StringIndexOutOfBoundsException from the lookup counts as
                // no result.
                if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                    if (deleteVin != null) {
                        try {
                            allAvailableRecordingArchFile =
                                    RecordingUtils.getArchiveAvailableRecordingData(ToolType.PB, false,
                                        deleteVin);
                        }
                        catch (StringIndexOutOfBoundsException e) {
                            allAvailableRecordingArchFile = null;
                        }
                    }
                }
                // A null map leaves the flag false. A non-empty map sets it; for example, 2
                // archive entries give true and the tab is enabled at 420.
                if (allAvailableRecordingArchFile != null) {
                    if (allAvailableRecordingArchFile.size() > 0) {
                        deletedRecordingsExist = true;
                    }
                    else {
                        deletedRecordingsExist = false;
                    }
                }
                
            }
            // When deleted or archived recordings are found, the playback tab is enabled directly.
            // Otherwise updatePlaybackTabStatus decides from the available set.
            if (deletedRecordingsExist) {
                final PlaybackTabItem plTabItem = getPlayBackTabItem();
                plTabItem.setEnabled(true);
            }
        }
        
        if (!deletedRecordingsExist) {
            updatePlaybackTabStatus(allAvailableRecordingMetaVehicleFiles);
        }
        final PlaybackTabItem plTabItem = getPlayBackTabItem();

        // The count shown is 0 in archive mode; otherwise it is the size of the available set, for
        // example 3 recordings gives 3.
        if (PlaybackFileManagerEvent.isArchiveRecording()) {
            plTabItem.setRecordingCount(0);
        }
        else {
            plTabItem.setRecordingCount(allAvailableRecordingMetaVehicleFiles.size());
        }
        plTabItem.updateProgressBarNTimer(false, true);
        options.setTabItemViewProvider(null);

        return true;
    }

    private void addRecordingToGroup(final RecordingMetaVehicleFile recordingData) {
        // The addition is queued on the display thread. It is dropped if the display is disposed,
        // if the view has started closing, or if no playback screen exists yet.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                public void run() {
                    if (!powerBalanceViewIsClosing && playbackScreen != null) {
                        playbackScreen.addRecordingToGroup(recordingData);
                    }
                }
            });
        }
    }

    /**
     * @param name the name of the argument being searched for
     * @param arguments the arguments being searched
     * @return the specified argument
     */
    private Argument getArgument(String name, Argument[] arguments) {
        // Scans every argument and keeps the last one whose category matches, so with duplicates
        // the later one wins. Returns null when none matches.
        Argument foundArg = null;
        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    /**
     * Used both by closeAllScreens and when the introduction tab is selected. The tab is removed
     * only if it is still found in the bar.
     */
    private void closeExistingLiveDisplayScreen() {
        closeSceen(POWER_BALANCE_LIVE_DISPLAY);

        TabBar tabBar = getTabBar();
        if (tabBar != null) {
            TabItem systemSelectTabItem = tabBar.findTab(liveDisplayTabView);
            if (systemSelectTabItem != null) {
                tabBar.removeTab(systemSelectTabItem);
            }
        }
    }

    /**
     * Closes only the first screen with the given name. Each stored screen must have a non-null
     * name, because equals is called on it.
     */
    private void closeSceen(String targetScreenName) {
        Screen targetScreen = null;
        for (Screen screen : screens) {
            String screenName = screen.getName();
            if (screenName.equals(targetScreenName)) {
                targetScreen = screen;
                break;
            }
        }
        if (targetScreen != null) {
            closeScreen(targetScreen);
        }
    }

    private void closeScreens() {
        // The list is copied because closeScreen removes entries from screens. Iterating the
        // original list while removing would fail with a ConcurrentModificationException.
        List<Screen> openScreens = new ArrayList<Screen>(screens);
        for (final Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * Closes a screen
     * 
     * @param targetScreen The screen to be closed
     */
    public void closeScreen(Screen targetScreen) {
        // A failed command is logged, and the screen is still removed from the list.
        try {
            CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
        }
        catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
        screens.remove(targetScreen);
    }

    public void closeAllScreens() {
        // The flag is set before the tab and screens are closed, so tabSelected and any queued
        // recording additions skip the playback screen from here on.
        powerBalanceViewIsClosing = true;
        closeExistingLiveDisplayScreen();
        closeScreens();
    }

    /**
     * Closes the live display screen and removes its tab.
     * 
     * @param targetScreen the live display screen to close
     */
    public static void closeLiveDisplay(final Screen targetScreen) {
        // Runs on the display thread and does nothing if no singleton exists then. Unlike
        // closeScreen, it sends the command directly and leaves the screens list untouched.
        try {
            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (instance != null) {
                            CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
                            final TabItem liveDisplayTabItem =
                                            instance.getTab(getSingleton().liveDisplayTabView);
                            if (liveDisplayTabItem != null) {
                                instance.tabBar.removeTab(liveDisplayTabItem);
                            }
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            LOG.error("OOOOPs: Datalogger : Could not invoke CloseScreen command.", e);
        }
    }

    /**
     * Handles tab selection changes. Playback handling runs only once a playback screen exists and
     * the view is not closing.
     */
    public void tabSelected(TabSelectionEvent e) {

        TabItem selectedTabItem = e.getTabItem();

        String selectedTabId = selectedTabItem.getTabId();

        boolean playbackTabSelected = false;
        if (selectedTabId != null) {
            if ("PB_PLAYBACK_TAB".equals(selectedTabId)) {
                playbackTabSelected = true;
            }
            // Selecting the introduction tab closes the live display screen and removes its tab.
            if ("PowerBalanceIntroduction".equals(selectedTabId)) {
                closeExistingLiveDisplayScreen();
            }
        }

        if (!powerBalanceViewIsClosing && playbackScreen != null) {
            if (playbackTabSelected) {
                // Remembering the playback focus lets the next showLiveDisplayPage switch back to
                // playback.
                setFocusPlayBack(true);
                AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(), "Power Balance : Playback screen has been selected...");
                playbackScreen.onPlaybackScreenTabSelected();
            }
            else {
                setFocusPlayBack(false);
                AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(), "Power Balance : Playback screen has been deselected...");
                playbackScreen.onPlaybackScreenTabDeselected();
                // When another tab is selected, playback is told it was deselected and the live
                // display, if any, gets the focus.
                if (liveDisplayScreen != null) {
                    liveDisplayScreen.setFocusLiveDisplay();
                }
            }
        }
    }
    
    /**
     * Matches by identity against the singleton's tab bar. Returns null when no tab holds that
     * view.
     */
    public TabItem findLiveDisplayTab(Composite liveDisplayTabView) {

        TabBar tabBar = getSingleton().getTabBar();
        for (TabItem tabItem : tabBar.getTabItems()) {
            if (tabItem.getView() == liveDisplayTabView) {
                return tabItem;
            }
        }
        return null;
    }

    public PbPlaybackScreenImpl getPlayBackScreen() {
        return playbackScreen;
    }

    /**
     * Returns the first PlaybackTabItem in tab order, or null if there is none.
     */
    public PlaybackTabItem getPlayBackTabItem() {
        TabBar pbTabBar = getTabBar();
        ArrayList<TabItem> dltabItems = pbTabBar.getTabItems();
        PlaybackTabItem foundPlaybackTabItem = null;
        for (TabItem tabItem : dltabItems) {
            if (tabItem instanceof PlaybackTabItem) {
                foundPlaybackTabItem = (PlaybackTabItem)tabItem;
                break;
            }
        }
        return foundPlaybackTabItem;
    }

    public void removeExclusiveOnExit() {
        HmiApplication hmiApplication = getHmiApplication();
        // Drops the application's exclusive hold through its application manager.
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
    }

    public void gotoLiveDisplayScreen() {

        // Does nothing if the live display tab is not in the bar.
        TabItem tabToSwitchTo = findLiveDisplayTab(liveDisplayTabView);

        if (tabToSwitchTo != null) {
            tabBar.setSelection(tabToSwitchTo);
        }
    }

    public LiveDisplayScreen getLiveDisplayScreen() {

        return liveDisplayScreen;
    }

    /**
     * focus to playback tab if playback is available
     */
    public void gotoPlayBackScreen() {
        TabItem tabToSwitchTo = null;

        // Switches only when both the playback screen and its tab exist and are not disposed.
        if (isPlaybackPresent()) {
            tabToSwitchTo = getTab(playbackTabView);
        }

        if (tabToSwitchTo != null) {
            tabBar.setSelection(tabToSwitchTo);
        }
    }

    public static boolean isFocusPlayBack() {
        return focusPlayBack;
    }

    public static void setFocusPlayBack(boolean focusToPlayBack) {
        PowerBalanceApplicationView.focusPlayBack = focusToPlayBack;
    }

    public boolean isPlaybackPresent() {
        boolean playPresent = false;
        // All four checks must pass; a playback tab that was created and then disposed counts as
        // absent.
        if (playbackScreen != null && playbackTabView != null && !playbackScreen.isDisposed()
                && !playbackTabView.isDisposed()) {
            playPresent = true;
        }
        return playPresent;
    }

    public static void suppressFilemanagerPopup(boolean doRefreshLD) {
        LOG.info("from app supress filemanager popup");
        // Only a false argument changes anything: it marks playback as closed. A true argument
        // leaves the flag as it is.
        if (!doRefreshLD) {
            setPlaybackClosed(true);
        }

    }

    public static boolean isPlaybackClosed() {
        return playbackClosed;
    }

    public static void setPlaybackClosed(boolean playbackClosed) {
        PowerBalanceApplicationView.playbackClosed = playbackClosed;
    }

}
