/*
 * Coordinates the data-logger application. It holds the system, command, signal and configuration
 * selections that the system-select, parameter-select, live-display and playback screens share,
 * builds the comms session from them, and reacts to key-state, negative-response, tool-change and
 * playback commands. startDataLogger registers this object with the command framework, opens
 * system select, and then blocks on each screen's worker thread before deregistering. stopApp
 * interrupts those threads, replaces the shared collections with fresh ones and drops the lazily
 * created helpers, so the next run starts from empty state. Key-state failures, module responses
 * and tool switches often end in a restart of the live display.
 */
package com.melbevan.fdt.application.datalogger;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.etis.vehicle.manufacturer.VehicleProgram;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.tools.framework.ModuleSelectionReceiver;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.iocontrol.ModuleSFDSecurityManager;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.OTAEventPopup;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.datalogger.converter.UnitConverterRunnable;
import com.melbevan.fdt.application.datalogger.feedback.DLFeedback;
import com.melbevan.fdt.application.datalogger.helpers.ConfigHelper;
import com.melbevan.fdt.application.datalogger.helpers.DataloggerUtil;
import com.melbevan.fdt.application.datalogger.livedisplay.LiveDisplay;
import com.melbevan.fdt.application.datalogger.parameterselect.ParameterSelect;
import com.melbevan.fdt.application.datalogger.playback.Playback;
import com.melbevan.fdt.application.datalogger.systemselect.InPersonRegressionScriptPID;
import com.melbevan.fdt.application.datalogger.systemselect.SystemSelect;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.GetRegressionScriptDIDResponse;
import com.melbevan.fdt.hmi.datalogger.commands.CommsCancelStateUpdateCommand;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCheckKSMCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerIPRegressionScriptCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerRecordingCloseCommand;
import com.melbevan.fdt.hmi.datalogger.commands.DataloggerGetConverterCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.InstrumentationSettingsCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.ReinitializeLiveDisplayScreenCommand;
import com.melbevan.fdt.hmi.datalogger.commands.TriggerStateUpdateCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.playback.PlaybackLayout;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.commands.NonAppCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.selftest.SelftestToDlConfig;
import com.melbevan.fdt.hmi.selftest.commands.SendToDataLoggerCommandReceiver;
import com.melbevan.fdt.hmi.tools.commands.ArchivingPopupCommand;
import com.melbevan.fdt.hmi.tools.commands.ArchivingReceiver;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.hmi.tools.common.playbackservice.DeregisterPlaybackChangeListener;
import com.melbevan.fdt.hmi.tools.common.playbackservice.LoadPlaybackListener;
import com.melbevan.fdt.hmi.tools.common.playbackservice.RegisterPlaybackChangeListener;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.deviceconnection.command.PauseBatteryMonitor;
import com.melbevan.otx.services.deviceconnection.command.ResumeBatteryMonitor;
import com.melbevan.otx.services.deviceconnection.exception.BatteryVoltageException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.command.SaveRecordingArchiveMetadata;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data Logger application: system and parameter selection, live display and
 * playback.
 */
public class DataLoggerImpl extends CommsServicesReadPCM implements DataLoggerCheckKSMCommandReceiver, DataloggerGetConverterCommandReceiver, ArchivingReceiver,
        DataLoggerRecordingCloseCommand, ToolChangeListener, NonAppCommandReceiver, SendToDataLoggerCommandReceiver, LoadPlaybackListener,
        NonAppReleaseFocusCommandReceiver, DataLoggerIPRegressionScriptCommandReceiver, ModuleSelectionReceiver,
        InstrumentationSettingsCommandReceiver {
	
    private KeyStateManager keyStateManager;
    private DLFeedback objDLFeedBack;    
    private static final Logger LOG = LoggerFactory.getLogger(DataLoggerImpl.class);
    /**
     * Systems chosen on the system tab. Replacing them through setSelectedSystemGroups also clears
     * the comms service and arms the one-time instruction screen.
     */
    private ArrayList<Group> selectedSystemGroups = new ArrayList<>();
    /**
     * The validated and selected command and signal lists are held by reference. Setters swap in
     * the caller's list and getters hand out the live list, so a caller that changes a returned
     * list changes this state.
     */
    private List<Command> validatedCommands = new ArrayList<>();
    private List<Signal> validatedSignals = new ArrayList<>();
    private List<Command> selectedCommands = new ArrayList<>();
    private List<Signal> selectedSignals = new ArrayList<>();
    private List<MultiSignal> multiSignals = new ArrayList<>();
    /**
     * Per-signal live display settings that createSession passes to the comms service together
     * with the filtered signals.
     */
    private Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap = new HashMap<>();
    private Map<SignalId, SignalLiveDisplayConfiguration> retrievedSignalConfigMap = new HashMap<>();
    private SystemSelect systemSelect;
    private ParameterSelect parameterSelect;
    private LiveDisplay liveDisplay;
    private InPersonRegressionScriptPID ipRegressionScript;
    private Playback playback;
    /**
     * Rapid rate per node address. setRapidRateNode keeps the first rate recorded for an address.
     */
    private Map<Integer, RapidRate> possibleRapidRateMap = new HashMap<>();
    private List<MMSignal> measurementSignals = new ArrayList<>();
    private HookupPopupHelper hookupHelper;
    /**
     * Set by setSelectedSystemGroups and cleared by showSystemInstructionScreen, so the
     * instruction screen is considered at most once per system selection.
     */
    private boolean isSystemTab = false;
    /**
     * Written only by checkModuleForOTANRC and checkOTANRC, and reset before each module's
     * negative responses are examined.
     */
    private boolean otaNRCStatus;
    private UnitConverterRunnable converterRunnable;
    private ConfigHelper configHelper;
    private String recordingFolder;
    private ArchiveRecordingInfo archiveRecordingInfo;
    /**
     * Playback request held by broadcastLoadPlayback when it arrives before the playback screen
     * object exists.
     */
    private PlaybackFileManagerEvent autoLoadPlaybackFileEvent = null;
    /**
     * Alternates the outcome of checkKSMForNegativeResponse: with the key on, the first negative
     * response restarts the live display and sets this flag, and the next one shows the popup,
     * closes the display and clears the flag.
     */
    private boolean isLiveDisplayNegResponse = false;
    /**
     * Declared volatile, so a write made through the setter on one thread is visible to the check
     * in handleUnrecognisedResponse on another.
     */
    private volatile boolean unrecognisedResponseNotified;
    /**
     * Handle returned by BusyScreenManager in showBusyScreen. closeBusyScreen passes it back and
     * then clears it.
     */
    private BusyScreenData busyScreenData = null;
	private List<Module> respondingModules = new ArrayList<>();

	/**
	 * Created once by startDataLogger. stopApp uses it on a real connection to lock SFD modules
	 * and then drops it in clearObjects.
	 */
	private ModuleSFDSecurityManager sfdManager = null;
	/**
	 * Name of the module parameter that isBEV reads from the module it picks.
	 */
	private static final String DATALOGGER_KEY_STATE_TYPE = "DATALOGGER_KEY_STATE_TYPE";

    /**
     * The runnable is created once and kept until stopApp clears it, so repeated calls run execute
     * on the same object again.
     */
    public void startConverterThread() {
        if (converterRunnable == null) {
            converterRunnable = new UnitConverterRunnable(this);
        }
        converterRunnable.execute();
    }

    /**
     * Returns null before the first startConverterThread call and after stopApp has cleared the
     * runnable.
     */
    public Thread getConverterThread() {
        return converterRunnable != null ? converterRunnable.getThread() : null;
    }

    /**
     * Appends without any duplicate check. The list is replaced with an empty one by stopApp.
     */
    public void addMutiSignal(MultiSignal multiSignal) {
        multiSignals.add(multiSignal);
    }

    public List<MultiSignal> getMultiSignals() {
        return multiSignals;
    }

    public ArrayList<Group> getSelectedSystemGroups() {
        return selectedSystemGroups;
    }

    /**
     * Stores the caller's list itself, not a copy, and clears the comms service so a later session
     * is built for the new systems.
     */
    public void setSelectedSystemGroups(ArrayList<Group> selectedSystemGroups) {
        LOG.trace("Datalogger : Setting Selected Systems");
        isSystemTab = true;
        setCommsService(null);
        this.selectedSystemGroups = selectedSystemGroups;
    }

    /**
     * Runs only once after each system selection: the flag is cleared first, so a second call does
     * nothing until setSelectedSystemGroups runs again.
     */
    public void showSystemInstructionScreen() {
        if (isSystemTab()) {
            isSystemTab = false;
            LOG.trace("Datalogger : Showing System Instruction Screen : {}", isSystemTab());
            // For each selected module, the parameter-carrying copy is looked up and the parameter
            // named by getMMLParameter is read. Only the first module whose value is non-empty
            // gets a hookup screen, and the break ends the search there.
            for (Module module : getAllSelectedModules()) {
                final Module moduleWithParams = getModuleWithParameters(module);
                String instructionMmlParam = getMMLParameter(moduleWithParams);
                String screenValue = CommonParamUtils.getModuleParameter(moduleWithParams, instructionMmlParam);
                if (!screenValue.isEmpty()) {
                    LOG.info("Trying to display hookup DATALOGGER_INFO_SCREEN : {} - {}", screenValue,
                            moduleWithParams.getAcronym());
                    String str = String.format("Trying to display hookup DATALOGGER_INFO_SCREEN : %s - %s",
                            screenValue, moduleWithParams.getAcronym());
                    AuthorLogUtil.createAuthorLogInfo(getApplication(), str);

                    getHookupHelper().showGeneralHookupScreen(instructionMmlParam, moduleWithParams,
                            null);
                    break;
                }
            }
        }
    }

	/**
	 * Matches by acronym against the full module list, whose entries carry the parameters. If no
	 * acronym matches, the module passed in is returned unchanged.
	 */
	private Module getModuleWithParameters(final Module moduleFromSystem) {
		for (Module module : getModulesAndSystems().getModules()) {
			if (moduleFromSystem.getAcronym().equals(module.getAcronym())) {
				return module;
			}
		}
		return moduleFromSystem;
	}

	/**
	 * Looks for a parameter whose id is "MODULEGROUP_" followed by the moidref of the first
	 * selected module group. For example, a group with moidref "G7" matches a parameter with id
	 * "MODULEGROUP_G7". With no selected groups or no such parameter, "" is returned.
	 */
	private String getMMLParameter(Module moduleWithParams) {
		for (Parameter parameter : moduleWithParams.getParameters()) {
			if (!getSelectedModuleGroups().isEmpty() && parameter.getId().equals("MODULEGROUP_" + getSelectedModuleGroups().get(0).getMoidref())) {
				return parameter.getId();
			}
		}
		return "";
	}


    public List<Command> getValidatedCommands() {
        return validatedCommands;
    }

    public void setValidatedCommands(List<Command> validatedCommands) {
        this.validatedCommands = validatedCommands;
    }

    public List<Signal> getValidatedSignals() {
        return validatedSignals;
    }

    public void setValidatedSignals(List<Signal> validatedSignals) {
        this.validatedSignals = validatedSignals;
    }

    public List<Command> getSelectedCommands() {
        return this.selectedCommands;
    }

    public void setSelectedCommands(List<Command> selectedCommands) {
        this.selectedCommands = selectedCommands;
    }

    public List<Signal> getSelectedSignals() {
        return this.selectedSignals;
    }

    public void setSelectedSignals(List<Signal> selectedSignals) {
        this.selectedSignals = selectedSignals;
    }

    public Map<SignalId, SignalLiveDisplayConfiguration> getSignalConfigMap() {
        return this.signalConfigMap;
    }

    public void setSignalConfigMap(Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap) {
        this.signalConfigMap = signalConfigMap;
    }

    public Map<SignalId, SignalLiveDisplayConfiguration> getRetrievedSignalConfigMap() {
        return retrievedSignalConfigMap;
    }

    public void setRetrievedSignalConfigMap(Map<SignalId, SignalLiveDisplayConfiguration> retrievedSignalConfigMap) {
        this.retrievedSignalConfigMap = retrievedSignalConfigMap;
    }

    /**
     * Creates and shows the screen only on the first call. Later calls do nothing until
     * stopSystemModuleSelectThread sets the field back to null.
     */
    public void startSystemSelect() {
        if (systemSelect == null) {
            systemSelect = new SystemSelect(this);
            systemSelect.showScreen();
        }
    }

    /**
     * Writes the user-selection feedback first, so initialize must already have created the
     * feedback object.
     */
    public void startParameterSelect() {
        objDLFeedBack.writeUserSelectionFeedbackData();
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Datalogger Start parameter select");
        // An existing screen object is discarded when it has no thread or its thread has finished.
        // A screen whose thread is still alive is kept, and no second screen is shown.
        if (parameterSelect != null) {
            Thread thread = parameterSelect.getThread();
            if (thread != null) {
                if (!parameterSelect.getThread().isAlive()) {
                    parameterSelect = null;
                }
            } else {
                parameterSelect = null;
            }
        }
        if (parameterSelect == null) {
            parameterSelect = new ParameterSelect(this);
            parameterSelect.showScreen();
        }
    }

    /**
     * Stops the current comms session before reinitialising, so reinitializeLivedisplay always
     * starts from a stopped session. The boolean argument is not read in the body.
     */
    public void restartLiveDisplay(boolean flg) {
        stopCommsSession();
        LOG.info("*********Stopped comms session****************");
        if (liveDisplay != null) {
            try {
                liveDisplay.reinitializeLivedisplay();
            } catch (final FdtCommsException | InterruptedException e) {
                // On failure the busy screen is hidden both through the LiveDisplay object and
                // through the view singleton, so neither copy is left showing.
                liveDisplay.showLiveDisplayBusyScreen(false);
                LOG.info("restartLiveDisplay", e);
                DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().showLiveDisplayBusyScreen(false);
                AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), "restartLiveDisplay", e);
                // NegativeResponsesException is a subclass of FdtCommsException, so it has to be
                // tested first or the broader branch would take it.
                if (e instanceof NegativeResponsesException) {
                    DataloggerUtil.showModuleIssuePopup();
                } else if (e instanceof FdtCommsException) {
                    // When device-loss handling answers OK_RETRY, the whole restart runs again
                    // recursively. It keeps repeating as long as each attempt fails with a comms
                    // error and the answer stays OK_RETRY.
                    if (liveDisplay.getDataLogger().handleDeviceLoss(e) == DeviceHandlingResponse.OK_RETRY) {
						restartLiveDisplay(true);
                    }
                }
            }
        }
    }

    /**
     * Same reuse rule as startParameterSelect: a LiveDisplay whose thread is still alive is kept,
     * and one with no thread or a finished thread is replaced and its screen shown.
     */
    public void startLiveDisplay() {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Datalogger: Start live display");
        if (liveDisplay != null) {
            Thread thread = liveDisplay.getThread();
            if (thread != null) {
                if (!liveDisplay.getThread().isAlive()) {
                    liveDisplay = null;
                }
            } else {
                liveDisplay = null;
            }
        }
        if (liveDisplay == null) {
            liveDisplay = new LiveDisplay(this);
            liveDisplay.showScreen();
        }
    }

    /**
     * Builds the acquisition session from the filtered single-rate signals and rapid-rate packets.
     * The pre-trigger time is 9 seconds unless a current live display configuration supplies its
     * own duration.
     */
    public void createSession(final Map<Module, TransmissionModeSupported> transmissionModes) throws FdtCommsException {
    	final LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();        
    	int preTriggerTimeSec = 9;

    	if (ldConfig != null) {
    		preTriggerTimeSec = ldConfig.getPreTriggerDuration(); //Default 9
    	}

        final int streamBufferSize = getConfigHelper().calculateStreamBufferSize();
        final List<Signal> singleRateSignals = filterSingleRateSignals();
        // The view receives the same filtered single-rate list that goes into the session, so
        // displayed and acquired signals match.
        DataLoggerApplicationView.getSingleton(false).setSinglerateSignals(singleRateSignals);
        final List<Packet> rapidRatePackets = filterRapidRatePackets();
        try {        	
        	session = getCommsService().createSession(singleRateSignals, rapidRatePackets,
        			new Time(preTriggerTimeSec, TimeUnit.SECONDS), streamBufferSize,
        			transmissionModes, false, getMeasurementSignals(), getSignalConfigMap());
        	LOG.debug("Datalogger: Created session with stream buffer size : {} ", streamBufferSize);
        	String str=String.format("Datalogger: Created session with stream buffer size : %d ", streamBufferSize);
        	AuthorLogUtil.createAuthorLogInfo(getApplication(), str);
        	
            // VCMM capture settings are applied only after the session was created, because a
            // failure jumps to the catch block before this line.
            getConfigHelper().setupVcmmCaptureSettings(ldConfig);            
		} catch (FdtCommsException fdtExc) {
			// On failure the busy screen is hidden and the app-exclusive mode is released before
			// the wrapped exception is rethrown, so the caller still sees a FdtCommsException with
			// the original as its cause.
			LOG.error("FDT Comms Exception", fdtExc);
			liveDisplay.showLiveDisplayBusyScreen(false);
			DataLoggerApplicationView.getSingleton(false).getHmiApplication().getHmiApplicationManager()
					.removeAppExclusive();
			throw new FdtCommsException("CreateSessionFailedException", fdtExc);
		}
    }

    /**
     * Removes the $2FONLY signal types in place from the list returned by getSingleRateSignals and
     * returns that same list.
     */
    public List<Signal> filterSingleRateSignals() {
        final List<Signal> singleRateSignals = getSingleRateSignals();
        remove2FOnlyVWSignals(singleRateSignals);
        return singleRateSignals;
    }

    /**
     * Edits each packet's own signal list in place. Packets with a null or empty list are skipped,
     * and a packet whose signals are all removed stays in the returned list.
     */
    public List<Packet> filterRapidRatePackets() {
        final List<Packet> rapidRatePackets = getRapidRatePackets();
        for (final Packet packet : rapidRatePackets) {
            if (packet.getSignals() != null && !packet.getSignals().isEmpty()) {
                remove2FOnlyVWSignals(packet.getSignals());
            }
        }
        return rapidRatePackets;
    }

    /**
     * Removing through the iterator lets the loop drop elements while it walks the list, without a
     * ConcurrentModificationException.
     */
    private void remove2FOnlyVWSignals(final List<Signal> signalList) {
        for (final Iterator<Signal> iterator = signalList.iterator(); iterator.hasNext();) {
            final Signal s = iterator.next();
            if (is2FOnlyVWSignal(s)) {
                iterator.remove();
                LOG.info(s.getSignalId() + " is removed from the session");
            }
        }
    }

    /**
     * True only when DATALOGGER_SIGNAL_TYPE exactly equals "$2FONLY" or "$2FONLY_VW", compared
     * case-sensitively. The signal must carry that parameter with a value.
     */
    public boolean is2FOnlyVWSignal(final Signal signal) {
        return signal.getParameter("DATALOGGER_SIGNAL_TYPE").getValue().equals("$2FONLY")
                || signal.getParameter("DATALOGGER_SIGNAL_TYPE").getValue().equals("$2FONLY_VW");
    }

    public List<MMSignal> getMeasurementSignals() {
        return measurementSignals;
    }

    /**
     * Creates the playback screen only once per run. stopPBThread sets the field back to null.
     */
    public void startPlayback() {
        if (playback == null) {
            playback = new Playback(this);
            playback.showScreen();
        }
    }

    /**
     * Main run of the application on the calling thread. The unrecognised-response flag is cleared
     * first, and two perf operations are started, the second nested under "DL-Perf-ModuleSelect".
     * Their timeout comes from dl.operation.timeout, or -1 when the property is absent.
     */
    public void startDataLogger() {
		checkUnrecognizedResponse();
        final Operation opModuleSelect = OperationManager.getOperation(DataLoggerImpl.class.getName(), "DL-Perf-ModuleSelect", null, PropertyManager.getIntProperty(
                "dl.operation.timeout", -1));
        opModuleSelect.start();
        OperationManager.startTracking(opModuleSelect);
        final Operation op = OperationManager.getOperation(DataLoggerImpl.class.getName(), "Loading Systems and Modules", "DL-Perf-ModuleSelect",
                PropertyManager.getIntProperty("dl.operation.timeout", -1));
        op.start();

        // Receivers and listeners are registered before system select opens, so commands sent
        // while the user is selecting reach this object.
        objDLFeedBack.registerFeedbackConfigDataReceiver();
        registerCommandReceiver();
        registerToolChangeListener();
        registerNonAppCommandReceiver();
        registerNonAppReleaseFocusCommandReceiver();
        createSFDManagerObject();
        startSystemSelect();
        // Both operations succeed once system select has been started, not when the user finishes
        // it.
        op.succeed();
        opModuleSelect.succeed();
        // Waits for the screens in turn: system select, then playback, then live display. Each
        // field is read only after the previous wait returns, so a screen created during an
        // earlier wait is also awaited.
        if (systemSelect != null) {
            systemSelect.waitForThread();
        }
        if (playback != null) {
            playback.waitForThread();
        }
        if (liveDisplay != null) {
            // The wait does not hold the liveDisplay monitor, so startAndReinitializeLiveDisplay
            // can take it to reinitialize.
            liveDisplay.waitForThread();
            liveDisplay.showLiveDisplayBusyScreen(false);
        }

        // Deregistration runs only after every screen thread has ended.
        deregisterCommandReceiver();
        deregisterToolChangeListener();
        deregisterNonAppCommandReceiver();
        deregisterNonAppReleaseFocusCommandReceiver();
        // The null check matters because stopApp's clearObjects sets the feedback object to null,
        // and that can happen while this method is still waiting above.
        if(objDLFeedBack != null){
			objDLFeedBack.writeRecordingFeedbackData();
		}
		
		// Clears the two static flags on CommsServicesReadPCM so the next run does not inherit
		// them.
		CommsServicesReadPCM.setVw(false);
		CommsServicesReadPCM.setJmc(false);
        LOG.info("Datalogger : DataLogger application has ended.");
    }

	/**
	 * Lazily creates the SFD manager. stopApp locks SFD modules through it and then drops it.
	 */
	private ModuleSFDSecurityManager createSFDManagerObject() {
		if (sfdManager == null) {
			sfdManager = new ModuleSFDSecurityManager(this);
		}
		return sfdManager;
	}

    /**
     * Pairs with deregisterCommandReceiver. ArchivingReceiver is not registered here: stopApp
     * registers it only around the archive popup.
     */
    private void registerCommandReceiver() {
        CommandUtil.registerReceiver(DataLoggerCheckKSMCommandReceiver.class, this);
        CommandUtil.registerReceiver(DataLoggerRecordingCloseCommand.class, this);
        CommandUtil.registerReceiver(DataloggerGetConverterCommandReceiver.class, this);
        registerPlaybackChangeListener();
        CommandUtil.registerReceiver(SendToDataLoggerCommandReceiver.class, this);
        CommandUtil.registerReceiver(DataLoggerIPRegressionScriptCommandReceiver.class, this);
    }

    private void deregisterCommandReceiver() {
        CommandUtil.deregisterReceiver(DataLoggerCheckKSMCommandReceiver.class);
        CommandUtil.deregisterReceiver(DataLoggerRecordingCloseCommand.class);
        CommandUtil.deregisterReceiver(DataloggerGetConverterCommandReceiver.class);
        deregisterPlaybackChangeListener();
        CommandUtil.deregisterReceiver(ArchivingReceiver.class);
        CommandUtil.deregisterReceiver(SendToDataLoggerCommandReceiver.class);
        CommandUtil.deregisterReceiver(DataLoggerIPRegressionScriptCommandReceiver.class);
    }

    public void sendToCfr() {
        LOG.trace("Datalogger : DataLogger sending selected signals to CFR... [NOT IMPLEMENTED]");
    }

    /**
     * Only logs each instrumentation setting at debug level. Nothing is stored or sent to a
     * device.
     */
    @Override
    public void configureInstrumentationSettings(final VMMSignal vmmSignal, final InstrumentationSettings instrumentationSettings) {
        LOG.debug("The instrumentation Settings for   " + vmmSignal.getSignalID() + " are : ");
        LOG.debug("Calibrate Mode : " + instrumentationSettings.getCalibrateMode());
        LOG.debug("Acquire Mode :  " + instrumentationSettings.getAcquireMode());
        LOG.debug("Channel Math: " + instrumentationSettings.getChannelMath());
        LOG.debug("Coupling :" + instrumentationSettings.getCoupling());
        LOG.debug("Filter: " + instrumentationSettings.getFilter());
        LOG.debug("Invert: " + instrumentationSettings.getInvert());
        LOG.debug("Offset : " + instrumentationSettings.getOffset());
        LOG.debug("SamplePeriod : " + instrumentationSettings.getSamplePeriod());
        LOG.debug("HardwareRange : " + instrumentationSettings.getHardwareRange());
        LOG.debug("ScopeMode : " + instrumentationSettings.getScopeMode());
    }

    public void sendTriggerStateUpdate(final Signal runtimeSignal, final boolean triggered) {
        final TriggerStateUpdateCommand triggerStateUpdateCommand = new TriggerStateUpdateCommand(runtimeSignal, triggered);
        CommandUtil.invokeCommand(triggerStateUpdateCommand);
    }

    /**
     * Keeps the first rate per address. For example, setRapidRateNode(5, a) followed by
     * setRapidRateNode(5, b) leaves getRapidRateNode(5) returning a.
     */
    public void setRapidRateNode(final int nodeAddr, final RapidRate rapidRate) {
        if (!possibleRapidRateMap.containsKey(nodeAddr)) {
            this.possibleRapidRateMap.put(nodeAddr, rapidRate);
        }
    }

    /**
     * Returns null for an address that was never recorded, or after stopApp replaced the map.
     */
    public RapidRate getRapidRateNode(final int nodeAddr) {
        RapidRate rapidRate = null;
        if (possibleRapidRateMap.containsKey(nodeAddr)) {
            rapidRate = possibleRapidRateMap.get(nodeAddr);
        }
        return rapidRate;
    }

    /**
     * Must run before startDataLogger and startParameterSelect, which use the feedback object
     * without checking for null.
     */
    @Override
    public void initialize() {
        objDLFeedBack = new DLFeedback(this);
        objDLFeedBack.initialize();
    }

    public DLFeedback getDLFeedbackObject() {
        return objDLFeedBack;
    }

    /**
     * @return KeyStateManager
     */
    public KeyStateManager getKsmService() {
        // Created lazily on first use and dropped by clearObjects, so every run gets a fresh
        // KeyStateManager.
        if (keyStateManager == null) {
            keyStateManager = new KeyStateManager(this);
        }
        return keyStateManager;
    }

    /**
     * Tears down a run. Only on a real connection are SFD modules locked, the comms session
     * stopped and the module controllers cleared. The measurement device is always de-initialised.
     */
    @Override
    public void stopApp() {
    	if(!Common.checkFakeConnection()) {
			if(getSfdManager() != null) {
				getSfdManager().lockSFDModules();
			}
			stopCommsSession();
            clearModuleControllerList();
        }
		VcmmManager.getInstance().deinitMeasurementDevice();
        final boolean useFileManager = PropertyManager.getIntProperty("use.playback.file.manager", 0) != 0;
        final boolean showArchive = PropertyManager.getIntProperty("file.manager.show.archive", 0) != 0;

        // The archive popup is offered only when both file-manager properties are non-zero.
        // ArchivingReceiver is registered just before the popup command and deregistered a few
        // lines later.
        if (useFileManager && showArchive) {
            CommandUtil.registerReceiver(ArchivingReceiver.class, this);
            CommandUtil.invokeCommand(new ArchivingPopupCommand(archiveRecordingInfo, ToolType.DL));
        }

		if (objDLFeedBack != null) {
			objDLFeedBack.unregisterFeedbackConfigDataReceiver();
		}
        CommandUtil.deregisterReceiver(ArchivingReceiver.class);
        PlaybackFileManagerEvent.setIsHamburgerMenu(false);
        deregisterNonAppReleaseFocusCommandReceiver();
		// The screen threads are interrupted and their objects nulled before the collections are
		// replaced and the helpers dropped. The next startDataLogger therefore builds everything
		// anew.
		stopSystemModuleSelectThread();
		stopParameterSelectThread();
		stopLiveDisplayThread();
		stopPBThread();
        initializeVariables();
        clearObjects();
    }

    /**
     * Saves the metadata gathered in the archiveRecordingInfo field by setArchiveRecordingInfo.
     */
    public void archiveRecordings(final ArchiveRecordingInfo recordingInfo) {
        CommandUtil.invokeCommand(new SaveRecordingArchiveMetadata(archiveRecordingInfo));
    }

    /**
     * Lazily creates the hookup helper under the "DataloggerHookup" name. clearObjects drops it.
     */
    public HookupPopupHelper getHookupHelper() {
        if (hookupHelper == null) {
            hookupHelper = new HookupPopupHelper(this, "DataloggerHookup");
        }
        return hookupHelper;
    }

    public boolean isSystemTab() {
        return this.isSystemTab;
    }

	/**
	 * Picks the first module at node address 2016 with spec "GGDS", falling back to
	 * checkCCUModuleAndReturn. Returns true only when that module's DATALOGGER_KEY_STATE_TYPE
	 * parameter equals "bev" in any case.
	 */
	public boolean isBEV() {
		String val = "";
		Module pcmModuleWithParams = null;
		List<Module> allModulesList = getModulesAndSystems().getModules();
		for (Module module : allModulesList) {
			if (module.getNodeAddress() == 2016 && "GGDS".equals(module.getSpec())) {
				pcmModuleWithParams = module;
				break;
			}
		}
		if (pcmModuleWithParams == null) {
			pcmModuleWithParams = checkCCUModuleAndReturn(allModulesList);
		}
		if (pcmModuleWithParams != null) {
			LOG.info("Reading DATALOGGER_KEY_STATE_TYPE MML parameter from module :{}", pcmModuleWithParams.getAcronym());
			val = CommonParamUtils.getModuleParameter(pcmModuleWithParams, DATALOGGER_KEY_STATE_TYPE);
			if (val.equalsIgnoreCase("bev")) {
				LOG.info("Vehicle Type is BEV");
				return true;
			}
		}
		return false;
	}

	/**
	 * Fetches the vehicle data once, then returns the first module at node address 2018, but only
	 * when the vehicle program equals the constant compared here. Otherwise it returns null.
	 */
	private Module checkCCUModuleAndReturn(List<Module> allModulesList) {
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		VehicleData vehicleManufacturer = commandInvoker.invoke(new GetVehicleData());
		for (Module module : allModulesList) {
			if (module.getNodeAddress() == 2018 && vehicleManufacturer.getVehicleProgram() == VehicleProgram.JMC_V837){
				return module;
			}
		}
		return null;
	}


    /**
     * Asks the key state manager for KEY_ON. An rpm of -400 forces the result to false and hides
     * the live display busy screen.
     */
    public boolean checkKSM(final RapidDataStopEvent rapidDataStopEvent) {
        boolean validRpm = getKsmService().ignitionStateRequest("KEY_ON");
        if (-400 == getKsmService().getRpm()) {
            DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().showLiveDisplayBusyScreen(false);

            validRpm = false;
        }
        if (validRpm) {
            final TabBar tabBar = DataLoggerApplicationView.getSingleton(false).getTabBar();
            // The restart needs only a live display tab present in the tab bar; it does not have
            // to be selected. The loop stops at the first match, so the restart happens at most
            // once per call.
            for (final TabItem tabItem : tabBar.getTabItems()) {
                if (tabItem != null && tabItem.getTabId().equals("DL_LIVE_DISPLAY_TAB")) {
                    restartLiveDisplay(validRpm);
                    handleUnrecognisedResponse(rapidDataStopEvent);
                    break;
                }
            }
        }
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Datalogger: checking KSM: " + validRpm);
        return validRpm;
    }

	/**
	 * Acts only when an unrecognised response was flagged. The data buffer thread is stopped and
	 * the flag is cleared before the popup, so the retried checkKSM handles a new flag only if one
	 * is raised again. Retry runs checkKSM again, and close shuts the live display.
	 */
	private void handleUnrecognisedResponse(final RapidDataStopEvent rapidDataStopEvent) {
		if(isUnrecognisedResponseNotified()) {			
			DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().stopDataBufferThread();
			LOG.info("Unrecognised Comms Response Received while process Rapid Data Stop Event");
			setUnrecognisedResponseNotified(false);
			if(showUnrecognizedPopup()) {
				checkKSM(rapidDataStopEvent);
			} else {
				liveDisplay.closeLiveDisplay();
			}
		}
	}
	
	public boolean isUnrecognisedResponseNotified() {
		return unrecognisedResponseNotified;
	}

	public void setUnrecognisedResponseNotified(final boolean unrecognisedResponseNotified) {
		this.unrecognisedResponseNotified = unrecognisedResponseNotified;
	}

	/** A new run starts with no unrecognised comms response pending. */
	private void checkUnrecognizedResponse() {
		setUnrecognisedResponseNotified(false);
	}

	/**
	 * Tells the user that a module answered with a response the data logger does not recognise.
	 *
	 * @return true when the user retries, false when the user closes
	 */
	public boolean showUnrecognizedPopup() {
		// Shows the unrecognised-response popup with "fdt.close" and "fdt.retry" as its two
		// buttons.
		return SimplePopupRunnable.showPopup("dl.unrecognised.response.title",
				new String[] {"dl.unrecognised.response.message"}, "fdt.close", "fdt.retry");
	}

	public void sendCommsCancelStateUpdate(final boolean cancelled) {
        final CommsCancelStateUpdateCommand commsCancelStateUpdateCommand = new CommsCancelStateUpdateCommand(cancelled);
        CommandUtil.invokeCommand(commsCancelStateUpdateCommand);
    }

    /**
     * The command carries the stream variable together with the current converters wrapper, so the
     * rebuilt screen converts values the same way as the session.
     */
    public void reinitializeLiveDisplayScreen(final StreamVariable streamVariable) {
        LOG.info("**************** Sending command to hmi to restart LD screen************");
        final ReinitializeLiveDisplayScreenCommand reinitializeLiveDisplayScreenCommand = new ReinitializeLiveDisplayScreenCommand(streamVariable,
                getConvertersListWrapper());
        CommandUtil.invokeCommand(reinitializeLiveDisplayScreenCommand);
    }

    /**
     * Delegates to the parameter-select screen object, which must exist at the time of the call.
     */
    public Map<Integer, Integer> getMaxElementsMap() {
        return parameterSelect.getMaxElementsMap();
    }

    public ConfigHelper getConfigHelper() {
        if (configHelper == null) {
            configHelper = new ConfigHelper(this);
        }
        return configHelper;
    }

    /**
     * Uses a unit converter when the user has chosen a unit for the signal, and the default
     * converter otherwise. Any exception is logged and null is returned.
     */
    public Converter<?> getConverter(Signal signal) {
		Converter<?> converter = null;
        Unit cachedUnit = Common.getUserUnit(signal,getApplication());
        try {
            if (cachedUnit != null) {
                converter = getCommsService().createUnitConverter(signal, cachedUnit);
            } else {
                converter = getCommsService().createConverter(signal);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return converter;
    }

    public String getRecordingFolder() {
        return recordingFolder;
    }

    public void setRecordingFolder(String recordingFolder) {
        this.recordingFolder = recordingFolder;
    }

    /**
     * The first call keeps the given object itself. Later calls append their files to the stored
     * list. For example, [a] followed by [b, c] leaves [a, b, c].
     */
    public void setArchiveRecordingInfo(ArchiveRecordingInfo recordingInfo) {
        if (archiveRecordingInfo == null) {
            archiveRecordingInfo = recordingInfo;
        } else {
            List<File> files = archiveRecordingInfo.getRecordingFiles();
            files.addAll(recordingInfo.getRecordingFiles());
            archiveRecordingInfo.setRecordingFiles(files);
        }
    }


    public PlaybackFileManagerEvent getAutoLoadPlaybackFile() {
        return autoLoadPlaybackFileEvent;
    }

    public void setAutoLoadPlaybackFile(PlaybackFileManagerEvent fileMgrEvent) {
        this.autoLoadPlaybackFileEvent = fileMgrEvent;
    }

    /**
     * An IOException is logged and the remaining recordings are still closed.
     */
    public void closeRecordings() {
        try {
            // The outer catch covers an IOException thrown by getRecordings itself. Recordings
            // already closed are skipped.
            for (final Recording recording : getSession().getRecordings()) {
                try {
                    if (!recording.isClosed()) {
                        recording.close();
                    }
                } catch (final IOException e) {
                    LOG.error("Error in closing the recording !", e);
                }
            }
        } catch (final IOException e) {
            LOG.error("Error in closing the recording !", e);
        }
    }

    /**
     * With the key on, the first negative response restarts the live display and the second shows
     * the popup and closes it, alternating through isLiveDisplayNegResponse. With the key off, the
     * popup always shows and the flag is reset.
     */
    public boolean checkKSMForNegativeResponse(final NegativeResponseEvent negativeResponseEvent) {
        boolean keyOn = getKsmService().ignitionStateRequest("KEY_ON");
        if (-400 == getKsmService().getRpm()) {
            DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().showLiveDisplayBusyScreen(false);
            keyOn = false;
        }
        if (keyOn && !isLiveDisplayNegResponse) {
            restartLiveDisplay(keyOn);
            isLiveDisplayNegResponse = true;
        } else {
            DataloggerUtil.showNegResponsePopup();
            isLiveDisplayNegResponse = false;
            liveDisplay.closeLiveDisplay();
        }
        return keyOn;
    }

    /**
     * Restarts the live display only when the key is on and the view is not disposed. The busy
     * screen is hidden afterwards in every case.
     */
    public boolean checkKSMForNoResponse(final NoResponseEvent noResponseEvent) {
        boolean keyOn = getKsmService().ignitionStateRequest("KEY_ON");
        if (-400 == getKsmService().getRpm()) {
            DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().showLiveDisplayBusyScreen(false);
            keyOn = false;
        }
        if (keyOn && !DataLoggerApplicationView.getSingleton(false).isDisposed()) {
            restartLiveDisplay(keyOn);
        }
        liveDisplay.showLiveDisplayBusyScreen(false);
        return keyOn;
    }

    /**
     * Requests the key state and reports whether the ignition is on.
     *
     * @return true if the key is on
     */
    public boolean checkKeyState() {
        return getKsmService().ignitionStateRequest("KEY_ON");
    }

    /**
     * A missing command invoker skips registration without any log entry. An invoker failure is
     * logged and not rethrown.
     */
    private void registerToolChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (final CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    private void deregisterToolChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (final CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    /**
     * Registers the DataloggerCommandReceiver with CommandInvoker.
     */
    public void registerNonAppCommandReceiver() {
        LOG.debug("Register DataLoggerCommandReceiver....");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Datalogger: Register DataLoggerCommandReceiver...");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(NonAppCommandReceiver.class, this);
        }
    }

    /**
     * Deregisters the DataloggerCommandReceiver from CommandInvoker and stops
     * the comms session on a real device connection.
     */
    public void deregisterNonAppCommandReceiver() {
        LOG.debug("UnRegister DataLoggerCommandReceiver...");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(NonAppCommandReceiver.class);
        }
        // On a real VCI connection, deregistering also stops the comms session, so callers get
        // that side effect too.
        if (!Common.checkFakeConnection() && Common.checkVciDeviceConnection()) {
            stopCommsSession();
        }
    }


    @Override
    public void toolReleaseResourceNotification(final String strTool) {
        // Handles a request from another tool to release resources. Static signals are cleared if
        // present; otherwise the live display screen is stopped when the tool is G1823197. The
        // baton owner is read before any of this.
        final BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());

        if(DataLoggerApplicationView.getSingleton(false) != null && DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen() != null ) {
            if (LiveDisplayHelper.isStaticSignalsPresent()) {
                LiveDisplayHelper.clearStaticSignalsFromDatalogger();
            } else if (strTool.equalsIgnoreCase("G1823197")) {
                DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().stop();
            }
        }

        // When the baton is held by G1823197, the application's baton listener is marked lock-free
        // before the busy screen and the comms cleanup run.
        if (strTool.compareToIgnoreCase("G1823197") == 0 && batonOwner != null && batonOwner.getApplication() != null
                && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1823197")) {
            LOG.info("Calling global clean up for :" + strTool);
            final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            applicationBatonListener.setLockFreeStatus(true);
        }
        showBusyScreen(strTool);
    }

    /**
     * Frees comms resources only on a real connection and only for tool G1823197. The busy screen
     * is closed in every case.
     */
    private void cleanUpComms(final String strTool) {
        if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)) && strTool.compareToIgnoreCase("G1823197") == 0) {
            cleanUp();
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
        closeBusyScreen();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener#toolChangeNotification
     * (java.lang.String)
     */
    @Override
    public void toolChangeNotification(final String strTool) {
        // Every path through this branch first makes the HMI application exclusive and removes
        // exclusivity before it leaves, including the early returns.
        if (strTool.compareToIgnoreCase("G1823197") == 0) {
            final HmiApplication hmiApplication = DataLoggerApplicationView.getSingleton(false).getHmiApplication();
            hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
            DetermineHmiRDStrategy.setCFRRunning(false);
			batteryMonitorToolChange();
            if (DataLoggerApplicationView.getSingleton(false).getPlayBackScreen() != null) {
                DataLoggerApplicationView.getSingleton(false).getPlayBackScreen().setRecordLoadedFlag(false);
            }
            // If G1823197 already owns the baton, only a restart is needed. Otherwise the baton is
            // requested; on refusal the listener is marked lock-free without a restart.
            final BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
            if (batonOwner != null && batonOwner.getApplication() != null
                    && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1823197")) {
                restartLiveDisplay();
                hmiApplication.getHmiApplicationManager().removeAppExclusive();
                return;
            }
            final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                hmiApplication.getHmiApplicationManager().removeAppExclusive();
            } else {
                // After the baton is acquired, unit changes and the module screen are refreshed
                // before the live display restarts.
                unitChangeNotification();

                ToolboxManagerSingleton.getInstance().refreshModuleScreen();
                if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                    restartLiveDisplay();
                    hmiApplication.getHmiApplicationManager().removeAppExclusive();
                    return;
                }
                restartLiveDisplay();
                hmiApplication.getHmiApplicationManager().removeAppExclusive();
            }
        }
        LOG.debug("Tool change notification received.");
    }

		/**
		 * Uses the first module at node address 2016 or 402391158, falling back to
		 * checkCCUModuleAndReturn. The battery monitor resumes only when BATTERY_MONITOR_USED is
		 * "TRUE" in any case. Any other value, including a missing one, pauses it.
		 */
		private void batteryMonitorToolChange() {
			Module pcmModuleWithParams = null;
			List<Module> allModulesList = getModulesAndSystems().getModules();
			for (Module module : allModulesList) {
				if (module.getNodeAddress() == 2016 || module.getNodeAddress() == 402391158) {
					pcmModuleWithParams = module;
					break;
				}
			}
			if (pcmModuleWithParams == null) {
				pcmModuleWithParams = checkCCUModuleAndReturn(allModulesList);
			}
			String value = CommonParamUtils.getModuleParameter(pcmModuleWithParams, "BATTERY_MONITOR_USED");
			if (!"TRUE".equalsIgnoreCase(value)) {
				invokePauseBatteryMonitorAPI();
			}
			else {
				CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
				commandInvoker.invoke(new ResumeBatteryMonitor());
			}

		}

    /**
     * Notifies each screen that exists and has unit change enabled. Screens that do not exist yet
     * are skipped, apart from the main view, which is always checked.
     */
    private void unitChangeNotification() {
        if (DataLoggerApplicationView.getSingleton(false).isUnitChangeEnabled()) {
            DataLoggerApplicationView.getSingleton(false).unitChangeNotification();
        }

        if (DataLoggerApplicationView.getSingleton(false).getPlayBackScreen() != null
                && DataLoggerApplicationView.getSingleton(false).getPlayBackScreen().isUnitChangeEnabled()) {
            DataLoggerApplicationView.getSingleton(false).getPlayBackScreen().unitChangeNotification();
        }

        if (DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen() != null
                && DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().isUnitChangeEnabled()) {
            DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().unitChangeNotification();
        }

        if (DataLoggerApplicationView.getSingleton(false).getParameterSelectScreen() != null
                && DataLoggerApplicationView.getSingleton(false).getParameterSelectScreen().getModulespanel().getSelectedModuleSignalSelectionPanel()
                .getVCMMTable() != null
                && DataLoggerApplicationView.getSingleton(false).getParameterSelectScreen().getModulespanel().getSelectedModuleSignalSelectionPanel()
                .getVCMMTable().isUnitChangeEnabled()) {
            DataLoggerApplicationView.getSingleton(false).getParameterSelectScreen().getModulespanel().getSelectedModuleSignalSelectionPanel()
                    .getVCMMTable().unitChangeNotification();
        }
    }

    /**
     * Acts only on selected tabs. The live display tab clears static signals if present and
     * otherwise restarts acquisition. The playback and parameter-select tabs rebuild the comms
     * session.
     */
    private void restartLiveDisplay() {
        final TabBar tabBar = DataLoggerApplicationView.getSingleton(false).getTabBar();
        for (final TabItem tabItem : tabBar.getTabItems()) {
            if (tabItem != null && tabItem.isSelected() && tabItem.getTabId().equals("DL_LIVE_DISPLAY_TAB")) {
                if (LiveDisplayHelper.isStaticSignalsPresent()) {
                    LiveDisplayHelper.clearStaticSignalsFromDatalogger();
                } else {
                    startAndReinitializeLiveDisplay();
                }
            }
            if (tabItem != null && tabItem.isSelected() && (tabItem.getTabId().equals("DL_PLAYBACK_TAB") || tabItem.getTabId().equals("DL_PARAM_SELECT_TAB"))) {
                createAndReinitialize(tabItem);
            }
        }
    }

    private void createAndReinitialize(final TabItem tabItem) {

        try {
            // For the playback tab with no recording loaded, the available recording is checked
            // against the current configuration and reloaded before the session is rebuilt.
            if (tabItem.getTabId().equals("DL_PLAYBACK_TAB") && !DataLoggerApplicationView.getSingleton(false).getPlayBackScreen().getRecordLoadedFlag()) {
                final RecordingMetaVehicleFile recordingData = DataLoggerApplicationView.getSingleton(false).getPlayBackScreen().getAvailableRecordingData();
                final boolean useFileManager = PropertyManager.getIntProperty("Playback.filter.recording", 0) != 0;
                if (PlaybackLayout.getSingleton() != null) {
                    PlaybackLayout.getSingleton().checkCurrentAndPreviousRecConf(useFileManager, recordingData);
                }
                DataLoggerApplicationView.getSingleton(false).getPlayBackScreen().loadRecording(recordingData, false);
            }
            // The session is created and then started. The data acquisition flag is cleared
            // afterwards, so the screen does not treat acquisition as running.
            createCommsSession();
            startCommsSession();
            LiveDisplayScreen.setDataAcquisitionRunning(false);
        } catch (final FdtCommsException e) {
            if (liveDisplay != null) {
                liveDisplay.showLiveDisplayBusyScreen(false);
            }
            LOG.info("restartLiveDisplay", e);
        }

    }

    /**
     * liveDisplay must be non-null here. The session is started before reinitialising.
     */
    private void startAndReinitializeLiveDisplay() {

	try {
	    startCommsSession();
	    // Reinitialising under the liveDisplay monitor keeps two concurrent restarts from
	    // reinitialising the same display at once.
	    synchronized (liveDisplay) {
		liveDisplay.reinitializeLivedisplay();
	    }
	} catch (final FdtCommsException | InterruptedException e) {
	    liveDisplay.showLiveDisplayBusyScreen(false);
	    LOG.info("restartLiveDisplay", e);
	}
    }

	/**
	 * A BatteryVoltageException from the pause is logged and not propagated, so the tool change
	 * continues.
	 */
	private void invokePauseBatteryMonitorAPI() {
		LOG.debug("Pausing battery monitor!...");
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		try {
			commandInvoker.invoke(new PauseBatteryMonitor());
		} catch (BatteryVoltageException e) {
			LOG.error("Error pausing battery monitor!...", e);
		}
	}


    @Override
    public void stopServiceReq() {
        // Stops the comms session only when the live display tab is selected, logging any
        // exception. The baton listener is marked lock-free in every case.
        final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
        final TabBar tabBar = DataLoggerApplicationView.getSingleton(false).getTabBar();
        for (final TabItem tabItem : tabBar.getTabItems()) {
            if (tabItem != null && tabItem.isSelected() && tabItem.getTabId().equals("DL_LIVE_DISPLAY_TAB")) {
                try {
                    stopCommsSession();
                } catch (final Exception e) {
                    LOG.error("Exception is", e);
                }
            }
        }
        applicationBatonListener.setLockFreeStatus(true);
    }

    @Override
    public void sendPidListfromSelftestToDatalogger(final SelftestToDlConfig pidsListfromSelfTest) {
        DataLoggerApplicationView.sendPidListfromSelftestToDatalogger(pidsListfromSelfTest);
    }

    /**
     * Looks only at the first recording in the set and accepts it only if its description contains
     * ".djson". Without a playback screen the event is stored for later; otherwise it is loaded at
     * once.
     */
    @Override
    public void broadcastLoadPlayback(PlaybackFileManagerEvent fileMgrEvent) {
        if (!fileMgrEvent.getRecordingDataSet().isEmpty()) {
            RecordingMetaVehicleFile recEvent = fileMgrEvent.getRecordingDataSet().iterator().next();
            if (recEvent.getMetaData().getDescription().contains(".djson")) {
                if (playback == null) {
                    setAutoLoadPlaybackFile(fileMgrEvent);
                } else {
                    playback.loadRecordingSendFromFileManager(fileMgrEvent);
                }
            }
        }
    }

    /**
     * Registered from registerCommandReceiver and removed in deregisterCommandReceiver. Invoker
     * failures are only logged.
     */
    private void registerPlaybackChangeListener () {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterPlaybackChangeListener(this));
            }
        } catch (final CommandInvokerException e) {
            LOG.error("Failed to call RegisterPlaybackChangeListener!", e);
        }
    }

    private void deregisterPlaybackChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterPlaybackChangeListener(this));
            }
        } catch (final CommandInvokerException e) {
            LOG.error("Failed to call DeregisterPlaybackChangeListener!", e);
        }
    }


    public void registerNonAppReleaseFocusCommandReceiver() {
        LOG.debug("Register NonAppReleaseFocusCommandReceiver...");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(NonAppReleaseFocusCommandReceiver.class, this);
        }
    }

    public void deregisterNonAppReleaseFocusCommandReceiver() {
        LOG.debug("UnRegister NonAppReleaseFocusCommandReceiver...");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(NonAppReleaseFocusCommandReceiver.class);
        }
        // Like deregisterNonAppCommandReceiver, this also stops the comms session on a real VCI
        // connection.
        if (!Common.checkFakeConnection() && Common.checkVciDeviceConnection()) {
            stopCommsSession();
        }
    }

    @Override
    public void startService() {
        // When G1823197 already holds the baton, the service start takes the same path as a tool
        // change to G1823197.
        final BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
        if (batonOwner != null && batonOwner.getApplication() != null
                && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1823197")) {
            toolChangeNotification("G1823197");
        }
    }

	public List<Module> getNotRespondingModules() {
		// Delegates to the parameter-select screen object, which must not be null at the time of
		// the call.
		return parameterSelect.getNotRespondingModules();
	}

	/**
	 * interrupt only requests that the thread stop and does not wait for it. The field is nulled
	 * right away, so start methods can create a new screen even while the old thread is still
	 * ending.
	 */
	private void stopSystemModuleSelectThread() {
		if (systemSelect != null) {
			Thread sysThread = systemSelect.getThread();
			if (sysThread != null && sysThread.isAlive()) {
				LOG.debug("Stop the systemModuleSelect thread");
				sysThread.interrupt();
			}
			systemSelect = null;
		}
	}

	private void stopParameterSelectThread() {
		if (parameterSelect != null) {
			Thread paramThread = parameterSelect.getThread();
			if (paramThread != null && paramThread.isAlive()) {
				LOG.debug("Stop the ParameterSelect thread");
				paramThread.interrupt();
			}
			parameterSelect = null;
		}
	}

	private void stopLiveDisplayThread() {
		if (liveDisplay != null) {
			Thread liveDisplayThread = liveDisplay.getThread();
			if (liveDisplayThread != null && liveDisplayThread.isAlive()) {
				LOG.debug("Stop the LiveDisplay thread");
				liveDisplayThread.interrupt();
			}
			liveDisplay = null;
		}
	}

	private void stopPBThread() {
		if (playback != null) {
			Thread playBackThread = playback.getThread();
			if (playBackThread != null && playBackThread.isAlive()) {
				LOG.debug("Stop the playback thread");
				playBackThread.interrupt();
			}
			playback = null;
		}
	}

	/**
	 * Assigns new collections instead of clearing the old ones, so lists or maps handed out
	 * earlier keep their contents.
	 */
	private void initializeVariables() {
		respondingModules = new ArrayList<>();
		selectedSystemGroups = new ArrayList<>();
		validatedCommands = new ArrayList<>();
		validatedSignals = new ArrayList<>();
		selectedCommands = new ArrayList<>();
		selectedSignals = new ArrayList<>();
		multiSignals = new ArrayList<>();
		signalConfigMap = new HashMap<>();
		retrievedSignalConfigMap = new HashMap<>();
		measurementSignals = new ArrayList<>();
		possibleRapidRateMap = new HashMap<>();
	}

	/**
	 * Drops the lazily created helpers so their getters build fresh ones on the next run.
	 */
	private void clearObjects() {
    	hookupHelper = null;
    	converterRunnable = null;
    	objDLFeedBack = null;
    	configHelper = null;
    	keyStateManager= null;
    	sfdManager = null;
    	archiveRecordingInfo = null;
	}



  public List<GetRegressionScriptDIDResponse> checkDidStatus(List<Integer> didList, int nodeAddress, int maxElement) {
    // ipRegressionScript is created only by checkKeystateStatus, so that method must have run
    // before this one.
    return ipRegressionScript.inPersonScriptPid(didList, nodeAddress, maxElement);
  }

	public boolean checkKeystateStatus() {
		// Creates the regression-script helper on first use and keeps it for the rest of the run.
		if (ipRegressionScript == null)
			ipRegressionScript = new InPersonRegressionScriptPID(this);
		return ipRegressionScript.checkKeystateStatus();
	}

  /**
   * Enters the extended diagnostic session on the module's controller. Node address 2016 has four
   * digits and uses the plain tester present, while 402391158 has nine and uses the 29-bit one. A
   * comms error is swallowed; only negative responses are logged.
   */
  public void enterExtendedDiagSession (Module module) {
    try {
      getModuleController(module.getNodeAddress(), module.getNetworkType()).enterDiagnosticSession(SessionName.EXTENDED, false);
      // Keep the session alive with tester present; node addresses longer than four digits use the 29-bit variant.
      if (String.valueOf(module.getNodeAddress()).length()>4) {
        startTesterPresent29Bit();
      } else {
        startTesterPresent();
      }
    } catch (final FdtCommsException e) {
      if (e instanceof NegativeResponsesException) {
        LOG.error("Received negative response for diag session change ", e);
      }
    }
  }

	public void showBusyScreen(final String strTool) {
		// syncExec runs this block on the UI thread and blocks the caller until it finishes.
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				if (strTool.compareToIgnoreCase("G1823197") == 0) {
					try {
						busyScreenData = BusyScreenManager.getInstance().showBusyScreen(
								Translator.getMessage("switch.tool.wait"),
								Translator.getMessage("eventViewer.please.wait"));
						Display display = Display.getDefault();
						boolean finish = true;
						// Dispatches pending UI events until the queue is empty. Display.sleep
						// then blocks until the next event arrives, after which the comms cleanup
						// runs once and the loop ends.
						while (finish) {
							if (!display.readAndDispatch()) {
								display.sleep();
								cleanUpComms(strTool);
								finish = false;
							}
						}
					} catch (Exception e) {
						LOG.info("Exception is", e);
					}
				}
			}
		});
	}

	public List<Module> getRespondingModules() {
		return respondingModules;
	}

	public void setRespondingModules(List<Module> respondingModules) {
		this.respondingModules = respondingModules;
	}

	public void closeBusyScreen() {
		// Closes whatever busyScreenData holds and then clears it.
		BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
		busyScreenData = null;
	}

	public ModuleSFDSecurityManager getSfdManager() {
		return sfdManager;
	}

  /**
   * Same session entry as enterExtendedDiagSession, but without starting tester present.
   */
  public void enterDiagSession (Module module) {
    try {
      getModuleController(module.getNodeAddress(), module.getNetworkType()).enterDiagnosticSession(SessionName.EXTENDED, false);
    } catch (final FdtCommsException e) {
      if (e instanceof NegativeResponsesException) {
        LOG.error("Received negative response for diag session change ", e);
      }
    }
  }

	/**
	 * Always false on a fake connection. Modules are checked in order, and the first one that
	 * reports an OTA code ends the search with true.
	 */
	public boolean checkAllSelectedModulesForOTANRC() {
		if (Common.checkFakeConnection()) {
			return false;
		}

    List<Module> selectedModules = getAllSelectedModules();
    if (selectedModules != null && !selectedModules.isEmpty()) {
			for (final Module module : selectedModules) {
				if (checkModuleForOTANRC(module)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null modules and modules for which supportsD100 is false count as no OTA code.
	 */
	private boolean checkModuleForOTANRC(final Module module) {
		if (module == null) {
			return false;
		}

		if (!supportsD100(module)) {
			return false;
		}

		try {
			LOG.info("Checking module {} for OTA NRC.", module.getAcronym());
			// When the module has no network type, the first module with the same node address and
			// a known network type supplies it, or null if none does.
			final NetworkType networkType = module.getNetworkType() != null ? module.getNetworkType() : getModulesAndSystems()
					.getAllModules().getValue()
					.stream()
					.filter(m -> m.getNodeAddress() == module.getNodeAddress() && m.getNetworkType() != null).map(Module::getNetworkType).findFirst()
					.orElse(null);

			final ModuleController moduleController = getModuleController(module.getNodeAddress(), networkType);
			if (moduleController != null) {
				// A successful read of identifier 0xD100 means no OTA code and falls through to
				// false, as does a missing controller.
				moduleController.readDidByIdentifier(new Integer[] { Integer.valueOf(0xD100) });
				LOG.info("Module {} - no OTA NRC", module.getAcronym());
			}

		} catch (final NegativeResponsesException e) {
			final List<NegativeResponse> negativeResponses = e.getNegativeResponses();
			if (negativeResponses != null) {
				otaNRCStatus = false;
				for (final NegativeResponse nr : negativeResponses) {
					final int nrc = nr.getEquivalentException().getCode();
					LOG.info("{} returned NRC {}", module.getAcronym(), nrc);
					checkOTANRC(nrc);
				}
				// Returns the instance flag, which is cleared before these responses are checked,
				// so only they can set it to true.
				return otaNRCStatus;
			}
		} catch (final FdtCommsException e) {
				// Comms errors other than negative responses are logged and count as no OTA code.
				LOG.error("FdtCommsException occurred for module {}", module.getAcronym(), e);
		}
		return false;
	}

	/**
	 * Returns false only when the manufacturer differs from the constant compared here and the
	 * spec is not "GGDS" in any case. Either condition alone is enough for true.
	 */
	public boolean supportsD100(final Module module) {
		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

		final VehicleData vehicleManufacturer = commandInvoker.invoke(new GetVehicleData());
		if (!vehicleManufacturer.getVehicleManufacturer().equals(VehicleManufacturer.FORD) && !"GGDS".equalsIgnoreCase(module.getSpec())) {
			return false;
		}
		return true;
	}

	private void checkOTANRC(final int nrc) {
		// Only codes 0xF0, 0xF1 and 0xF2 set the flag. Each matching code shows its own popup, so
		// two matching responses show two popups.
		if (nrc == 0xF0 || nrc == 0xF1 || nrc == 0xF2) {
			otaNRCStatus = true;
			LOG.info("OTA NRC {} detected from module. Showing Popup.", nrc);
			OTAEventPopup.showOTAEventInfoPopup(nrc);

		}
	}
}
