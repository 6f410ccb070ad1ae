/*
 * Builds and drives the tabbed SWT view of the misfire monitor tool around one shared instance
 * that holds a live display tab and a playback tab, plus hookup executors registered with the
 * hookup manager for the life of the widget. The static entry points may be called off the UI
 * thread, so they queue their work on the default display with asyncExec and then act on the
 * singleton; createSingleton must run first or the queued work does nothing. A listener on the
 * live display reports stopped recordings back, which refreshes the playback tab status and adds
 * the recording to the playback screen. One-shot settings for the start button and playback focus
 * are applied on each live display show and then reset, and closeAllScreens raises a flag that
 * keeps later tab events and queued work away from the playback screen.
 */
package com.melbevan.fdt.hmi.misfiremonitor;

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
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.host.popups.MMInfoDialogPopup;
import com.melbevan.fdt.hmi.misfiremonitor.livedisplay.IDisableStatusListener;
import com.melbevan.fdt.hmi.misfiremonitor.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.misfiremonitor.livedisplay.LiveDisplayScreenListener;
import com.melbevan.fdt.hmi.misfiremonitor.playback.MmPlaybackScreenImpl;
import com.melbevan.fdt.hmi.powerbalance.PlaybackTabItem;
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
 * This class represents the tabbed view for application Misfire Monitor.
 * 
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class MisfireMonitorApplicationView extends RecordingApplicationView
{
    // Use only SLF4J logger
    private static final Logger LOG = LoggerFactory.getLogger(MisfireMonitorApplicationView.class); //$NON-NLS-1$
    /**
     * Shared view, set by createSingleton and cleared by removeSingleton; the static methods and
     * the queued runnables read it and do nothing while it is null.
     */
    private static MisfireMonitorApplicationView instance = null;
    /**
     * Screen name that closeSceen looks for among the open screens when the live display is
     * closed.
     */
    private static final String MISFIRE_MONITOR_LIVE_DISPLAY = "MisfireMonitorLiveDisplay";
    private MmPlaybackScreenImpl playbackScreen;
    private DefaultSwtTabbedHookupExecutor introductionHookupHmiExecutor;
    private DefaultSwtPopUpHookupExecutor misfirePopupHookupHmiExecutor;
    /**
     * Set by closeAllScreens and never cleared in this class; once true, tabSelected and queued
     * addRecordingToGroup runs leave the playback screen alone.
     */
    private boolean misfireMonitorViewIsClosing = false;
    private LiveDisplayScreen liveDisplayScreen;
    /**
     * Static, so one value is shared by every instance; suppressFilemanagerPopup can set it and
     * isPlaybackClosed reads it.
     */
    private static boolean playbackClosed = false;
    /**
     * Static request read at the end of showLiveDisplayPage: if set and a playback tab exists,
     * that tab is selected; it is reset to false there whether or not the switch happened.
     */
    private static boolean focusPlayBack = false;
    /**
     * Applied to the live display command bar on each showLiveDisplayPage and then reset to false,
     * so a caller must set it again before every show that should display the start button.
     */
    private boolean startButtonVisible = false;
    /**
     * Last value passed to setMMDisableStatus; null until the first call.
     */
    private String disableBitStatus;
    /**
     * Listeners told of each disable status change; emptied when the widget is disposed.
     */
    private ArrayList<IDisableStatusListener> disableStatusListener = new ArrayList<IDisableStatusListener>();

    /**
     * Creates the tabbed view and registers its hookup executors.
     * 
     * @param parent - Composite object
     */
    private MisfireMonitorApplicationView(Composite parent)
    {
        super(parent);
        // Tab selection events from the bar are routed to tabSelected.
        this.tabBar.addTabSelectionListener(this);
        this.toolType = ToolType.MF;
        // Disposal triggers widgetDisposed, which unregisters the executors registered below.
        this.addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                MisfireMonitorApplicationView.this.widgetDisposed(e);
            }
        });
        // Uses 120 as the maximum tab width when the property is not set.
        int tabMaxWidth = PropertyManager.getIntProperty("TabbedSwtApplicationView.tabMaxWidth", 120);
        getTabOptions().setTabItemMaxWidth(tabMaxWidth);
        // The cast assumes the tab bar uses a RowLayout. With pack set to true each tab takes its
        // own preferred size instead of all tabs taking the size of the largest.
        RowLayout rowlayout = (RowLayout) this.tabBar.getLayout();
        rowlayout.pack = true;

        // Each executor registered here is removed again in widgetDisposed, so registrations last
        // as long as the widget.
        this.misfirePopupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("MisfireMonitorPopup",
                Translator.getMessage("misfiremonitor.title")); //$NON-NLS-1$ //$NON-NLS-2$
        HookupHmiManager.getInstance().addHookupHmiExecutor(this.misfirePopupHookupHmiExecutor);

        this.introductionHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this,
                "MisfireMonitorIntroduction", Translator.getMessage("application.status.introduction")); //$NON-NLS-1$ //$NON-NLS-2$
        HookupHmiManager.getInstance().addHookupHmiExecutor(this.introductionHookupHmiExecutor);

        // The field assigned here is inherited from the superclass; it is registered like the two
        // executors above and removed on disposal.
        this.popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("SelfTestPopUp",
                Translator.getMessage("keystateManager.popup")); //$NON-NLS-1$
        HookupHmiManager.getInstance().addHookupHmiExecutor(this.popupHookupHmiExecutor);

    }

    /**
     * Creates a singleton instance of misfire monitor application view.
     * 
     * @param parent - Composite object
     * @return MisfireMonitorApplicationView
     */
    public synchronized static MisfireMonitorApplicationView createSingleton(Composite parent)
    {
        // Only the first call creates the view, so the parent given to any later call is ignored
        // and the existing view is returned.
        if (instance == null)
        {
            LOG.info("Creating Misfire Monitor application view singleton...");
            instance = new MisfireMonitorApplicationView(parent);
        }
        return instance;
    }

    /**
     * Removes the singleton instance for misfire monitor application view.
     */
    public synchronized static void removeSingleton()
    {
        // Only drops the static reference; the widget is not disposed here, and its executors stay
        // registered until it is.
        if (instance != null)
        {
            instance = null;
        }
    }

    /**
     * Action to be taken when the widget is disposed.
     * 
     * @param e - DisposeEvent
     */
    private void widgetDisposed(DisposeEvent e)
    {
        // Undoes the three registrations made in the constructor.
        HookupHmiManager.getInstance().removeHookupHmiExecutor(this.introductionHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(this.misfirePopupHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(this.popupHookupHmiExecutor);
        // Clearing the listeners ensures none of them is notified after the widget is gone.
        disableStatusListener.clear();
    }

    /**
     * Displays live display page for Misfire Monitor.
     * 
     * @param screen - Live display screen
     * @param arguments - Passed arguments for ScreenWrapper
     * @return boolean - true if success else false
     */
    public synchronized static boolean displayLiveDisplayPage(final Screen screen, final Argument[] arguments)
    {
        // Returns true whenever a default display exists, even if no view exists; the instance is
        // only checked later, inside the queued runnable.
        boolean ret = false;
        Display display = Display.getDefault();
        if (display != null)
        {
            display.asyncExec(new Runnable()
            {

                @Override
                public void run()
                {
                    if (MisfireMonitorApplicationView.instance != null)
                    {
                        // Before the page is shown, the baton listener obtained for this fixed
                        // identifier has its lock-free status set to false.
                        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                                .getInstance("G1913058");
                        applicationBatonListener.setLockFreeStatus(false);
                        MisfireMonitorApplicationView.instance.showLiveDisplayPage(screen, arguments);
                    }

                }
            });
            ret = true;
        }
        return ret;
    }

    /**
     * Displays playback page.
     * 
     * @param screen - HMI screen to open
     * @param arguments - Passed arguments for ScreenWrapper
     * @return boolean - true if success else false
     */
    public synchronized static boolean displayPlaybackPage(final Screen screen, final Argument[] arguments)
    {
        // Unlike displayLiveDisplayPage, the instance is checked before queuing, and true is
        // returned when an instance exists even if no display was found.
        boolean ret = false;
        if (MisfireMonitorApplicationView.instance != null)
        {
            Display display = Display.getDefault();
            if (display != null)
            {
                display.asyncExec(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Read again inside the runnable because removeSingleton may clear the
                        // instance between queuing and running.
                        MisfireMonitorApplicationView view = MisfireMonitorApplicationView.instance;
                        if (view != null)
                        {
                            view.showPlaybackPage(screen, arguments);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Display the application information screen.
     * 
     * @return boolean indicating whether screen successfully displayed
     */
    public static boolean displayInformationScreen()
    {
        // Same pattern as displayPlaybackPage but not synchronized: true means an instance existed
        // when the call was made.
        boolean ret = false;
        if (MisfireMonitorApplicationView.instance != null)
        {
            Display display = Display.getDefault();
            if (display != null)
            {
                display.asyncExec(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        MisfireMonitorApplicationView view = MisfireMonitorApplicationView.instance;
                        if (view != null)
                        {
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
     * Displays the information screen.
     */
    public void showInformationScreen()
    {
        LOG.info("Showing Misfire monitor information screen.");
        // Opens the information dialog through its doModal call.
        MMInfoDialogPopup popup = new MMInfoDialogPopup();
        popup.doModal();
    }

    /**
     * Displays live display page.
     * 
     * @param screen - Live display screen
     * @param arguments - Passed arguments for ScreenWrapper
     * @return boolean - true if success else false
     */
    public boolean showLiveDisplayPage(Screen screen, Argument[] arguments)
    {
        LOG.info("Showing live display screen.");
        // Recorded so that closeSceen and closeScreens can close this screen later.
        this.screens.add(screen);

        // The tab is reused unless it is missing or disposed, so repeated shows do not add
        // duplicate live display tabs.
        if (this.liveDisplayTabView == null || this.liveDisplayTabView.isDisposed())
        {
            this.liveDisplayTabView = addTabView("MISFIRE_MONITOR_DISPLAY_TAB",
                    Translator.getMessage("powerbalance.livedisplay"), null);
        }

        // A single column with no margins or spacing lets the live display screen fill the whole
        // tab.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;

        this.liveDisplayTabView.setLayout(gridLayout);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;

        this.liveDisplayTabView.setLayoutData(gd);

        // Both MM_SCREEN_CONFIGURATION and MM_DATA_BUFFER must be present in the arguments;
        // getArgument returns null for a missing category, and getValue would then throw.
        GuardedValue<MMScreenConfiguration> mmScreenConfigurationVariable = getArgument(
                "MM_SCREEN_CONFIGURATION",
                arguments).getValue();
        GuardedValue<MMDataBuffer> dataBufferVariable = getArgument("MM_DATA_BUFFER", arguments).getValue();

        boolean newLiveDisplayScreen = false;
        // An existing screen is kept and only rebound to the new data buffer; the configuration
        // argument goes unused in that case.
        if (this.liveDisplayScreen != null && !this.liveDisplayScreen.isDisposed())
        {
            this.liveDisplayScreen.setDataBuffer(dataBufferVariable.getValue());
        }
        else
        {
            // The new screen is given the tab items of both the live display tab and the playback
            // tab, looked up by their views.
            this.liveDisplayScreen = new LiveDisplayScreen(getHmiApplication(), this.liveDisplayTabView,
                    mmScreenConfigurationVariable,
                    dataBufferVariable, findLiveDisplayTab(this.liveDisplayTabView),
                    findLiveDisplayTab(this.playbackTabView));
            newLiveDisplayScreen = true;
        }

        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        gd1.horizontalAlignment = GridData.FILL;
        gd1.verticalAlignment = GridData.FILL;

        this.liveDisplayScreen.setLayoutData(gd1);

        // layout(true) discards cached sizes so the layout data set above takes effect.
        this.liveDisplayTabView.layout(true);

        // A reused screen already has this listener.
        if (newLiveDisplayScreen)
        {
            // Added only for a new screen; a reused screen already has this listener.
            this.liveDisplayScreen.addLiveDisplayListener(new LiveDisplayScreenListener()
            {
                // Going back needs no action from this view.
                @Override
                public void goBack(HmiToolsEvent e)
                {

                }

                @Override
                public void recordingStopped(HmiToolsEvent e, RecordingMetaVehicleFile rd)
                {
                    // Recomputes the playback tab status from all available recordings, then
                    // queues the new recording for the playback screen.
                    updatePlaybackTabStatus(getAllAvailableRecordingMetaVehicleFiles());
                    addRecordingToGroup(rd);
                }

                @Override
                @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
                public void clearData(HmiToolsEvent e)
                {
                    MisfireMonitorApplicationView.this.liveDisplayScreen.clearValues();
                }
            });
        }
        // Called for both new and reused screens, so each show restarts the live display.
        this.liveDisplayScreen.start();

        this.liveDisplayScreen.getCommandBar().setVisibleForStartButton(isStartButtonVisible());

        // Reset to the default value after applying it
        setStartButtonVisible(false);

        // Example: if focusPlayBack was set but no playback tab has been created yet, no switch
        // happens and the request is still cleared below.
        if (isPlaybackPresent() && isFocusPlayBack())
        {
            LOG.info("gotoPlayBackScreen from hmi");
            gotoPlayBackScreen();
        }
        // Reset focus no more required
        setFocusPlayBack(false);

        return true;
    }

    public boolean isStartButtonVisible()
    {
        return startButtonVisible;
    }

    public void setStartButtonVisible(boolean startButtonVisible)
    {
        this.startButtonVisible = startButtonVisible;
    }

    /**
     * Displays playback page.
     * 
     * @param screen - HMI screen to open.
     * @param arguments - Passed arguments for ScreenWrapper.
     * @return boolean - Returns true if success else false.
     */
    public boolean showPlaybackPage(Screen screen, Argument[] arguments)
    {
        LOG.info("Showing playback screen.");
        this.screens.add(screen);

        // The provider is set only while the playback tab is added, so that tab is built by it; it
        // is cleared at the end of this method so tabs added later are not.
        TabOptions options = getTabOptions();
        options.setTabItemViewProvider(new PlayBackTabProvider());

        // Unlike the live display tab, a new playback tab and screen are created on every call.
        this.playbackTabView = addTabView("MM_PLAYBACK_TAB", Translator.getMessage("datalogger.playback"),
                null, false);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;

        this.playbackTabView.setLayout(gridLayout);

        this.playbackTabView.setLayoutData(newGridData());

        // The second argument tells the playback screen whether it was opened by loading an
        // archive from the file manager.
        this.playbackScreen = new MmPlaybackScreenImpl(this.playbackTabView, PlaybackFileManagerEvent
                .isArchiveRecording(),
                false);
        this.playbackScreen.create();
        this.playbackScreen.setLayoutData(newGridData());
        this.playbackTabView.layout(true);

        Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles = null;

        boolean deletedRecordingsExist = false;

        // In archive mode the recordings come from the file manager event's archive set, the
        // deleted-recording checks are skipped, and the tab shows a count of 0.
        if (PlaybackFileManagerEvent.isArchiveRecording())
        {
            LOG.info("called from generic file manager load archive");

            allAvailableRecordingMetaVehicleFiles = PlaybackFileManagerEvent.getRecordingDataSetArch();

        }
        else
        {
            allAvailableRecordingMetaVehicleFiles = getAllAvailableRecordingMetaVehicleFiles();

            // Checking for deleted recordings in Playback screens
            deletedRecordingsExist = RecordingUtils.checkDeletedRecordingsExist("mrec_");

            if (!deletedRecordingsExist)
            {
                deletedRecordingsExist = RecordingUtils.checkDeletedArchiveExist("arc_");
                LOG.info("Any deleted archives found?" + deletedRecordingsExist); //$NON-NLS-1$

            }
            // Check archive files based on the current vehicle
            if (!deletedRecordingsExist)
            {
                VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
                // Assumes a current vehicle with a VIN object is available.
                String deleteVin = vehicleData.getVehicle().getVin().getVin();
                Map<File, ArchiveRecordingInfo> allAvailableRecordingArchFile = null;

                // Boolean.parseBoolean returns false for a missing property, so the archive lookup
                // runs unless FAKE_CONNECTION is set to true or the VIN is null.
                if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))
                        && deleteVin != null)
                {
                    try
                    {
                        allAvailableRecordingArchFile = RecordingUtils.getArchiveAvailableRecordingData(ToolType.MF,
                                false, deleteVin);
                    }
                    catch (StringIndexOutOfBoundsException e)
                    {
                        // A StringIndexOutOfBoundsException from the lookup is treated as no
                        // archive data, which leaves the flag false.
                        allAvailableRecordingArchFile = null;
                    }
                }

                // A null map leaves the flag false; a non-empty map sets it to true, and an empty
                // map sets it to false.
                if (allAvailableRecordingArchFile != null)
                {
                    if (allAvailableRecordingArchFile.size() > 0)
                    {
                        deletedRecordingsExist = true;
                    }
                    else
                    {
                        deletedRecordingsExist = false;
                    }
                }

            }
            if (deletedRecordingsExist)
            {
                // Enabling the tab shows the user that deleted recordings or archive files exist.
                PlaybackTabItem plTabItem = getPlayBackTabItem();
                plTabItem.setEnabled(true); // indicates to the user that there are some deleted
                                            // recordings/archive files
            }
        }
        // The status update only runs when nothing deleted was found; in archive mode the flag
        // stays false, so it always runs with the archive set.
        if (!deletedRecordingsExist)
        {
            updatePlaybackTabStatus(allAvailableRecordingMetaVehicleFiles);
        }
        PlaybackTabItem plTabItem = getPlayBackTabItem();
        if (PlaybackFileManagerEvent.isArchiveRecording())
        {
            plTabItem.setRecordingCount(0);
        }
        else
        {
            // Outside archive mode the count shown is the number of available recordings, for
            // example 3 recordings gives a count of 3.
            plTabItem.setRecordingCount(allAvailableRecordingMetaVehicleFiles.size());
        }
        plTabItem.updateProgressBarNTimer(false, true);
        // Resets the provider set at the start of this method.
        options.setTabItemViewProvider(null);
        return true;

    }

    public String getMMDisableStatus()
    {
        return this.disableBitStatus;
    }

    public void setMMDisableStatus(final String disableBitStatus)
    {
        // Stored before notifying, so a listener that calls getMMDisableStatus sees the new value.
        this.disableBitStatus = disableBitStatus;
        // Listeners are notified in the order they were added, inside the runnable handed to
        // DisplayUtils.syncExec.
        DisplayUtils.syncExec(
                new Runnable()
                {

                    @Override
                    public void run()
                    {
                        for (IDisableStatusListener listener : disableStatusListener)
                        {
                            listener.notifyStatusChange(disableBitStatus);
                        }

                    }
                }

        );
    }

    public void addDisableStatusListener(IDisableStatusListener listener)
    {
        // Duplicates are not filtered, so a listener added twice is notified twice.
        this.disableStatusListener.add(listener);
    }

    /**
     * Method to add recording to group.
     * 
     * @param rd - recording information
     */
    private void addRecordingToGroup(final RecordingMetaVehicleFile rd)
    {

        Display display = Display.getDefault();
        if ((display != null) && !display.isDisposed())
        {
            // When it runs, the queued work skips the add if the view is closing or no playback
            // screen exists yet, so a recording stopped before playback was opened does not reach
            // any playback screen.
            display.asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!MisfireMonitorApplicationView.this.misfireMonitorViewIsClosing
                            && (MisfireMonitorApplicationView.this.playbackScreen != null))
                    {
                        MisfireMonitorApplicationView.this.playbackScreen.addRecordingToGroup(rd);
                    }
                }
            });
        }
    }

    /**
     * Gets the argument that corresponds to the specified name.
     * 
     * @param name - argument name
     * @param arguments - an array of arguments
     * @return the last argument that matches the name, or null if no match
     */
    private Argument getArgument(String name, Argument[] arguments)
    {
        Argument foundArg = null;
        // The whole array is scanned, so the last match wins; with two MM_DATA_BUFFER entries, the
        // second one is returned. Neither the array nor any category may be null.
        for (Argument arg : arguments)
        {
            if (arg.getCategory().equals(name))
            {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    private void closeExistingLiveDisplayScreen()
    {
        // Closes the live display screen by name, then removes its tab from the bar if the tab is
        // found.
        closeSceen(MISFIRE_MONITOR_LIVE_DISPLAY);
        TabBar tabBar = getTabBar();
        if (tabBar != null)
        {
            TabItem systemSelectTabItem = tabBar.findTab(this.liveDisplayTabView);
            if (systemSelectTabItem != null)
            {
                tabBar.removeTab(systemSelectTabItem);
            }
        }
    }

    private void closeSceen(String targetScreenName)
    {
        Screen targetScreen = null;
        // Only the first screen with a matching name is closed; every screen name must be non-null
        // for the equals call.
        for (Screen screen : this.screens)
        {
            String screenName = screen.getName();
            if (screenName.equals(targetScreenName))
            {
                targetScreen = screen;
                break;
            }
        }
        if (targetScreen != null)
        {
            closeScreen(targetScreen);
        }
    }

    private void closeScreens()
    {
        // Iterates over a copy because closeScreen removes each screen from this.screens, which
        // would break iteration over the live list.
        List<Screen> openScreens = new ArrayList<Screen>(this.screens);
        for (Screen openScreen : openScreens)
        {
            closeScreen(openScreen);
        }
    }

    /**
     * Closes an open screen.
     * 
     * @param targetScreen - the screen to close
     */

    public void closeScreen(Screen targetScreen)
    {
        try
        {
            CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
        }
        catch (Exception ex)
        {
            LOG.error("Could not invoke CloseScreen command.", ex);
        }
        // The screen is removed from the list even if the command failed, so it will not be closed
        // again by this view.
        this.screens.remove(targetScreen);
    }

    public void closeAllScreens()
    {
        // The flag is set first so that tab selection events raised while tabs are removed do not
        // drive the playback screen.
        this.misfireMonitorViewIsClosing = true;
        closeExistingLiveDisplayScreen();
        closeScreens();
    }

    public void tabSelected(TabSelectionEvent e)
    {
        TabItem selectedTabItem = e.getTabItem();
        String selectedTabId = selectedTabItem.getTabId();
        boolean playbackTabSelected = false;
        if (selectedTabId != null)
        {
            if ("MM_PLAYBACK_TAB".equals(selectedTabId))
            {
                playbackTabSelected = true;
            }

            // Selecting the introduction tab closes the live display screen and removes its tab.
            if ("MisfireMonitorIntroduction".equals(selectedTabId))
            {
                closeExistingLiveDisplayScreen();
            }

        }
        // Every tab other than playback counts as a deselection, including one with a null id; for
        // example, selecting the live display tab calls onPlaybackScreenTabDeselected and then
        // gives the live display focus.
        if (!this.misfireMonitorViewIsClosing && (this.playbackScreen != null))
        {
            if (playbackTabSelected)
            {
                AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(),
                        "Misfire Monitor : Playback screen has been selected...");
                this.playbackScreen.onPlaybackScreenTabSelected();

            }
            else
            {
                AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(),
                        "Misfire Monitor : Playback screen has been Deselected...");
                this.playbackScreen.onPlaybackScreenTabDeselected();
                if (this.liveDisplayScreen != null)
                {
                    this.liveDisplayScreen.setFocusLiveDisplay();
                }
            }
        }

    }

    public static synchronized MisfireMonitorApplicationView getSingleton()
    {
        // Null before createSingleton runs and after removeSingleton.
        return instance;
    }

    public static void closeLiveDisplay(final Screen targetScreen)
    {
        try
        {
            // The try only covers queuing the work; exceptions thrown later inside the runnable on
            // the UI thread are not caught here.
            Display display = Display.getDefault();
            if ((display != null) && !display.isDisposed())
            {
                display.asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (MisfireMonitorApplicationView.instance != null)
                        {
                            // The given screen is closed directly through the command invoker,
                            // without going through the screens list, and then the live display
                            // tab is removed if found.
                            CommandHelper.getCommandInvoker().invoke(new CloseScreen(targetScreen));
                            TabItem liveDisplayTabItem = MisfireMonitorApplicationView.instance
                                    .getTab(MisfireMonitorApplicationView.getSingleton().liveDisplayTabView);
                            if (liveDisplayTabItem != null)
                            {
                                MisfireMonitorApplicationView.instance.tabBar.removeTab(liveDisplayTabItem);
                            }
                        }
                    }
                });
            }
        }
        catch (Exception ex)
        {
            LOG.error("OOOOPs: Datalogger : Could not invoke CloseScreen command.", ex);
        }
    }

    public TabItem findLiveDisplayTab(Composite liveDisplayTabView)
    {
        // Searches the singleton's tab bar rather than this view's, comparing views by identity;
        // returns null when no tab holds that view.
        TabBar tabBar = MisfireMonitorApplicationView.getSingleton().getTabBar();
        for (TabItem tabItem : tabBar.getTabItems())
        {
            if (tabItem.getView() == liveDisplayTabView)
            {
                return tabItem;
            }
        }
        return null;
    }

    public MmPlaybackScreenImpl getPlayBackScreen()
    {
        return this.playbackScreen;
    }

    public PlaybackTabItem getPlayBackTabItem()
    {
        TabBar mmTabBar = getTabBar();
        ArrayList<TabItem> dltabItems = mmTabBar.getTabItems();
        PlaybackTabItem foundPlaybackTabItem = null;
        for (TabItem tabItem : dltabItems)
        {
            // Returns the first tab item that is a PlaybackTabItem, or null if the bar has none.
            if (tabItem instanceof PlaybackTabItem)
            {
                foundPlaybackTabItem = (PlaybackTabItem) tabItem;
                break;
            }
        }
        return foundPlaybackTabItem;
    }

    public void removeExclusiveAtEnd()
    {
        HmiApplication hmiApplication = getHmiApplication();
        // Hands the release of this application's exclusive status to the application manager.
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
    }

    public void gotoLiveDisplayScreen()
    {
        // Does nothing if the live display tab is not found.
        TabItem tabToSwitchTo = findLiveDisplayTab(this.liveDisplayTabView);
        if (tabToSwitchTo != null)
        {
            this.tabBar.setSelection(tabToSwitchTo);
        }
    }

    public LiveDisplayScreen getLiveDisplayScreen()
    {
        return this.liveDisplayScreen;
    }

    public void gotoPlayBackScreen()
    {
        TabItem tabToSwitchTo = null;
        // The playback tab is looked up only when isPlaybackPresent confirms that both the screen
        // and the tab exist and are not disposed.
        if (isPlaybackPresent())
        {
            tabToSwitchTo = getTab(this.playbackTabView);
        }

        if (tabToSwitchTo != null)
        {
            this.tabBar.setSelection(tabToSwitchTo);
        }
    }

    public boolean isPlaybackPresent()
    {
        boolean playPresent = false;
        // All four conditions must hold: screen and tab both exist, and neither is disposed.
        if ((this.playbackScreen != null) && (this.playbackTabView != null) && !this.playbackScreen.isDisposed()
                && !this.playbackTabView.isDisposed())
        {
            playPresent = true;
        }
        return playPresent;
    }

    public static void suppressFilemanagerPopup(boolean doRefreshLD)
    {

        LOG.info("from app supress filemanager popup");

        // Only a false argument marks playback as closed; passing true leaves the flag as it was
        // rather than clearing it.
        if (!doRefreshLD)
        {
            setPlaybackClosed(true);
        }

    }

    public static boolean isPlaybackClosed()
    {
        // Static value shared across instances, set through setPlaybackClosed or
        // suppressFilemanagerPopup.
        return playbackClosed;
    }

    public static void setPlaybackClosed(boolean playbackClosed)
    {
        MisfireMonitorApplicationView.playbackClosed = playbackClosed;
    }

    public static boolean isFocusPlayBack()
    {
        // Consumed by showLiveDisplayPage, which resets it after each show.
        return focusPlayBack;
    }

    public static void setFocusPlayBack(boolean focusToPlayBack)
    {
        MisfireMonitorApplicationView.focusPlayBack = focusToPlayBack;
    }

}
