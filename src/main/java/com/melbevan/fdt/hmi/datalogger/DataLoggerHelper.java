package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdsp.quantity.unitspec.NoSuchUnitSpecElementException;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreenRD;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.parameterselect.AutoTriggerParametersPopup;
import com.melbevan.fdt.hmi.datalogger.parameterselect.AutoTriggerParametersPopupRDCfr;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterRdSelectScreen;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterSelectScreen;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.host.popups.ToolTipPopup;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfoList;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;
import com.melbevan.utils.io.SerializerDeserializer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to have common functions used for all versions.
 * 
 */
public class DataLoggerHelper {
	/**
	 * Java logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(DataLoggerHelper.class);
	/**
	 * Archive path.
	 */
	private static final String ARCHIVE_PATH = "\\archive";
	/**
	 * AutoTriggerParametersPopup created flag
	 */
	private static boolean isAutoTriggerParametersPopupActive = false; 

	/**
	 * Get sub argument from arguments by name
	 * 
	 * @param name
	 *            the name to search for
	 * @param arguments
	 *            the arguments to check
	 * @return the found argument with the name <b>name</b> or null
	 */
	public static Argument getArgument(final String name, final Argument[] arguments) {
		Argument foundArg = null;
		// The loop does not stop at a match, so when several arguments share the category the last
		// one is returned. It returns null when none match.
		for (Argument arg : arguments) {
			if (arg.getCategory().equals(name)) {
				foundArg = arg;
			}
		}
		return foundArg;
	}

	/**
	 * Method to update {@link SignalLiveDisplayConfiguration} according to current HMISignals.
	 * 
	 * @param hmiSignal
	 *            Signal to which the config has to be applied.
	 * @param isCFRMode
	 *            boolean to indicate whether cfr mode is enabled or not
	 */
	public static void updateSignalLiveDisplayConfiguration(final HmiSignal hmiSignal, final boolean isCFRMode) {
		// These defaults apply when the signal has no trigger settings or the live display has no
		// entry for it yet.
		WidgetType wt = WidgetType.DIGITAL;
		int areaHeight = 10;
		int ordering = -1;
		com.melbevan.otx.services.vehicle.model.RangeLimitsType triggerType = RangeLimitsType.NONE;
		double triggerLowerLimit = 0.0;
		double triggerUpperLimit = 100.0;
		boolean isTransition = false;
		int selectedState = -1;
		boolean stateNotEqualTo = false;
		int triggerId = 0;
		double minRange = hmiSignal.getDisplayRangeLow();
		double maxRange = hmiSignal.getDisplayRangeHigh();
		Signal signal = hmiSignal.getDiagnosticSignal();
		Command command = hmiSignal.getDiagnosticCommand();
		// Unit is taken from the signal, or from the command when there is no signal.
		Unit cachedUnit = null;
		if (signal == null) {
			cachedUnit = Common.getUserUnit(command, hmiSignal.getApplication());
		} else {
			cachedUnit = Common.getUserUnit(signal, hmiSignal.getApplication());
		}
		Units units = null;
		if (cachedUnit != null) {
			try {
				// A failed unit lookup is logged and leaves units null. The configuration is still
				// built and stored.
				units = cachedUnit.getMdxUnit();
			} catch (NoSuchUnitSpecElementException e) {
				LOG.error("Could not get mdx unit : {}", e);
			}
		}
		// prepare trigger values only if they are valid
		final TriggerSettings trigSettings = hmiSignal.getTriggerSettings();
		if (trigSettings != null) {
			triggerType = trigSettings.getTriggerType();
			// Limits are converted to mdx units so they match the units carried by the
			// configuration below.
			triggerLowerLimit = hmiSignal.convertValueUserToMdxUnits(trigSettings.getLowerLimit());
			triggerUpperLimit = hmiSignal.convertValueUserToMdxUnits(trigSettings.getUpperLimit());
			isTransition = trigSettings.getTransitionFlag();
			selectedState = trigSettings.getSelectedState();
			stateNotEqualTo = trigSettings.isStateNotEqualTo();
			triggerId = trigSettings.getTriggerId();
		}
		final XyPlotSeries.PlotType plotType = hmiSignal.getPlotType();
		// Get existing LiveDisplayConfiguration, and pull out the widgetType, ordering & areaHeight values. We'll use
		// them unless the Live Display hasn't added the signal, in which case we use the values above.
		final LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
		if (currentLDConfig != null) {
			Map<Signal, SignalLiveDisplayConfiguration> currentsignalConfiguration = currentLDConfig
					.getSignalLiveDisplayConfigurations();
			// This lookup happens before a command-only signal is turned into a Signal below. For
			// such a signal the key is null, and the defaults above stay whenever no entry comes
			// back.
			SignalLiveDisplayConfiguration signalConfig = currentsignalConfiguration.get(signal);
			if (signalConfig != null) {
				wt = signalConfig.getWidgetType();
				areaHeight = signalConfig.getAreaHeight();
				ordering = signalConfig.getOrder();
			}
		}

		// Prepare signal configuration object as per required
		final SignalLiveDisplayConfiguration config = new SignalLiveDisplayConfiguration(wt, ordering, areaHeight,
				minRange, maxRange, (plotType == XyPlotSeries.PlotType.FILL), triggerType, triggerLowerLimit,
				triggerUpperLimit, isTransition, selectedState, stateNotEqualTo, null, units, hmiSignal.getConveter());
		config.setTriggerId(triggerId);
		if (signal == null) {
			// A command-only HmiSignal gets a Signal built from its command, so it can be keyed in
			// both maps. In that case the command must be non-null.
			signal = new Signal(command.getMdlId(), command.getName(), command.getSignalId(), command.getLsb(),
					command.getMsb(), command.getSpec(), command.getModule(), command.getParameters(),
					command.getTitle(), command.getHelpTextId());
		}
		final SignalId tempID = new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(),
				signal.getLsb(), signal.getMsb());
		// Updates local map maintained in respective HMI strategy for trigger, height, minRange, maxRange & plot
		DetermineNewHmiRDStrategy.getStrategy(isCFRMode).updateConfigMap(tempID, config);

		// Update value stored to framework.
		updateExistingLiveDisplayConfiguration(signal, config);
	}

	/**
	 * Updates existing signal config map with new config.
	 * 
	 * @param signal
	 *            Is the signal entry whose value needs to be updated.
	 * @param config
	 *            is the new configuration to be applied.
	 */
	private static void updateExistingLiveDisplayConfiguration(final Signal signal,
			final SignalLiveDisplayConfiguration config) {
		final LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
		if (currentLDConfig != null) {
			Map<Signal, SignalLiveDisplayConfiguration> currentsignalConfiguration = currentLDConfig
					.getSignalLiveDisplayConfigurations();
			// Any existing entry for the signal is replaced. Without a current live display
			// configuration, nothing is stored in the framework.
			currentsignalConfiguration.put(signal, config);
			currentLDConfig.setSignalLiveDisplayConfigurations(currentsignalConfiguration);
		}
	}

	/**
	 * Method used to read CDTC format recorded files.
	 * 
	 * @param cfrDataDirectory
	 *            is the cfr data directory
	 * @param strDTCFileName
	 *            is the file name
	 * @return ModuleDTCInfoList Object for the file.
	 */
	public static ModuleDTCInfoList readDtcFormatData(final String cfrDataDirectory, final String strDTCFileName) {
		File file = null;
		if (PlaybackFileManagerEvent.isArchiveRecording()) {
			// Archived recordings are read from the archive subfolder of the recording directory.
			file = new File(cfrDataDirectory + ARCHIVE_PATH, strDTCFileName);
		} else {
			file = new File(cfrDataDirectory, strDTCFileName);
		}
		final BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();
		final SerializerDeserializer readerWriter = new OsgiJsonSerializerDeserializer(context);
		try {
			// Any read or parse failure is logged and yields null; the callers below turn that
			// into an empty result.
			return readerWriter.readValue(file, ModuleDTCInfoList.class);
		} catch (final Exception e) {
			LOG.error("Object not received", e);
			return null;
		}
	}

	/**
	 * Method to get list of ModuleDTCInfo of recorded files.
	 * 
	 * @param strDTCFileName
	 *            filename of the recorded file.
	 * @return current recorded files DTC list.
	 */
	public static List<ModuleDTCInfo> getCurrentRecordDTCData(final String strDTCFileName) {
		ModuleDTCInfoList moduleDTCInfoList = getModuleDTCInfoList(strDTCFileName);
		if (moduleDTCInfoList != null) {
			return moduleDTCInfoList.getModuleDtcInfoList();
		}
		// This never returns null: an unreadable file or an empty name gives an empty list.
		return new ArrayList<ModuleDTCInfo>();
	}

	/**
	 * Method to get list of not responded modules id.
	 * 
	 * @param strDTCFileName
	 *            filename of the recorded file.
	 * @return map of not responded module id to its pid
	 */
	public static Map<String, List<String>> getModuleNotRespondList(final String strDTCFileName) {
		ModuleDTCInfoList moduleDTCInfoList = getModuleDTCInfoList(strDTCFileName);
		if (moduleDTCInfoList != null) {
			return moduleDTCInfoList.getNotRespondPIDs();
		}
		// This never returns null: an unreadable file or an empty name gives an empty map.
		return new HashMap<String, List<String>>();
	}

	/**
	 * Method to display a popup listing the not responded modules Pids.
	 * 
	 * @param strMetaFileName
	 *            meta filename of the recorded file.
	 */
	public static void displayNotRespondPIDPopup(final String strMetaFileName) {
		List<String> messageLines = new ArrayList<String>();
		// The DTC data sits beside the meta file under the same name with the .cdtc extension, so
		// "rec.cjson" becomes "rec.cdtc".
		String strCDTCFileName = strMetaFileName.replace(".cjson", ".cdtc");
		Map<String, List<String>> mapNotRespond = getModuleNotRespondList(strCDTCFileName);
		for (Map.Entry<String, List<String>> entry : mapNotRespond.entrySet()) {
			// Modules with no unanswered PIDs are left out. Each listed module is followed by its
			// PIDs on tab-indented lines.
			if (!entry.getValue().isEmpty()) {
				messageLines.add(Translator.getMessage("module.name") + " : " + entry.getKey());
				for (String strPIDName : entry.getValue()) {
					messageLines.add("\t" + strPIDName);
				}
			}
		}
		// No popup is shown when no module has unanswered PIDs, which includes the case where the
		// file could not be read.
		if (!messageLines.isEmpty()) {
			String[] messages = messageLines.toArray(new String[messageLines.size()]);
			SimplePopupRunnable.showPopup(Translator.getMessage("cfr.notrespondpid"), messages, "fdt.ok", true);
		}
	}

	/**
	 * Method to get ModuleDTCInfoList object from dtc file.
	 * 
	 * @param strDTCFileName
	 *            is the filename of dtc module.
	 * @return ModuleDTCInfoList.
	 */
	private static ModuleDTCInfoList getModuleDTCInfoList(final String strDTCFileName) {
		File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
		String cfrDataDirectory = recordingDir.getPath();
		// An empty directory path or an empty file name both give null without reading anything.
		if (cfrDataDirectory.isEmpty()) {
			LOG.error("Could not get cfr data directory from framework!! : {}");
			return null;
		}
		if (!strDTCFileName.isEmpty()) {
			return readDtcFormatData(cfrDataDirectory, strDTCFileName);
		}
		return null;

	}

	/**
	 * Method to display popup for straight to live display.
	 */
	public static void showEntryPopupforSTpids() {
		// The popup is built and shown on the display thread. syncExec makes the caller wait until
		// the runnable, including the modal popup, returns.
		DisplayUtils.syncExec(new Runnable() {
			public void run() {
				String title = "ff.ss.data";
				// Only the title is translated here. The entries, which mix message keys with font
				// markers and line breaks, are passed to ToolTipPopup as they are and in this
				// order.
				String[] messages = new String[] { "LARGFONT", "ff.ss.is.temporary", "\n", "\n", "BOLDFONT",
						"nav.straight.to.live.disp", "\n", "\n", "other.nav.will.fail", "linx.ff.ss",
						"datalogger.data", "\n", "\n", "add.modules.pids.dont.bkup", "linx.ff.ss", "datalogger.data",
						"\n", "\n", "to.view", "linx.ff.ss", "start.again.from.self.tst", "\n", "\n", "\n",
						"fdt.note", "controls.disabled", "linx.ff.ss", "data.viewed.in.dl" };
				ToolTipPopup popup = new ToolTipPopup(Translator.getMessage(title), messages, "fdt.ok", true);
				popup.doModal();
			}
		});
	}

	/**
	 * Helper method to close the current live display.
	 * 
	 * @param isSendToCfrEnabled
	 *            determines whether the tools is in CFR or standalone mode.
	 * @param liveDisplayTab
	 *            TabItem liveDisplayTab
	 * @param liveDisplayScreen
	 *            LiveDisplayScreen liveDisplayScreen
	 * @param parameterSelectScreen
	 *            ParameterSelectScreen parameterSelectScreen
	 */
	public static void closeLiveDisplayAndUpdateParameterScreenHelper(final boolean isSendToCfrEnabled,
			final TabItem liveDisplayTab, final LiveDisplayScreen liveDisplayScreen,
			final ParameterSelectScreen parameterSelectScreen) {
		DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(isSendToCfrEnabled);
		// Nothing happens when no live display tab is open; otherwise both screens must be
		// non-null. The screen is stopped before it is closed and disposed. The stored signal
		// configuration is cleared before the parameter screen restarts the live display.
		if (liveDisplayTab != null) {
			liveDisplayScreen.stop();
			appView.closeExistingLiveDisplayScreen();
			liveDisplayScreen.dispose();
			LiveDisplaySignalConfig.clearConfig(isSendToCfrEnabled);
			parameterSelectScreen.clearSignalSelectionStatic();
			parameterSelectScreen.restartLiveDisplay();
		}
	}

	/**
	 * Helper method to do cfr parameter select.
	 * @param captureDurationVar capture duration var
	 * @param selectedSignals selected signal
	 * @param isSendToCfrEnabled
	 *            determines whether the tools is in CFR or standalone mode.
	 * @param captureDurationData duration data
	 * @param configMap config map
	 * @param sendToCfrVar send to cfr variable
	 * @param showLiveDisplayVar Live display veriable
	 * @param parameterSelectScreen param screen
	 * @param signalConfigVar config variable
	 */
	public static void doCFRParamSelect(final CFRCaptureSettings captureDurationVar, final List<HmiSignal> selectedSignals,
			final boolean isSendToCfrEnabled, final GuardedValue<CFRCaptureSettings> captureDurationData, final Map<SignalId, SignalLiveDisplayConfiguration> configMap,
			final GuardedValue sendToCfrVar, final GuardedValue showLiveDisplayVar, final ParameterSelectScreen parameterSelectScreen, final GuardedValue signalConfigVar){
		AutoTriggerParametersPopup popup = new AutoTriggerParametersPopup (selectedSignals,captureDurationVar, isSendToCfrEnabled);
		// The flag is raised before the modal call blocks and lowered on both outcomes, so it
		// reads true only while the popup is open.
		setAutoTriggerParametersPopupActive(true);
		popup.doModal();
		// 64 is the popup's confirming selection
		if (popup.getUserSelection() == 64) {
			setAutoTriggerParametersPopupActive(false);
			List<HmiSignal> deslectedSignal = new ArrayList<HmiSignal>();
			List<HmiSignal> checkedSignals = popup.getCheckedSignals();
			// This must run before the removal step, because it is what fills deslectedSignal.
			selectedSignalsChangedOrNotCheck(selectedSignals, isSendToCfrEnabled, deslectedSignal, checkedSignals);
			deSelectedSignalNotEmptyCheck(selectedSignals, parameterSelectScreen, deslectedSignal);
			// The durations are written into the caller's captureDurationVar object. When
			// captureDurationData is given, it is set to that same object.
			captureDurationVar.setDuration(popup.getDuration());
			captureDurationVar.setPreTriggerDuration(popup.getPreTriggerDuration());

			if (captureDurationData != null) {
				captureDurationData.setValue(captureDurationVar);
			}
			// This runs after unchecked signals were removed from selectedSignals, so their
			// entries are left out of the published config.
			updateandVerifySignalConfigVar(configMap, selectedSignals, signalConfigVar);
			// The send and show flags are set only on confirmation. A cancelled popup leaves
			// selectedSignals and every variable untouched.
			sendToCfrVar.setValue(true);
			showLiveDisplayVar.setValue(true);
		}else{
			setAutoTriggerParametersPopupActive(false);
		}
	}
	/**
	 * getter method for isAutoTriggerParametersPopupActive flag
	 * @return boolean
	 */
	protected static boolean getAutoTriggerParametersPopupActive (){
		return isAutoTriggerParametersPopupActive;
	}
	/**
	 * Setter method for isAutoTriggerParametersPopupActive flag
	 * @param isActive flag
	 */
	protected static void setAutoTriggerParametersPopupActive (boolean isActive){
		isAutoTriggerParametersPopupActive = isActive;
	}
  /**
   * Helper method do cfr parameter selection on remote diagnostics.
   * @param selectedSignals
   *            selected signals
   * @param captureDurationData
   *            channel capture duration
   * @param configMap live Display Configmap
   * @param sendToCfrVar varible to indicated it sending to cfr
   * @param showLiveDisplayVar varible to indicate showing live display.
   * @param parameterSelectScreen  paameasrScreen 
   * @param signalConfigVar sginal config map veriable.
   */
	protected static void doCFRParamSelectRemote(final List<HmiSignal> selectedSignals,
			final GuardedValue<CFRCaptureSettings> captureDurationData,
			final Map<SignalId, SignalLiveDisplayConfiguration> configMap, final GuardedValue sendToCfrVar,
			final GuardedValue showLiveDisplayVar, final ParameterRdSelectScreen parameterSelectScreen,
			final GuardedValue signalConfigVar) {
		List<TriggerSettings> triggerList = new ArrayList<TriggerSettings>();
		CFRCaptureSettings captureDurationVar = null;
		// The stored capture settings are reused when present; otherwise fresh defaults are used,
		// so the popup always gets a non-null settings object.
		if (captureDurationData != null) {
			captureDurationVar = captureDurationData.getValue();
		}
		if (captureDurationVar == null) {
			captureDurationVar = new CFRCaptureSettings();
		}
		addTriggSettings(selectedSignals, triggerList);

		AutoTriggerParametersPopupRDCfr popup = new AutoTriggerParametersPopupRDCfr(selectedSignals, captureDurationVar,
				true);
		popup.doModal();
		// 64 is the popup's confirming selection
		if (popup.getUserSelection() == 64) {
			List<HmiSignal> deslectedSignal = new ArrayList<HmiSignal>();
			List<HmiSignal> checkedSignals = popup.getCheckedSignals();
			// Remote diagnostics always passes true for CFR mode, which selects the CFR strategy
			// in updateSignalLiveDisplayConfiguration.
			selectedSignalsChangedOrNotCheck(selectedSignals, true, deslectedSignal, checkedSignals);
			deSelectedSignalNotEmptyCheckRemote(selectedSignals, parameterSelectScreen, deslectedSignal);
			captureDurationVar.setDuration(popup.getDuration());
			captureDurationVar.setPreTriggerDuration(popup.getPreTriggerDuration());
			if (captureDurationData != null) {
				captureDurationData.setValue(captureDurationVar);
			}
			updateandVerifySignalConfigVar(configMap, selectedSignals, signalConfigVar);
			sendToCfrVar.setValue(true);
			showLiveDisplayVar.setValue(true);
		}
	}

	/**
	 * Adds Trigger Settings for cfr
	 * 
	 * @param selectedSignals
	 *            signals
	 * @param triggerList
	 *            List of signals selected for Trigger
	 */
	private static void addTriggSettings(final List<HmiSignal> selectedSignals, List<TriggerSettings> triggerList) {
		for (HmiSignal hmsignal : selectedSignals) {
			// Every selected signal must have trigger settings, or this throws.
			// updateSignalLiveDisplayConfiguration, by contrast, falls back to defaults when there
			// are none.
			if (hmsignal.getTriggerSettings().getTriggerType() != RangeLimitsType.NONE) {
				triggerList.add(hmsignal.getTriggerSettings());
			}
		}
	}

	/**
	 * Helper method to remove signal if the signal is unchecked from AutoTriggerParametersPopup.
	 * 
	 * @param selectedSignals
	 *            signals
	 * @param parameterSelectScreen
	 *            param select screen to cfr live display
	 * @param deslectedSignal
	 *            List of unchecked signals
	 */
	private static void deSelectedSignalNotEmptyCheck(final List<HmiSignal> selectedSignals,
			final ParameterSelectScreen parameterSelectScreen, final List<HmiSignal> deslectedSignal) {
		if (!deslectedSignal.isEmpty()) {
			for (HmiSignal hmiSignal : deslectedSignal) {
				// remove drops only the first equal element, so a signal listed twice keeps one
				// copy.
				selectedSignals.remove(hmiSignal);
			}
			parameterSelectScreen.removeAutoTriggerredSignals(deslectedSignal);
		}
	}

	/**
	 * Helper method to remove signal if the signal is unchecked from AutoTriggerParametersPopup in the case of
	 * diagnostics.
	 * 
	 * @param selectedSignals
	 *            signals
	 * @param parameterSelectScreen
	 *            param select screen to cfr live display
	 * @param deslectedSignal
	 *            List of unchecked signals
	 */
	private static void deSelectedSignalNotEmptyCheckRemote(final List<HmiSignal> selectedSignals,
			final ParameterRdSelectScreen parameterSelectScreen, final List<HmiSignal> deslectedSignal) {
		if (!deslectedSignal.isEmpty()) {
			for (HmiSignal hmiSignal : deslectedSignal) {
				selectedSignals.remove(hmiSignal);
			}
			parameterSelectScreen.removeAutoTriggerredSignals(deslectedSignal);
		}
	}

	/**
	 * Helper method to check changed signals or unchecked signals.
	 * 
	 * @param selectedSignals
	 *            is a list containing selected signals
	 * @param isSendToCfrEnabled
	 *            determines whether the tools is in CFR or standalone mode.
	 * @param deslectedSignal
	 *            is a list having unchecked signal
	 * @param checkedSignals
	 *            is a list having checked signals
	 */
	private static void selectedSignalsChangedOrNotCheck(final List<HmiSignal> selectedSignals,
			final boolean isSendToCfrEnabled, List<HmiSignal> deslectedSignal, List<HmiSignal> checkedSignals) {
		// Triggered signals left unchecked in the popup are collected into deslectedSignal; all others get their
		// live display configuration updated.
		for (HmiSignal signal : selectedSignals) {
			// Signals are only collected here, not removed. Removing from selectedSignals while
			// iterating over it would throw ConcurrentModificationException, so removal happens
			// afterwards. A signal without a trigger is always kept, whether or not it was
			// checked.
			if ((signal.getTriggerSettings().getTriggerType() != RangeLimitsType.NONE)
					&& !checkedSignals.contains(signal)) {
				deslectedSignal.add(signal);
			} else {
				updateSignalLiveDisplayConfiguration(signal, isSendToCfrEnabled);
			}
		}
	}

	/**
	 * Method to verify the signalConfigVar variable.
	 * 
	 * @param configMap
	 *            Current list
	 * @param selectedSignals
	 *            A list containing selectedSignals
	 * @param signalConfigVar
	 *            signal config map
	 */
	private static void updateandVerifySignalConfigVar(final Map<SignalId, SignalLiveDisplayConfiguration> configMap,
			final List<HmiSignal> selectedSignals, final GuardedValue signalConfigVar) {
		LOG.trace("Datalogger : updating variable signalConfigVar...");
		// keep only the config entries whose DID matches a selected signal
		MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper = new MapWrapper<SignalId, SignalLiveDisplayConfiguration>();
		for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : configMap.entrySet()) {
			for (HmiSignal signal : selectedSignals) {
				// An entry is put once for each matching signal. Repeats reuse the same key, so
				// the map still holds it once.
				if (entry.getKey().getDidId() == signal.getDidNumber()) {
					configMapWrapper.put(entry.getKey(), entry.getValue());
				}
			}
		}
		// The variable gets a new map each time, replacing its previous value rather than merging
		// with it.
		signalConfigVar.setValue(configMapWrapper);
	}

	/**
	 * Create Recording File Name for Base Meta and DTC Data File
	 * 
	 * @param strFile
	 *            is a file
	 * @return Recording File Name
	 */
	public static String createRecordingFileName(final String strFile) {
		Date recordDate = RecordingUtils.getRecordingDate(strFile);
		char symbol = '_';
		// The stamp is the text between the first and the last '_', so the name needs at least two
		// underscores. With fewer, the end index falls before the start and subSequence throws.
		// For "A_B_C.cdtc" the stamp is "B".
		String dateAndTimeValue = strFile.subSequence(strFile.indexOf(symbol) + 1, strFile.lastIndexOf(symbol))
				.toString();
		// This is a twelve-hour clock with an AM/PM marker, and the time part holds colons.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM_dd_yyyy_hh:mm:ssa");
		// Every occurrence of the stamp in the name is replaced, not only the one between the
		// underscores. "A_B_C.cdtc" becomes "A_" plus the formatted date plus "_C.cdtc", and the
		// extension is stripped next.
		String recFileName = strFile.replace(dateAndTimeValue, dateFormat.format(recordDate));
		recFileName = recFileName.replace(".cdtc", "");
		return recFileName;
	}

	/**
	 * Helper method to display info popup.
	 * 
	 * @return true if continue is sleected
	 */
	public static boolean showAddLastSelectedPidsPopUp() {
		String[] messages = { Translator.getMessage("previous.pids.apply") + "\n",
				Translator.getMessage("restore.selected.pids?") };
		return SimplePopupRunnable.showPopup(Translator.getMessage("datalogger.pidsselected"), messages, "fdt.no",
				"fdt.yes", true);
	}

	/**
	 * Helper method to display info popup.
	 * 
	 * @return true if continue is selected
	 */
	public static boolean showInfoPopUp() {
		String[] messages = new String[1];
		messages[0] = Translator.getMessage("send.Configuration.To.CFR");
		return SimplePopupRunnable.showPopup("datalogger.info", messages, "fdt.cancel", "fdt.continue", true);
	}
	/**
	 * Compare all config map input param exist in the HMI duplicate List. If all signals already present in the HMI list
	 * return true else return false.
	 * @param hmiSignals HMI signal list
	 * @param signal signal list.
	 * @return signals signals already present or not.
	 */
	public static boolean isSignalsAlreadyPresent(List<HmiSignal> hmiSignals, List<SignalId> signal) {
		boolean bHmiSignFound;
		// The result is true only if every HMI signal's id matches some entry in signal. An empty
		// hmiSignals list gives true, and the first HMI signal without a match returns false at
		// once.
		for(int i=0; i < hmiSignals.size(); i++){
			bHmiSignFound = false;
			for (int j = 0; j < signal.size(); j++) {
				if (hmiSignals.get(i).getSignalID().equals(signal.get(j).getId())) {
					bHmiSignFound = true;
					break;
				}
			}
			
			//if signals already not present in the list
			if(!bHmiSignFound){			
				return false;
			}
		}
		return true;
	}

	/**
	 * Helper method to close the current live display.
	 * @param isSendToCfrEnabled is send to cfr mode
	 * @param liveDisplayTab live display tab
	 * @param liveDisplayScreen live display screen
	 * @param parameterSelectScreen rd param screen.
	 */
	public static void closeRdLiveDisplayAndUpdateParameterScreenHelper(final boolean isSendToCfrEnabled,
			final TabItem liveDisplayTab, final LiveDisplayScreenRD liveDisplayScreen, 
			final ParameterRdSelectScreen parameterSelectScreen) {
		DataLoggerRdApplicationView appView = DataLoggerRdApplicationView.getSingleton(isSendToCfrEnabled);
		// This is the same sequence as closeLiveDisplayAndUpdateParameterScreenHelper, applied to
		// the remote diagnostics view and screens.
		if (liveDisplayTab != null) {
			liveDisplayScreen.stop();
			appView.closeExistingLiveDisplayScreen();
			liveDisplayScreen.dispose();
			LiveDisplaySignalConfig.clearConfig(isSendToCfrEnabled);
			parameterSelectScreen.clearSignalSelectionStatic();
			parameterSelectScreen.restartLiveDisplay();
		}
		
	}
}
