package com.melbevan.fdt.application.datalogger.remote.diag;

import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.app.base.BaseAppServices;
import com.melbevan.fdt.application.core.tools.framework.ModuleSelectionReceiver;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.application.datalogger.RapidRate;
import com.melbevan.fdt.application.datalogger.converter.UnitConverterRunnableRD;
import com.melbevan.fdt.application.datalogger.feedback.DLFeedbackRD;
import com.melbevan.fdt.application.datalogger.helpers.ConfigHelperRD;
import com.melbevan.fdt.application.datalogger.helpers.DataloggerUtil;
import com.melbevan.fdt.application.datalogger.livedisplay.LiveDisplayRD;
import com.melbevan.fdt.application.datalogger.parameterselect.ParameterSelectRD;
import com.melbevan.fdt.application.datalogger.playback.PlaybackRD;
import com.melbevan.fdt.application.datalogger.systemselect.SystemSelectRD;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.CommsCancelStateUpdateCommand;
import com.melbevan.fdt.hmi.datalogger.commands.RefreshDiagCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.RefreshRDLDTableCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.ReinitializeLiveDisplayScreenCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.selftest.SelftestToDlConfig;
import com.melbevan.fdt.hmi.selftest.commands.SendToDataLoggerCommandReceiver;
import com.melbevan.fdt.hmi.tools.commands.ArchivingReceiver;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.command.SaveRecordingArchiveMetadata;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main logic class for the Remote Diag DataLogger application.
 */
public class DataLoggerRDImpl extends BaseAppServices
        implements RefreshDiagCommandReceiver, RefreshRDLDTableCommandReceiver, ArchivingReceiver,
        SendToDataLoggerCommandReceiver, ModuleSelectionReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(DataLoggerRDImpl.class);
    private DLFeedbackRD objDLFeedBack;
    private ArrayList<Group> selectedSystemGroups = new ArrayList<>();
    private List<Command> validatedCommands = new ArrayList<>();
    private List<Signal> validatedSignals = new ArrayList<>();
    private List<Command> selectedCommands = new ArrayList<>();
    private List<Signal> selectedSignals = new ArrayList<>();
    private List<MultiSignal> multiSignals = new ArrayList<>();
    private Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap = new HashMap<>();
    private Map<SignalId, SignalLiveDisplayConfiguration> retrievedSignalConfigMap = new HashMap<>();
    private SystemSelectRD systemSelect;
    private ParameterSelectRD parameterSelect;
    private LiveDisplayRD liveDisplay;
    private PlaybackRD playback;
    private Map<Integer, RapidRate> possibleRapidRateMap = new HashMap<>();
    private List<MMSignal> measurementSignals = new ArrayList<>();
    private boolean isSystemTab = false;

    private UnitConverterRunnableRD converterRunnableRD;
    private ConfigHelperRD configHelper;

    private String recordingFolder;
    private ArchiveRecordingInfo archiveRecordingInfo;
    private PlaybackFileManagerEvent autoLoadPlaybackFileEvent = null;

    /**
     * Starts the thread that will handle converting the signal values
     */
    public void startConverterThread() {
        // The runnable is created once and reused, so each later call runs execute() on the same
        // instance.
        if (converterRunnableRD == null) {
            converterRunnableRD = new UnitConverterRunnableRD(this);
        }
        converterRunnableRD.execute();
    }

    /**
     * Convenience method to return converter thread.
     */
    public Thread getConverterThread() {
        // Returns null until startConverterThread has been called.
        return converterRunnableRD != null ? converterRunnableRD.getThread() : null;
    }

    /**
     * Adds Multi Signals to the list
     *
     * @param multiSignal - MultiSignal
     */
    public void addMutiSignal(MultiSignal multiSignal) {
        // There is no duplicate check, so the same MultiSignal added twice is listed twice.
        multiSignals.add(multiSignal);
    }

    public List<MultiSignal> getMultiSignals() {
        return multiSignals;
    }

    /**
     * selectedSystemGroups getter
     */
    public ArrayList<Group> getSelectedSystemGroups() {
        return selectedSystemGroups;
    }

    /**
     * selectedSystemGroups setter
     */
    public void setSelectedSystemGroups(ArrayList<Group> selectedSystemGroups) {
        LOG.trace("Datalogger : Setting Selected Systems");

        // Nothing in this class sets this flag back to false once a selection has been made.
        isSystemTab = true;

        // Reset the comms service so that a new one is created for the new selection
        setCommsService(null);

        // The caller's list is stored by reference, and the getter returns that same list, so
        // later changes on either side are shared.
        this.selectedSystemGroups = selectedSystemGroups;
    }

    /**
     * returns validated to be sent commands
     */
    public List<Command> getValidatedCommands() {
        return validatedCommands;
    }

    /**
     * Set validated to be sent commands
     */
    public void setValidatedCommands(List<Command> validatedCommands) {
        this.validatedCommands = validatedCommands;
    }

    /**
     * returns validated polled signals
     */
    public List<Signal> getValidatedSignals() {
        return validatedSignals;
    }

    /**
     * Set validated polled signals
     */
    public void setValidatedSignals(List<Signal> validatedSignals) {
        this.validatedSignals = validatedSignals;
    }

    /**
     * returns commands selected by the user
     */
    public List<Command> getSelectedCommands() {
        return selectedCommands;
    }

    /**
     * Set commands selected by the user
     */
    public void setSelectedCommands(List<Command> selectedCommands) {
        this.selectedCommands = selectedCommands;
    }

    /**
     * returns signals selected by the user
     */
    public List<Signal> getSelectedSignals() {
        return selectedSignals;
    }

    /**
     * Set signals selected by the user
     */
    public void setSelectedSignals(List<Signal> selectedSignals) {
        this.selectedSignals = selectedSignals;
    }

    /**
     * getter for SignalConfigMap
     */
    public Map<SignalId, SignalLiveDisplayConfiguration> getSignalConfigMap() {
        return signalConfigMap;
    }

    /**
     * setter for SignalConfigMap
     */
    public void setSignalConfigMap(Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap) {
        this.signalConfigMap = signalConfigMap;
    }

    /**
     * getter for RetrievedSignalConfigMap
     */
    public Map<SignalId, SignalLiveDisplayConfiguration> getRetrievedSignalConfigMap() {
        return retrievedSignalConfigMap;
    }

    /**
     * setter for RetrievedSignalConfigMap
     */
    public void setRetrievedSignalConfigMap(Map<SignalId, SignalLiveDisplayConfiguration> retrievedSignalConfigMap) {
        this.retrievedSignalConfigMap = retrievedSignalConfigMap;
    }

    /**
     * Shows the system select screen if it is not already created.
     */
    @Override
    public void startSystemSelect() {
        // Unlike parameter select and live display, this screen is created only once per instance.
        // Later calls do nothing, even after its thread has ended.
        if (systemSelect == null) {
            systemSelect = new SystemSelectRD(this);
            systemSelect.showScreen();
        }
    }

    /**
     * Shows the parameter select screen, creating a new one if the previous one has ended.
     */
    @Override
    public void startParameterSelect() {
        // objDLFeedBack is dereferenced without a check, so initialize() must run before this
        // method and before startDataLogger.
        objDLFeedBack.writeUserSelectionFeedbackData();

        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Datalogger RD Start parameter select");

        // A screen whose thread has ended, or that never got a thread, is dropped so that a new
        // one is shown. A screen that is still running is left as it is.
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
            parameterSelect = new ParameterSelectRD(this);
            parameterSelect.showScreen();
        }
    }

    /**
     * Reinitializes the Live Display, if one exists.
     */
    public void restartLiveDisplay(boolean flg) {
        LOG.info("*********Restart RD Live Display****************");
        if (liveDisplay != null) {
            try {
                liveDisplay.reinitializeLivedisplay();
            } catch (FdtCommsException | InterruptedException e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                liveDisplay.showLiveDisplayBusyScreen(false);
                LOG.info("restartLiveDisplay", e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), "restartLiveDisplay", e);
                if (e instanceof NegativeResponsesException) {
                    DataloggerUtil.showModuleIssuePopup();
                }
            }
        }
    }

    /**
     * Shows the Live Display screen, creating a new one if the previous one has ended.
     */
    @Override
    public void startLiveDisplay() {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Datalogger: Start live display");

        // Same rule as startParameterSelect: a live screen is reused and an ended one is replaced.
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
            liveDisplay = new LiveDisplayRD(this);
            liveDisplay.showScreen();
        }
    }

    /**
     * Setup the DataLogger session.
     *
     * @param transmissionModes map of TransmissionModeSupported for each module
     */
    public void createSession(Map<Module, TransmissionModeSupported> transmissionModes) throws FdtCommsException {

        // capture live display configuration
        LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        // With no current live display configuration, the pre-trigger duration falls back to 9
        // seconds.
        int preTriggerTimeSec = ldConfig != null ? ldConfig.getPreTriggerDuration() : 9;
        int streamBufferSize = getConfigHelper().calculateStreamBufferSize();

        // The filters remove entries from the lists that the getters returned, before those lists
        // are handed to createSession.
        List<Signal> filteredSingleRateSignals = filterSingleRateSignals();
        List<Packet> filteredRapidRatePackets = filterRapidRatePackets();

        // create logging session
        session = getCommsService().createSession(filteredSingleRateSignals, filteredRapidRatePackets,
                new Time(preTriggerTimeSec, TimeUnit.SECONDS), streamBufferSize, transmissionModes, false,
                getMeasurementSignals(), getSignalConfigMap());

        LOG.debug("Datalogger: Created session with stream buffer size : {} ", streamBufferSize);

        String message = String.format("Datalogger: Created session with stream buffer size : %d ", streamBufferSize);
        AuthorLogUtil.createAuthorLogInfo(getApplication(), message);

        // ldConfig may be null here when no live display configuration was found above.
        getConfigHelper().setupVcmmCaptureSettings(ldConfig);
    }

    /**
     * Gets the single-rate signals and removes the 2F only VW signals from them.
     */
    public List<Signal> filterSingleRateSignals() {
        List<Signal> singleRateSignals = getSingleRateSignals();
        remove2FOnlyVWSignals(singleRateSignals);
        return singleRateSignals;
    }

    /**
     * Gets the rapid rate packets and removes the 2F only VW signals from each packet.
     */
    public List<Packet> filterRapidRatePackets() {
        List<Packet> rapidRatePackets = getRapidRatePackets();
        for(Packet packet : rapidRatePackets) {
            // Packets whose signal list is null or empty are left untouched. Any other packet's
            // list returned by getSignals() is filtered in place.
            if(packet.getSignals() != null && !packet.getSignals().isEmpty()) {
                remove2FOnlyVWSignals(packet.getSignals());
            }
        }
        return rapidRatePackets;
    }

    /**
     * The list is changed in place through the iterator, so it must support remove(). Removing
     * through the iterator rather than the list avoids ConcurrentModificationException during the
     * loop.
     */
    private void remove2FOnlyVWSignals(List<Signal> signalList) {
        // check signals for 2F only and remove them from the list
        Iterator<Signal> iterator = signalList.iterator();
        while (iterator.hasNext()) {
            Signal s = iterator.next();
            if (is2FOnlyVWSignal(s)) {
                iterator.remove();
                LOG.info("{} is removed from the session", s.getSignalId());
            }
        }
    }

    // Check if it is 2F only VW signal.
    public boolean is2FOnlyVWSignal(Signal signal) {
        // Both parameter lookups must return non-null values, or this throws NullPointerException.
        // The matches are exact and case-sensitive, so "$2FONLY" and "$2FONLY_VW" are the only
        // types removed.
        return signal.getParameter("DATALOGGER_SIGNAL_TYPE").getValue().equals("$2FONLY")
                || signal.getParameter("DATALOGGER_SIGNAL_TYPE").getValue().equals("$2FONLY_VW");
    }

    public List<MMSignal> getMeasurementSignals() {
        return measurementSignals;
    }

    /**
     * This method will launch the Playback screen.
     */
    @Override
    public void startPlayback() {
        if (playback == null) {
            playback = new PlaybackRD(this);
            playback.showScreen();
        }
    }

    /**
     * The main method that launches DataLogger.
     */
    @Override
    public void startDataLogger() {
        Operation opModuleSelect = OperationManager.getOperation(DataLoggerImpl.class.getName(), "DL-Perf-ModuleSelect",
                null, PropertyManager.getIntProperty("dl.operation.timeout", -1));
        opModuleSelect.start();
        OperationManager.startTracking(opModuleSelect);

        // This operation is a child of "DL-Perf-ModuleSelect" by name. A timeout of -1 is used
        // when the property is not set.
        Operation op = OperationManager.getOperation(DataLoggerImpl.class.getName(), "Loading Systems and Modules",
                "DL-Perf-ModuleSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
        op.start();

        objDLFeedBack.registerFeedbackConfigDataReceiver();
        registerCommandReceiver();
        registerRefreshDiagCommandReceiver();

        // Both operations succeed as soon as startSystemSelect returns, before any screen thread
        // is waited on. The child operation is closed before its parent.
        startSystemSelect();

        op.succeed();
        opModuleSelect.succeed();

        // These waits run in sequence. A playback or live display started while system select is
        // running is picked up by the later checks. parameterSelect is not waited on here.
        if (systemSelect != null) {
            systemSelect.waitForThread();
        }
        if (playback != null) {
            playback.waitForThread();
        }
        if (liveDisplay != null) {
            liveDisplay.waitForThread();
        }

        // Receivers are deregistered only after every screen thread has finished, so commands keep
        // arriving while any screen is open.
        deregisterCommandReceiver();
        deregisterRefreshDiagCommandReceiver();

        objDLFeedBack.writeRecordingFeedbackData();
        objDLFeedBack.unregisterFeedbackConfigDataReceiver();
        LOG.info("Remote Diag DataLogger application has ended.");
    }

    /**
     * sendToCfr
     */
    @Override
    public void sendToCfr() {
        LOG.trace("Datalogger : DataLogger sending selected signals to CFR... [NOT IMPLEMENTED]");
    }

    /**
     * Logs the instrumentation settings for the given signal.
     *
     * @param vmmSignal            - VMMSignal
     * @param instrumentationSettings - InstrumentationSettings
     */
    public void configureInstrumentationSettings(VMMSignal vmmSignal, InstrumentationSettings instrumentationSettings) {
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

    /**
     * Store Rapid Rate Node in possibleRapidRateMap, unless one is already stored for the node
     *
     * @param nodeAddr  node Address
     * @param rapidRate Rapid Rate Node to store
     */
    public void setRapidRateNode(int nodeAddr, RapidRate rapidRate) {
        // The first rapid rate stored for a node wins. For example, setRapidRateNode(5, a)
        // followed by setRapidRateNode(5, b) keeps a.
        if (!possibleRapidRateMap.containsKey(nodeAddr)) {
            possibleRapidRateMap.put(nodeAddr, rapidRate);
        }
    }

    /**
     * Get Rapid Rate Node from possibleRapidRateMap
     *
     * @param nodeAddr node Address to search Rapid Rate Node
     * @return RapidRate Node
     */
    public RapidRate getRapidRateNode(int nodeAddr) {
        // Returns null for a node that was never stored, and also when a null value was stored.
        RapidRate rapidRate = null;
        if (possibleRapidRateMap.containsKey(nodeAddr)) {
            rapidRate = possibleRapidRateMap.get(nodeAddr);
        }
        return rapidRate;
    }

    /**
     * Initialize the feedback mechanism
     */
    @Override
    public void initialize() {
        objDLFeedBack = new DLFeedbackRD(this);
        objDLFeedBack.initialize();
    }

    public DLFeedbackRD getDLFeedbackObject() {
        return objDLFeedBack;
    }

    /**
     * Shutdown the application.
     */
    public void stopApp() {

        // With a fake connection, the comms session and the module controller list are left
        // untouched.
        if(!Common.checkFakeConnection()){
            stopCommsSession();
            clearModuleControllerList();
        }

        // Unregister feedback command receiver
        if (objDLFeedBack != null) {
            objDLFeedBack.unregisterFeedbackConfigDataReceiver();
        }

        // This clears a static flag, so it affects every user of PlaybackFileManagerEvent, not
        // just this instance.
        PlaybackFileManagerEvent.setIsHamburgerMenu(false);
    }

    /**
     * Archive the recordings
     *
     * @param recordingInfo - ArchiveRecordingInfo object
     */
    @Override
    public void archiveRecordings(ArchiveRecordingInfo recordingInfo) {
        // create command to save the accumulated recording files to the archive
        CommandUtil.invokeCommand(new SaveRecordingArchiveMetadata(archiveRecordingInfo));
    }

    /**
     * @return boolean value indicating that system select was pressed or not.
     */
    public boolean isSystemTab() {
        return isSystemTab;
    }

    /**
     * Sends the comms cancel state update command
     *
     * @param cancelled - boolean value which tells if comms connection is cancelled
     */
    public void sendCommsCancelStateUpdate(boolean cancelled) {
        CommsCancelStateUpdateCommand commsCancelStateUpdateCommand = new CommsCancelStateUpdateCommand(cancelled);
        CommandUtil.invokeCommand(commsCancelStateUpdateCommand);
    }

    /**
     * Sends command to HMI to reinitialize the LiveDisplay Screen
     */
    public void reinitializeLiveDisplayScreen() {

        LOG.info("**************** Sending command to hmi to restart LD screen************");
        ReinitializeLiveDisplayScreenCommand reinitializeLiveDisplayScreenCommand = new ReinitializeLiveDisplayScreenCommand(null,getConvertersListWrapper());
        CommandUtil.invokeCommand(reinitializeLiveDisplayScreenCommand);
    }

    public Map<Integer, Integer> getMaxElementsMap() {
        // parameterSelect is null until startParameterSelect has run, so calling this earlier
        // throws NullPointerException.
        return parameterSelect.getMaxElementsMap();
    }

    /**
     * Returns the ConfigHelperRD, creating it on first use.
     */
    public ConfigHelperRD getConfigHelper() {
        // Created on first use and reused for the life of this instance.
        if (configHelper == null) {
            configHelper = new ConfigHelperRD(this);
        }
        return configHelper;
    }


    /**
     * Gets the recording folder, in which the Playback files are found.
     *
     * @return recordingFolder a String describing the path of the Recording Folder
     */
    public String getRecordingFolder() {
        return recordingFolder;
    }

    /**
     * Sets the recording folder
     *
     * @param recordingFolder a String describing the path of the Recording Folder
     */
    public void setRecordingFolder(String recordingFolder) {
        this.recordingFolder = recordingFolder;
    }

    /**
     * @param recordingInfo ArchiveRecordingInfo object - to be filled on recording
     */
    public void setArchiveRecordingInfo(ArchiveRecordingInfo recordingInfo) {

        // Hold a single ArchiveRecordingInfo object that holds all the recording files.
        if (archiveRecordingInfo == null) {
            // The first info object is kept and later ones are merged into it. For example, files
            // [a] and then [b, c] give [a, b, c]. Duplicates are not removed, and the first
            // object's file list must be modifiable.
            archiveRecordingInfo = recordingInfo;
        } else {
            // -- if already a recording exists, just add the recording files to the existing list.
            List<File> files = archiveRecordingInfo.getRecordingFiles();
            for (File recFile : recordingInfo.getRecordingFiles()) {
                files.add(recFile);
            }
            archiveRecordingInfo.setRecordingFiles(files);
        }
    }

    /**
     * Returns the stored playback file manager event to be loaded automatically.
     */
    public PlaybackFileManagerEvent getAutoLoadPlaybackFile() {
        return autoLoadPlaybackFileEvent;
    }

    /**
     * @param fileMgrEvent PlaybackFileManagerEvent object
     */
    public void setAutoLoadPlaybackFile(PlaybackFileManagerEvent fileMgrEvent) {
        autoLoadPlaybackFileEvent = fileMgrEvent;
    }

    /**
     * Registers DataLoggerCommandReceiver
     */
    public void registerRefreshDiagCommandReceiver() {
        LOG.debug("Register DataLoggerCommandReceiver....");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Datalogger: Register DataLoggerCommandReceiver...");

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // Without a command invoker, registration is skipped silently and no refresh commands
        // reach this instance.
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(RefreshDiagCommandReceiver.class, this);
            commandInvoker.registerReceiver(RefreshRDLDTableCommandReceiver.class, this);
        }
    }

    /**
     * DeregisterCommandReceiver
     */
    public void deregisterRefreshDiagCommandReceiver() {
        LOG.info("UnRegister DataLoggerCommandReceiver...");
        
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            // Receivers are removed by interface type, so any receiver registered for these types
            // is removed, not only this one.
            commandInvoker.deregisterReceiver(RefreshDiagCommandReceiver.class);
            commandInvoker.deregisterReceiver(RefreshRDLDTableCommandReceiver.class);
        }

    }

    /**
     * Sends the diag request from the live display.
     */
    @Override
    public void refreshSendDiagRequest() {
        // liveDisplay must already exist, or this throws NullPointerException.
        liveDisplay.sendDiagRequest();
    }

    /**
     * refresh the param table.
     */
    @Override
    public void refreshRDLDTable(boolean showNonSupportedPIDs) {
        // Same precondition: this needs a live display created by startLiveDisplay.
        liveDisplay.setShowNonSupportedPIDs(showNonSupportedPIDs);
        liveDisplay.refreshRDLiveDisplayTable();
    }


    private void registerCommandReceiver() {
        CommandUtil.registerReceiver(SendToDataLoggerCommandReceiver.class, this);
    }

    private void deregisterCommandReceiver() {
        CommandUtil.deregisterReceiver(SendToDataLoggerCommandReceiver.class);
    }

    /**
     * This sends the pid list from the Self Test Screen to DataLogger for monitoring.
     */
    @Override
    public void sendPidListfromSelftestToDatalogger(SelftestToDlConfig pidsListfromSelfTest) {
        DataLoggerRdApplicationView.sendPidListfromSelftestToDatalogger(pidsListfromSelfTest);
    }
}
