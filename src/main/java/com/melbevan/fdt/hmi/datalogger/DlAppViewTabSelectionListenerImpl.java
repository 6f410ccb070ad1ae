/*
 * Handles tab selection in the data logger view. On each selection it records the previous and new
 * tab ids, then runs the setup for that tab: static-signal flags, context help keys, saving or
 * resuming the live display configuration, and navigation ids. It then passes playback selection
 * or deselection to the playback screen, and unloads an archived recording on the CFR tabs. Other
 * code sets the static informationScreenFromPlayback flag, which all instances share. The
 * playbackExecution flag decides whether selecting the playback tab starts the playback screen's
 * own selection handling.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionListener;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCheckAndResetLiveDisplayCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterSelectScreen;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.fdt.hmi.host.popups.ScreenCapture;
import com.melbevan.fdt.hmi.tools.commands.NavigationChangedCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopupHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements TabSelectionListener to provide custom functionality when a tab is selected and deselected.
 */
public class DlAppViewTabSelectionListenerImpl implements TabSelectionListener {
    private static final Logger LOG = LoggerFactory.getLogger(DlAppViewTabSelectionListenerImpl.class);
    private DataLoggerApplicationView dlAppView;
    /**
     * Id of the tab chosen by the most recent tabSelected call; it is null until the first
     * selection.
     */
    private String selectedTabId;
    /**
     * Set when the module select tab is chosen and cleared once the parameter select tab follows,
     * so tabChangedFromSysSelect runs once for each such move.
     */
    private boolean systemTabSelected = false;
    /**
     * Static, so it is shared by every instance and set through the static setter; when true,
     * entering the live display tab closes the info tab.
     */
    private static boolean informationScreenFromPlayback = false;
    /**
     * Tab id of the CFR upload instructions tab; together with CFR_DTC_TAB it decides when an
     * archived recording is unloaded.
     */
    private static final String CFR_INSTRUCTIONS = "CFRUploadIntroduction";
    /**
     * Set to true when a playback tab is entered; in this class only the setter can change it
     * back.
     */
    private boolean playbackTabSelected = false;
    /**
     * Defaults to true; when false, entering the playback tab still pauses the live display but
     * skips onPlaybackScreenTabSelected.
     */
    private boolean playbackExecution = true;
    /**
     * Tab id before the latest selection; isTabSelectionChanged compares against it so that
     * reselecting the live display tab does not repeat its setup.
     */
    private String prevSelectedTabId;

    /**
     * Creates the listener for the given data logger view.
     *
     * @param dlAppView the view whose tab selections are handled
     */

    public DlAppViewTabSelectionListenerImpl(DataLoggerApplicationView dlAppView) {
        this.dlAppView = dlAppView;
    }
    /**
     * get playbackTabSelected
     *
     */
    public boolean getplaybackTabSelected() {
        return playbackTabSelected;
    }

    /**
     * To set playbackTabSelected
     *
     * @param pbTabSelected
     */
    public void setplaybackTabSelected(boolean pbTabSelected) {
        playbackTabSelected = pbTabSelected;
    }
    /**
     * get playbackExecution
     *
     */
    public boolean getplaybackExceution() {
        return playbackExecution;
    }

    /**
     * To set playbackExecution
     *
     * @param pbTabExec
     */
    public void setplaybackExecution(boolean pbTabExec) {
        playbackExecution = pbTabExec;
    }

    /**
     * Gets the currently selected tab id.
     *
     * @return the currently selected tab
     */
    public String getSelectedTabId() {
        return selectedTabId;
    }

    /**
     * sets the information screen to check if opened from playback.
     *
     * @param informationScreenFromPlayback
     */
    public static void setInformationScreenFromPlayback(boolean informationScreenFromPlayback) {
        // Writes the shared static field, so the change affects every listener instance.
        DlAppViewTabSelectionListenerImpl.informationScreenFromPlayback = informationScreenFromPlayback;
    }

    @Override
    public void tabSelected(TabSelectionEvent e) {
        TabItem selectedTabItem = e.getTabItem();
        // Must run before selectedTabId is overwritten. For example, selecting the live display
        // tab twice leaves both ids equal to "DL_LIVE_DISPLAY_TAB", so isTabSelectionChanged
        // returns false.
        prevSelectedTabId = selectedTabId;
        selectedTabId = selectedTabItem.getTabId();
        LiveDisplayHelper.setSelectedTab(selectedTabId);
        // Stays null for tabs no branch matches, such as the CFR DTC and CFR instructions tabs;
        // the playback propagation below needs it non-null, and the archive unload needs it null.
        NavigationChangedCommandReceiver.NavigationId selection = null;
        boolean bplaybackTabSelected = false;
        // The screen capture file name is kept only while a playback tab is selected.
        if (!"DL_PLAYBACK_TAB".equals(selectedTabId) && !"CFR_PLAYBACK_TAB".equals(selectedTabId)) {
            ScreenCapture.setFileName(null);
        }
        // Every tab gets the help videos key, and the matching branch adds its own key; the list
        // is applied at the end of the method.
        List<String> helpItems = new ArrayList<String>();
        helpItems.add("help_videos_resource");
        // With a null tab id no branch runs, but the help button is still set and playback
        // propagation is skipped because selection stays null.
        if (selectedTabId != (null)) {
            if ("DL_SYSTEM_SELECT_TAB".equals(selectedTabId)) {
                TabBar.setLiveDisplayWithStaticSignals(false);
                ApplicationHostHeader.setLiveDisplayWithStaticSignals(false);
                selection = NavigationChangedCommandReceiver.NavigationId.MODULE_SYSTEM_TAB;
                systemTabSelected = true;
                helpItems.add("datalogger_module_select");
                LiveDisplayHelper.clearStaticSignalsFromDatalogger();
                if (dlAppView.isLiveDisplayPresent()) {
                    LiveDisplayScreen liveDisplayScreen = dlAppView.getLiveDisplayScreen();
                    // Saves the live display configuration before leaving for module selection, so
                    // it can be restored later.
                    liveDisplayScreen.saveLiveDisplayConfiguration();
                    if (dlAppView.isFastTrack()) {
                        dlAppView.setFastTrack(false);
                    }
                }
            } else if ("DL_PLAYBACK_TAB".equals(selectedTabId) || "CFR_PLAYBACK_TAB".equals(selectedTabId)) {
                TabBar.setLiveDisplayWithStaticSignals(false);
                ApplicationHostHeader.setLiveDisplayWithStaticSignals(false);
                bplaybackTabSelected = true;
                setplaybackTabSelected(true);
                selection = NavigationChangedCommandReceiver.NavigationId.PLAYBACK_TAB;
                LiveDisplayHelper.clearStaticSignalsFromDatalogger();
            } else if ("DL_PARAM_SELECT_TAB".equals(selectedTabId)) {
                TabBar.setLiveDisplayWithStaticSignals(false);
                ApplicationHostHeader.setLiveDisplayWithStaticSignals(false);
                DataLoggerApplicationView.liveDisplayActive(false);
                selection = NavigationChangedCommandReceiver.NavigationId.PARAMETER_SELECT_TAB;
                helpItems.add("datalogger_pid_select");
                // The info view is closed only when both it and a live display exist.
                if (dlAppView.getInfoTabView() != null && dlAppView.isLiveDisplayPresent()) {
                    dlAppView.closeInfoandGotoSelectParamScreen();
                }
                if (dlAppView.isLiveDisplayPresent()) {
                    LiveDisplayScreen liveDisplayScreen = dlAppView.getLiveDisplayScreen();
                    // Saves first so that the last signal config, the capture settings and the
                    // copied signal configurations read the current state.
                    liveDisplayScreen.saveLiveDisplayConfiguration();
                    dlAppView.updateLastLiveDisplaySignalConfig();
                    dlAppView.updateCaptureSettings();
                    if (LiveDisplaySignalConfig.getCurrentLiveDisplayConfig() != null) {
                        dlAppView.setLiveDisplaySignalConfig(LiveDisplaySignalConfig
                                        .getCurrentLiveDisplayConfig().getSignalLiveDisplayConfigurations());
                    }
                    LiveDisplayHelper.clearStaticSignalsFromDatalogger();
                }
            } else if ("DL_LIVE_DISPLAY_TAB".equals(selectedTabId) && isTabSelectionChanged()) {
                if (LiveDisplayHelper.isStaticSignalsPresent()) {
                    TabBar.setLiveDisplayWithStaticSignals(true);
                    ApplicationHostHeader.setLiveDisplayWithStaticSignals(true);
                }
                DataLoggerApplicationView.liveDisplayActive(true);
                selection = NavigationChangedCommandReceiver.NavigationId.LIVE_DISPLAY_TAB;
                helpItems.add("Datalogger");
                if (informationScreenFromPlayback) {
                    dlAppView.closeInfoTab();
                }
                if (dlAppView.isLiveDisplayPresent()) {
                    ParameterSelectScreen parameterSelectScreen = dlAppView.getParameterSelectScreen();
                    // A non-null description change means the VCMM signal descriptions must be
                    // refreshed and the live display restarted. The early return skips the context
                    // help setup and the playback propagation below.
                    if (parameterSelectScreen.getDescriptionChanged() != null) {
                        parameterSelectScreen.updateDescriptionsForVcmmSignals();
                        parameterSelectScreen.restartLiveDisplay();
                        return;
                    }
                    LiveDisplayScreen liveDisplayScreen = dlAppView.getLiveDisplayScreen();
                    liveDisplayScreen.setFocusToxyPlotContainer();
                    // If a current configuration exists and the user cancelled the comms popup, a
                    // reset command runs asynchronously and the rapid data stop flag is cleared.
                    // Otherwise a pending unit change is announced, or the display simply resumes.
                    if (LiveDisplaySignalConfig.getCurrentLiveDisplayConfig() != null && (liveDisplayScreen
                                    .getBUserCancelledCommsPopup())) {
                        DataLoggerCheckAndResetLiveDisplayCommand dataLoggerResetLiveCommand =
                                        new DataLoggerCheckAndResetLiveDisplayCommand();
                        CommandUtil.invokeCommandAsync(dataLoggerResetLiveCommand);
                        liveDisplayScreen.setRapidDataStop(false);
                    } else {
                        // Reads the unit change state through the view singleton rather than the
                        // local liveDisplayScreen.
                        if (DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().isUnitChangeEnabled()) {
                            DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen()
                                    .unitChangeNotification();
                        } else {
                            liveDisplayScreen.resumeLiveDisplay();
                        }
                    }
                }
            } else if ("CFR_DTC_TAB".equals(selectedTabId)) {
                if (dlAppView.getCfrDtcTabView() != null) {
                    // showCfrDtcScreen is deferred through DisplayUtils.asyncExec; the finally
                    // block only logs.
                    DisplayUtils.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (dlAppView != null) {
                                    LOG.info("Instance is not NULL will show CFR DTC Screen");
                                    PlaybackFileManagerPopupHelper.isFromDTC(true);
                                    dlAppView.showCfrDtcScreen();
                                } else {
                                    LOG.info("Instance is null not going to show");
                                }
                            } finally {
                                LOG.debug("do nothing");
                            }
                        }

                    });
                }
            }
            // Runs after the branch so that moving from module select straight to parameter select
            // notifies the browser page exactly once.
            if ("DL_PARAM_SELECT_TAB".equals(selectedTabId) && systemTabSelected) {
                tabChangedFromSysSelect();
                systemTabSelected = false;
            }
        }
        dlAppView.setupContextHelpButton(helpItems);
        DlPlaybackScreenImpl playbackScreen = dlAppView.getPlayBackScreen();
        // Propagate tab selection to screens that are interested in the event.
        if (selection != null && playbackScreen != null) {
            if (bplaybackTabSelected == true) {
                if (dlAppView.isLiveDisplayPresent()) {
                    LiveDisplayScreen liveDisplayScreen = dlAppView.getLiveDisplayScreen();
                    liveDisplayScreen.pauseLiveDisplay();
                    playbackScreen.playbackTabselected(true);
                }
                // The gate is playbackExecution, so the pause above happens even when this call is
                // skipped.
                if (getplaybackExceution() == true) {
                    playbackScreen.onPlaybackScreenTabSelected();
                }
            } else {
                playbackScreen.onPlaybackScreenTabDeselected();
            }
        }
        // On the CFR instructions or DTC tab, unload a recording that was loaded from the archive.
        if (selection == null && playbackScreen != null && (CFR_INSTRUCTIONS.equals(selectedTabId)
                        || "CFR_DTC_TAB".equals(selectedTabId)) && PlaybackFileManagerEvent.isRecordingFromArchive()) {
            // Runs only for the CFR instructions or DTC tab, whose selection stays null. The
            // archive flag is reset so a later tab switch does not unload again.
            playbackScreen.unloadCurrentRecording();
            PlaybackFileManagerEvent.setRecordingFromArchive(false);
        }
    }

    @Override
    public void tabClosed(TabSelectionEvent e) {
        // Closing is handled entirely by the view.
        dlAppView.tabClosed(e);
    }

    /**
     * Called when tab that is selected is changed from 'Module Select' tab.
     */
    private void tabChangedFromSysSelect() {
        // Executes a JavaScript handler in the module select browser. If there is no browser it
        // does nothing. Because of the short-circuit, a disposed browser is reported as a failure
        // without calling execute.
        SystemSelectWebApplicationTabView systemSelectTabView = dlAppView.getSystemSelectTabView();
        if (systemSelectTabView.getBrowser() != null) {
            String jsCode = "__fdtdataloggerTabChangeHandler()";
            LOG.info("Executing: \"" + jsCode + "\"");

            if (systemSelectTabView.getBrowser().isDisposed() || !systemSelectTabView.getBrowser().execute(jsCode)) {
                LOG.error("*** CALL FAILED ***");
            }
        }
    }

    /**
     * Checks if tab selection is changed.
     *
     */
    private boolean isTabSelectionChanged() {
        // A null previous id, as on the first selection, counts as a change. A null current id
        // never does.
        return (selectedTabId != (null) && !selectedTabId.equals(prevSelectedTabId));
    }
}
