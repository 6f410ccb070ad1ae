/*
 * Handles tab selection and close events for the data logger application view. tabSelected first
 * records the new and previous tab ids, then dispatches on the tab id string to a per-tab handler.
 * That handler adjusts static-signal flags, saves or restores the live display configuration and
 * appends a context-help key. getPBTabScreen then installs the help button and tells the playback
 * screen whether it was selected or left. The navigation id in selection, the system-tab flag and
 * the previous tab id persist between events, so each selection depends on earlier ones;
 * informationScreenFromPlayback is static and shared by all instances.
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
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreenRD;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterRdSelectScreen;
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
 * This is standard listener implementation
 * class for capturing the tab selection and tab close actions
 *
 */
//CHECKSTYLE:OFF
public class DlRdAppViewTabSelectionListenerImpl implements TabSelectionListener {

	private static final Logger LOG = LoggerFactory.getLogger(DlRdAppViewTabSelectionListenerImpl.class);
	private DataLoggerRdApplicationView dlAppView;
	private DataLoggerRdApplicationViewUtil dlAppViewUtil;
	private String selectedTabId;
	private boolean systemTabSelected = false;
	/**
	 * Static, so a value set through setInformationScreenFromPlayback is seen by every instance;
	 * while true, selecting the live display tab closes the info tab.
	 */
	private static boolean informationScreenFromPlayback = false;
	/**
	 * Tab id of the CFR upload introduction tab, compared in getPBTabScreen.
	 */
	private static final String CFR_INSTRUCTIONS = "CFRUploadIntroduction";
	private boolean playbackTabSelected = false;
	private String prevSelectedTabId;
	/**
	 * Navigation id of the last recognized tab; it is never reset, so a tab that matches no branch
	 * in selectedTabId keeps the previous event's value.
	 */
	private NavigationChangedCommandReceiver.NavigationId selection = null;
	/**
	 * Per-event flag, cleared at the start of every tabSelected and set only by the playback
	 * branch.
	 */
	private boolean bplaybackTabSelected = false;
	/**
	 * Defaults to true; while false, selecting the playback tab does not call
	 * onPlaybackScreenTabSelected.
	 */
	private boolean playbackExecution = true;
		

	public DlRdAppViewTabSelectionListenerImpl(DataLoggerRdApplicationView dlAppView,
			DataLoggerRdApplicationViewUtil dlRdapplicationViewUtil) {
		this.dlAppView = dlAppView;
		this.dlAppViewUtil = dlRdapplicationViewUtil;
	}

	/**
	 * Get the playbackTab State
	 */
	public boolean getplaybackTabSelected() {
		return playbackTabSelected;
	}


	/**
	 * Set the playbackTab State
	 */
	public void setplaybackTabSelected(boolean pbTabSelected) {
		playbackTabSelected = pbTabSelected;
	}

	/**
	 * Get the playbackTab Execution
	 */
	public boolean getplaybackExceution() {
		return playbackExecution;
	}

	/**
	 * Set the playbackTab Execution
	 */
	public void setplaybackExecution(boolean pbTabExec) {
		playbackExecution = pbTabExec;
	}
	
	/**
	 * Get selected tab id
	 * 
	 * @return subtab id
	 */
	public String getSelectedTabId() {
		return selectedTabId;
	}
	
	public static void setInformationScreenFromPlayback(boolean informationScreenFromPlayback) {
		DlRdAppViewTabSelectionListenerImpl.informationScreenFromPlayback = informationScreenFromPlayback;
	}
	
	/**
	 * {@inheritDoc}
	 *
	 * @see TabSelectionListener#tabSelected(TabSelectionEvent)
	 */
	@Override
	public void tabSelected(TabSelectionEvent e) {
		// Every event starts with the video help key; the tab handlers append their own key, and
		// the whole list is passed to setupContextHelpButton.
		List<String> helpItems = new ArrayList<>();
		helpItems.add("help_videos_resource");
		bplaybackTabSelected = false;

		// Must run before the dispatch, since it moves the old id into prevSelectedTabId and
		// stores the new one that the branches test.
		selectTabItem(e);
		if (null != selectedTabId) {
			selectedTabId(helpItems);
		}
		// Runs even when the tab id is null, so the help button is refreshed on every event.
		getPBTabScreen(selection, bplaybackTabSelected, helpItems);
	}
	
	/**
	 * Only one branch runs per event; the live display branch also requires the tab to differ from
	 * the previous one, so reselecting that tab repeats none of its work.
	 */
	private void selectedTabId(List<String> helpItems) {
		if ("DL_SYSTEM_SELECT_TAB".equals(selectedTabId)) {
			selection= NavigationChangedCommandReceiver.NavigationId.MODULE_SYSTEM_TAB;
			selectDlSystemSelectTab(helpItems);
		}
		else if ("DL_PLAYBACK_TAB".equals(selectedTabId)
				|| "CFR_PLAYBACK_TAB".equals(selectedTabId)) {
			selection= NavigationChangedCommandReceiver.NavigationId.PLAYBACK_TAB;
			bplaybackTabSelected = selectDlPlaybackTab();
		}
		else if ("DL_PARAM_SELECT_TAB".equals(selectedTabId)) {
			selection= NavigationChangedCommandReceiver.NavigationId.PARAMETER_SELECT_TAB;
			selectDlParamSelectTab(helpItems);
		}
		else if ("DL_LIVE_DISPLAY_TAB".equals(selectedTabId) && isTabSelectionChanged()) {
			selection = doLiveDisplayTab(helpItems);
		} else if ("CFR_DTC_TAB".equals(selectedTabId)) {
			// The CFR DTC screen is shown only once its tab view exists.
			if (dlAppViewUtil.getCfrDtcTabView() != null) {
				selectCfrDtcTab();
			}
		}
		// Checked after the branch so that a system-select flag set on an earlier event is seen
		// when the parameter tab is chosen.
		selectDlParamSelect();
	}
	
	private NavigationChangedCommandReceiver.NavigationId doLiveDisplayTab(List<String> helpItems) {
		NavigationChangedCommandReceiver.NavigationId selection = selectDlLiveDisplayTab(helpItems);
		if (dlAppView.isLiveDisplayPresent()) {
			liveDisplayPresent();
			getLDTabScreen();
		}
		return selection;
	}
	
	private void selectTabItem(TabSelectionEvent e) {
		TabItem selectedTabItem = e.getTabItem();
		// The previous id is saved before being overwritten so isTabSelectionChanged can compare
		// the two.
		prevSelectedTabId = selectedTabId;
		selectedTabId = selectedTabItem.getTabId();
		LiveDisplayHelper.setSelectedTab(selectedTabId);
		// Any tab other than the two playback tabs clears the screen capture file name.
		if (!"DL_PLAYBACK_TAB".equals(selectedTabId)
				&& !"CFR_PLAYBACK_TAB".equals(selectedTabId)) {
			ScreenCapture.setFileName(null);
		}
	}
	
	private void selectDlParamSelect() {
		if ("DL_PARAM_SELECT_TAB".equals(selectedTabId) && systemTabSelected) {
			tabChangedFromSysSelect();
			systemTabSelected = false;
		}
	}
	
	private void liveDisplayPresent() {
		ParameterRdSelectScreen parameterSelectScreen = dlAppView
				.getParameterSelectScreen();
		// Restarts only when a description change is pending; otherwise the live display is left
		// running as it is.
		if (parameterSelectScreen.getDescriptionChanged() != null) {
			parameterSelectScreen.updateDescriptionsForVcmmSignals();
			parameterSelectScreen.restartLiveDisplay();
			return;
		}
	}
	
	private NavigationChangedCommandReceiver.NavigationId selectDlLiveDisplayTab(List<String> helpItems) {
		// This is the only place that turns the static-signals flags on; the system, playback and
		// parameter tabs turn them off.
		if (LiveDisplayHelper.isStaticSignalsPresent()) {
			TabBar.setLiveDisplayWithStaticSignals(true);
			ApplicationHostHeader.setLiveDisplayWithStaticSignals(true);
		}
		DataLoggerRdApplicationView.liveDisplayActive(true);
		NavigationChangedCommandReceiver.NavigationId selection = NavigationChangedCommandReceiver.NavigationId.LIVE_DISPLAY_TAB;
		if (informationScreenFromPlayback) {
			dlAppView.closeInfoTab();
		}
		helpItems.add("Datalogger");
		return selection;
	}
	
	private void selectDlSystemSelectTab(List<String> helpItems) {
		TabBar.setLiveDisplayWithStaticSignals(false);
		ApplicationHostHeader.setLiveDisplayWithStaticSignals(false);
		// Stays true until the parameter tab is next selected, when selectDlParamSelect runs the
		// page handler and clears it; for example, system tab, then live display, then parameter
		// tab still triggers the handler.
		systemTabSelected = true;
		helpItems.add("datalogger_module_select");
		
		LiveDisplayHelper.clearStaticSignalsFromRdDatalogger();
		// The live display configuration is saved before leaving, and fast track mode is switched
		// off.
		if (dlAppView.isLiveDisplayPresent()) {
			LiveDisplayScreenRD liveDisplayScreen = dlAppView.getLiveDisplayScreen();
			liveDisplayScreen.saveLiveDisplayConfiguration();
			if (dlAppView.isFastTrack()) {
				dlAppView.setFastTrack(false);
			}
		}

	}


	private boolean selectDlPlaybackTab() {
		TabBar.setLiveDisplayWithStaticSignals(false);
		ApplicationHostHeader.setLiveDisplayWithStaticSignals(false);
		// Always true; it is returned into the per-event flag and also copied into
		// playbackTabSelected, which within this class only the setter can clear.
		boolean bplaybackTabSelected = true;
		setplaybackTabSelected(true);
		LiveDisplayHelper.clearStaticSignalsFromRdDatalogger();
		return bplaybackTabSelected;
	}
	
	private void selectDlParamSelectTab(List<String> helpItems) {
		TabBar.setLiveDisplayWithStaticSignals(false);
		ApplicationHostHeader.setLiveDisplayWithStaticSignals(false);
		DataLoggerRdApplicationView.liveDisplayActive(false);
		helpItems.add("datalogger_pid_select");

		// With an info tab open and a live display present, the view closes the info tab and
		// returns to the parameter screen.
		if (dlAppViewUtil.getInfoTabView() != null && dlAppView.isLiveDisplayPresent()) {
			dlAppView.closeInfoandGotoSelectParamScreen();
		}
		// Saves the live display configuration and copies the current signal configurations into
		// the util before the static signals are cleared, so the parameter screen sees the last
		// setup.
		if (dlAppView.isLiveDisplayPresent()) {
			LiveDisplayScreenRD liveDisplayScreen = dlAppView.getLiveDisplayScreen();
			liveDisplayScreen.saveLiveDisplayConfiguration();
			dlAppViewUtil.updateLastLiveDisplaySignalConfig();
			dlAppViewUtil.updateCaptureSettings();
			if (LiveDisplaySignalConfig.getCurrentLiveDisplayConfig() != null) {
				dlAppViewUtil.setLiveDisplaySignalConfig(
						LiveDisplaySignalConfig.getCurrentLiveDisplayConfig().getSignalLiveDisplayConfigurations());
			}
			LiveDisplayHelper.clearStaticSignalsFromRdDatalogger();
		}
	}

	private void getLDTabScreen() {
		LiveDisplayScreenRD liveDisplayScreen = dlAppView.getLiveDisplayScreen();
		// When a configuration exists and the user cancelled the communications popup, a reset
		// command runs asynchronously and the rapid data stop flag is cleared; otherwise a pending
		// unit change is announced on the singleton's live display screen.
		if (LiveDisplaySignalConfig.getCurrentLiveDisplayConfig() != null
				&& liveDisplayScreen.getBUserCancelledCommsPopup()) {
			DataLoggerCheckAndResetLiveDisplayCommand dataLoggerResetLiveCommand = new DataLoggerCheckAndResetLiveDisplayCommand();
			CommandUtil.invokeCommandAsync(dataLoggerResetLiveCommand);
			liveDisplayScreen.setRapidDataStop(false);
		} else if (DataLoggerRdApplicationView.getSingleton(false).getLiveDisplayScreen()
				.isUnitChangeEnabled()) {
			DataLoggerRdApplicationView.getSingleton(false).getLiveDisplayScreen()
					.unitChangeNotification();
		}
	}

	private void selectCfrDtcTab() {
		// Runs later on the display thread, so the screen appears after this event returns; the
		// DTC flag is set on the file manager helper before the screen opens.
		DisplayUtils.asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if (null != dlAppView) {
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

	private void getPBTabScreen(NavigationChangedCommandReceiver.NavigationId selection, boolean bplaybackTabSelected, List<String> helpItems) {
		// Installed on every event with the keys collected by the handlers.
		dlAppView.setupContextHelpButton(helpItems);
		DlPlaybackScreenImpl playbackScreen = dlAppView.getPlayBackScreen();
		// Once any navigation id has been set, each event either selects or deselects the playback
		// screen, so moving from playback to another tab calls onPlaybackScreenTabDeselected.
		if (null != selection &&  null != playbackScreen) {
			selectPlaybackTab(bplaybackTabSelected, playbackScreen);
		}
		// Applies only before any navigation id was set: choosing the CFR introduction or DTC tab
		// while an archived recording is loaded unloads it and clears the archive flag.
		if (selection == null && playbackScreen != null
				&& (CFR_INSTRUCTIONS.equals(selectedTabId) || "CFR_DTC_TAB".equals(selectedTabId))
				&& PlaybackFileManagerEvent.isRecordingFromArchive()) {
			playbackScreen.unloadCurrentRecording();
			PlaybackFileManagerEvent.setRecordingFromArchive(false);
		}
	}
	
	private void selectPlaybackTab(boolean bplaybackTabSelected, DlPlaybackScreenImpl playbackScreen) {
		if (bplaybackTabSelected) {
			pausePlaybackScreen(playbackScreen);
		} else {
			playbackScreen.onPlaybackScreenTabDeselected();
		}
	}
	
	private void pausePlaybackScreen(DlPlaybackScreenImpl playbackScreen) {
		// playbackTabselected is signalled only when a live display exists; the screen's own
		// selection handling is gated by playbackExecution.
		if (dlAppView.isLiveDisplayPresent()) {
			playbackScreen.playbackTabselected(true);
		}
		if (getplaybackExceution()) {
			playbackScreen.onPlaybackScreenTabSelected();
		}
	}
	/**
	 * {@inheritDoc}
	 *
	 * @see TabSelectionListener#tabClosed(TabSelectionEvent)
	 */
	@Override
	public void tabClosed(TabSelectionEvent e) {
		// Closing is handled entirely by the view.
		dlAppView.tabClosed(e);
	}

	/**
	 * Tab changed from system select.
	 */
	private void tabChangedFromSysSelect() {
		final SystemSelectWebApplicationTabView systemSelectTabView = dlAppView
				.getSystemSelectTabView();
		// Runs the page's tab change handler in the system select browser; the disposed check
		// comes first, so a disposed browser is logged as a failure without calling execute, and a
		// false result from execute is logged the same way.
		if (systemSelectTabView.getBrowser() != null) {
			String jsCode = "__fdtdataloggerTabChangeHandler()";
			LOG.info("Executing: \"" + jsCode + "\"");
			if (systemSelectTabView.getBrowser().isDisposed()
					|| !systemSelectTabView.getBrowser().execute("__fdtdataloggerTabChangeHandler()")) {
				LOG.error("*** CALL FAILED ***");
			}
		}
	}

	/**
	 * @return true if the selected tab differs from the previously selected one
	 */
	private boolean isTabSelectionChanged(){
		// Null-safe; on the first event prevSelectedTabId is null, so any non-null id counts as
		// changed.
		return selectedTabId != null && !selectedTabId.equals(prevSelectedTabId);
	}
	
}
