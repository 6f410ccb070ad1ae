/*
 * Runs a timed turbocharger vane measurement against the PCM and stores the outcome as session
 * feedback. The HMI triggers performTurboVane, which takes the tool baton, builds the signal
 * provider and converters, checks for a stored DTC and the KOEO key state, and pings two DIDs. It
 * then opens a comms session with a stream for the DIDs that answered and shows the live display.
 * A second HMI command, performDataAcquisiton, reads that stream through a buffer processor,
 * drives the IO control up and down, and turns the peaks and timestamps into a result. The stream,
 * signal details and responded DID list set up by the first stage are shared state, so the two
 * commands must run in that order; stopApp and the retest cleanup tear this state down.
 */
package com.melbevan.fdt.application.turbovane.charger;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcAndStatusRecordListResponse;
import com.melbevan.fdt.application.core.Signal.GenericConverterProvider;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.turbovane.charger.helper.TurboChargerVaneMeasurementHelper;
import com.melbevan.fdt.application.turbovane.charger.iocontrol.TurboVaneChargerIOControl;
import com.melbevan.fdt.application.turbovane.charger.template.LiveDisplay;
import com.melbevan.fdt.application.turbovane.charger.template.TurboChargerInstructionScreen;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.hmi.turbovane.charger.TurboVaneChargerMeasurementApplicationView;
import com.melbevan.fdt.hmi.turbovane.charger.commands.PerformDataAcqusitionCommandReceiver;
import com.melbevan.fdt.hmi.turbovane.charger.commands.PerformTurboChargerCommandReceiver;
import com.melbevan.fdt.hmi.turbovane.charger.util.TurbovaneCsvExporter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TurboVaneChargerDidResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TurboVaneChargerDidResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TurboVaneChargerResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TurboVaneChargerTestResultType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the receiver for both HMI command interfaces and as a tool change listener, so one
 * instance holds the whole test's state from start to stop.
 */
public class TurboChargerVariableVaneTestImpl extends CommsServicesReadPCM
        implements PerformTurboChargerCommandReceiver, ToolChangeListener, PerformDataAcqusitionCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(TurboChargerVariableVaneTestImpl.class);
    private KeyStateManager keyStateManager;
    private BusyScreen busyScreen = null;
    private ToolApplicationBatonListener applicationBatonListener = null;
    /**
     * DIDs that answered the pre-launch ping. Becomes null after stopApp or the retest cleanup,
     * and is only rebuilt by initializeObjects, so code reading it must run between those points.
     */
    private List<Integer> respondedDidList = new ArrayList<>();
    private TurboChargerSignalProviderImpl signalProvider;
    private TurboChargerVaneMeasurementHelper helper;
    private TurboVaneChargerMeasurementApplicationView turboVaneChargerMeasurementApplicationView;
    /**
     * Converters keyed by signal id, so a signal's converter is fetched from the MDL only once per
     * application run. Becomes null in clearObjects.
     */
    private Map<String, Converter<?>> converterCache = new HashMap<>();
    private TurboChargerDataBufferProcessor dataBufferProcessor;
    private TurboVaneChargerIOControl turboVaneChargerIOControl;
    private List<SignalDetails> allSignalDetails;
    private StreamVariable streamVariable;
    private Stream stream;
    /**
     * Passed to the view as the failure time. It stays 0 unless setFailureTimestamp is called
     * before updateResultValue.
     */
    private long failureTimestamp = 0;
    private LiveDisplay liveDisplay = null;
    /**
     * Set by checkKOEO when the user exits the key state popup or when the comms session fails to
     * start, and cleared at each test start.
     */
    private boolean appStop = false;
    /**
     * Only ever set to true by the DTC check, so once a DTC is found it stays true for later
     * checks and retests on this object. It is reported to VH as the DTC flag.
     */
    private boolean isDTCPresent = false;
    private static final String TRANSMISSION_COLLECT_DATA = "transmission.collect.data";
    private TurbovaneCsvExporter csvExporter;

    // IDS formatted ToolBox data mapping as below :

    private ObjectFactory idsToolsFactory = new ObjectFactory();
    /**
     * resultType and didResultsType collect DID ping results and the test result across one run.
     * sendToVH links and stores them, and the retest cleanup empties the DID results.
     */
    private TurboVaneChargerResultType resultType = new TurboVaneChargerResultType();
    private TurboVaneChargerDidResultsType didResultsType = new TurboVaneChargerDidResultsType();
    public TurboChargerVariableVaneTestImpl() {
        // The helper gets this instance and is later shared with the IO control and with frame
        // packaging in getSignalDetails.
        helper = new TurboChargerVaneMeasurementHelper(this);
    }

    public TurboChargerSignalProviderImpl getSignalProvider() {
        return signalProvider;
    }

    public TurbovaneCsvExporter getCsvExporter() {
        return csvExporter;
    }

    public void initialize() {
        logAuthorLogInfo("Initialising Turbocharger Variable Vane Measurement Test");
        try {
            // The feedback event factory is only created when a complex tool application exists. A
            // ComplexToolException is logged, not rethrown, so startup carries on.
            if (getComplexToolApplication() != null) {
                getFeedbackInstance().createEventFactory(getComplexToolApplication().getApplication());
            }
        } catch (ComplexToolException ex) {
            logAuthorErrorLogSnapshot("Turbocharger Variable Vane Measurement Test failed", ex);
        }
    }

    public List<Integer> getRespondedDidList() {
        return respondedDidList;
    }

    public void logAuthorLogInfo(String expMessage){
        try {
            // A failure to get the application only goes to the local log, so author logging can
            // never break the test flow.
            AuthorLogUtil.createAuthorLogInfo(getComplexToolApplication().getApplication(), expMessage);
        } catch (ComplexToolException e) {
            LOG.error("Turbocharger Variable Vane Measurement Test: unable to get complex tool application", e);
        }
    }

    public void logAuthorErrorLogSnapshot(String expMessage, Exception exp){
        try {
            AuthorLogUtil.createAuthorErrorLogSnapshot(getComplexToolApplication().getApplication(), expMessage, exp);
        } catch (ComplexToolException e) {
            LOG.error("Turbocharger Variable Vane Measurement Test: unable to get complex tool application", e);
        }
    }

    // register all for receiving commands from HMI
    private void registerCommandReceiver() {
        // Both command interfaces must be registered before the instruction screen is shown, or
        // the HMI commands that start the test and the acquisition would find no receiver.
        CommandUtil.registerReceiver(PerformTurboChargerCommandReceiver.class, this);
        CommandUtil.registerReceiver(PerformDataAcqusitionCommandReceiver.class, this);
    }

    // deregister from receiving commands from HMI
    private void deregisterCommandReceiver() {
        CommandUtil.deregisterReceiver(PerformTurboChargerCommandReceiver.class);
        CommandUtil.deregisterReceiver(PerformDataAcqusitionCommandReceiver.class);
    }

    // Deregister tool change notification listener
    private void deregisterToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                // When no invoker is available, deregistration is skipped silently.
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    public Collection<Signal> getSelectedSignals() {
        // Requires createSignalProvider to have run, which happens in performTurboVane.
        return signalProvider.getSignals().values();
    }

    /********************************************************************************
     * Starts this application and shows the instruction screen.
     ********************************************************************************/
    @Override
    public void startApp() {
        registerCommandReceiver();
        LOG.info("Turbocharger Variable Vane Measurement Test app started");
        // show instruction screen
        TurboChargerInstructionScreen turboChargerInstructionScreen = new TurboChargerInstructionScreen(this);
        // waitForThread blocks startApp until the instruction screen's thread ends.
        turboChargerInstructionScreen.showScreen();
        turboChargerInstructionScreen.waitForThread();
    }

    /********************************************************************************
     * Stops this application and releases its resources.
     ********************************************************************************/
    @Override
    public void stopApp() {
        // Command receivers and the tool listener are removed before the session stops, so no HMI
        // command or tool notification starts new work during teardown.
        deregisterCommandReceiver();
        deregisterToolChangeListener();
        stopCommsSession();
        clearModuleControllerList();
        // set unlock status to true
        // to allow tool free for other applications
        if(!Common.checkFakeConnection()) {
            if (applicationBatonListener != null) {
                applicationBatonListener.setLockFreeStatus(true);
            }
            if (dataBufferProcessor != null){
                dataBufferProcessor.stop();
            }
        }
        // clearObjects runs last because it nulls respondedDidList and converterCache, which the
        // earlier steps do not need.
        clearObjects();
        LOG.info("Turbocharger Variable Vane Measurement Test app stopped");
    }

    /***********************************************************************************
     * This method clears objects.
     ***********************************************************************************/
    private void clearObjects() {
        if (respondedDidList != null) {
            respondedDidList.clear();
            respondedDidList = null;
        }
        if (signalProvider != null) {
            signalProvider.clearObjects();
        }
        if (converterCache != null) {
            converterCache.clear();
            converterCache = null;
        }
        if (dataBufferProcessor != null) {
            dataBufferProcessor.clearObjects();
        }
        if (turboVaneChargerIOControl != null) {
            turboVaneChargerIOControl.clearObjects();
        }
        if (allSignalDetails != null) {
            allSignalDetails.clear();
            allSignalDetails = null;
        }
        // Clearing the rapid rate packets stops a later session from reusing this run's frame
        // packets.
        getRapidRatePackets().clear();
    }

    /**
     * Register Tool change notification listener
     */
    private void registerToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
            logAuthorErrorLogSnapshot("Failed to call RegisterToolChangeListener!", e);
        }
    }

    @Override
    public void toolReleaseResourceNotification(String strTool) {
        // The notification is compared case-insensitively against a fixed proc uid. Only a match
        // triggers clean up and frees the baton lock.
        if (strTool.compareToIgnoreCase("G2503928") == 0) {
            applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            // Global clean up is skipped when the system property marks the connection as fake.
            // The lock is freed either way.
            if(!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                cleanUp();
                LOG.info("Calling global clean up for : {} ",strTool);
                logAuthorLogInfo("Calling global clean up for :"+strTool);
            }
            applicationBatonListener.setLockFreeStatus(true);
        }
    }

    /********************************************************************************
     * This event is performed to call the backend class functions to do variable vane measurment.
     ********************************************************************************/
    @Override
    public void performTurboVane() {
        // Show busy screen before application screen
        showBusyScreen(true, "turbocharger.variable.vane.test", "eventViewer.please.wait");
        // The view singleton is cached here because sendToVH and updateResultValue later write
        // results through it.
        turboVaneChargerMeasurementApplicationView = TurboVaneChargerMeasurementApplicationView
                .getSingleton();

        // Register Tool changes notification
        registerToolChangeListener();
        CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
        BatonOwner batonOwner;
        // The baton owner is read before acquiring, so the baton is only requested when another
        // application holds it.
        batonOwner = cmdInvoker.invoke(new GetBatonOwner());

        applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());

        // Prepare signal provider
        createSignalProvider();

        // Prepare Converters
        loadConverters();

        // Acquire the baton when another application owns it
        if (batonOwner != null && batonOwner.getApplication() != null
                && !batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2503928")) {
            // If the baton cannot be acquired, the lock is freed, the busy screen closes and the
            // test never starts. The busy screen is closed on both paths, because
            // showBusyScreen(false) expects a screen opened by an earlier true call.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                showBusyScreen(false, "turbocharger.variable.vane.test", "eventViewer.please.wait");
                return;
            }
            applicationBatonListener.setLockFreeStatus(false);
        }
        // Close busy screen before starting the test
        showBusyScreen(false, "turbocharger.variable.vane.test", "eventViewer.please.wait");
        performTurboVaneTest();
    }

    public void performTurboVaneTest() {
        try {
            // A missing DTC does not end the test straight away: the failure popup lets the user
            // continue or exit. Comms exceptions from the check or the test are only logged.
            if (isDTCPresent()) {
                startTurboVaneTest();
            } else {
                LOG.error("DTC P003A is not found");
                logAuthorErrorLogSnapshot("DTC P003A is not found", null);
                showFailurePopup();
            }
        } catch (VehicleCommsException | FdtCommsException e) {
            if(e instanceof VehicleCommsException) { LOG.error("Failed to perform DTC Check ", e); }
            if(e instanceof FdtCommsException) { LOG.error("Exception occured while starting TurboChargerVariableVaneTest",e); }
        }
    }

    @SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private void createCSVExporter() {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        String vin = vehicleData.getVehicle().getVin().getVin();
        // Builds a directory under the user directory with a backslash separator. If mkdirs fails
        // and the directory still does not exist, the file goes straight into the installation
        // directory.
        File turbovaneDir = new File(Installation.getUserDirectory().toString() + "\\TurboChargerVariableVane");
        File file = null;
        // Create directory if not present
        if (!turbovaneDir.exists()) {
            turbovaneDir.mkdirs();
        }
        if (turbovaneDir.exists()) {
            // The file name is the VIN, an underscore and the current epoch milliseconds. For VIN
            // V1 at 1700 ms the name is V1_1700, and the exporter adds ".csv".
            file = new File(turbovaneDir.toString() + "\\" + vin + "_" + System.currentTimeMillis());
        } else {
            // more generic path
            file = new File(Installation.getInstallationDirectory(), vin + "_" + System.currentTimeMillis());
        }

        File fileDir = file.getParentFile();
        String fileName = file.getName();
        List<String> headerParams = new ArrayList<>();
        // Three CSV columns: the timestamp in microseconds followed by the two signals read later
        // in performDataAcquisiton.
        headerParams.add("Timestamp (micro-seconds)");
        headerParams.add("VGTDC_CMD");
        headerParams.add("VGT_A_POS");
        csvExporter = new TurbovaneCsvExporter(fileDir, fileName, ".csv", headerParams);
    }

    private void startTurboVaneTest() throws FdtCommsException {
        // Reset on every start and retest so that a stop from an earlier attempt does not cut this
        // one short.
        appStop = false;
        showBusyScreen(true, "turbocharger.variable.vane.test", TRANSMISSION_COLLECT_DATA);
        LOG.info("Performing Turbo Vane Test");
        logAuthorLogInfo("Turbocharger Variable Vane Measurement Test started");

        // The exporter is created before the KOEO check, so a file object exists even if the user
        // exits at the key state popup.
        createCSVExporter();
        checkKOEO();
        if (!appStop) {
            // The DID ping fills respondedDidList. With an empty list no session is opened and
            // only the busy screen is closed.
            performDidCheckBeforeToolLaunch();
            if (respondedDidList.isEmpty()) {
                LOG.error("No DID responded");
                showBusyScreen(false, "turbocharger.variable.vane.test", TRANSMISSION_COLLECT_DATA);
                return;
            }

            // Start data acquisition for the responded signals
            processIoControl();
            // appStop may have been set by closeAppIfStartSessionfailed during processIoControl,
            // which has already run stopApp.
            if (appStop) {
                return;
            }
            // Show the live display with the responded signals
            liveDisplay = new LiveDisplay(this, getRespondedSignalList(respondedDidList), stream);
            liveDisplay.showScreen();
            liveDisplay.waitForThread();
        }
    }

    private void processIoControl() throws FdtCommsException {
        if (!respondedDidList.isEmpty()) {
            List<Signal> respondedSignalList = getRespondedSignalList(respondedDidList);
            // Signals are grouped by node address, but only the PCM entry is used later by
            // getSignalDetails.
            Map<Integer, List<SignalDetails>> signalDetails = createSignalDetailList(respondedSignalList);
            ArrayList<Module> moduleList = new ArrayList<>();
            // getModule may return null, and the null is then placed in the selected module list.
            moduleList.add(getModule(getPcmNodeAddr()));
            setSelectedModules(moduleList);

            // Call Start Data Acquisition
            try {
                // Any exception is routed to the handler. Only FdtCommsException leads to a retry
                // or cancel, and other exceptions are only logged.
                startDataAcquisition(signalDetails);
            } catch (Exception e) {
                handleStartDataAcquisitionException(e);
            }
        }
    }

    /** Call this method in case of exception thrown while starting start Data Acquisition
     *  @param e An Exception to be handled
     *  @throws FdtCommsException An exception if unable to handle the exception properly. */
    private void handleStartDataAcquisitionException(Exception e) throws FdtCommsException {
        LOG.info("Exception occured while starting start Data Acquisition",e);
        if (e instanceof FdtCommsException) {
            // A device loss dialog decides what happens next. Cancel, or a cancel flag already set
            // on the application, stops everything. Any other answer calls processIoControl again,
            // so repeated failures recurse once per retry.
            DeviceHandlingResponse deviceLossResponse = handleDeviceLossDL(e);
            if (deviceLossResponse == DeviceHandlingResponse.CANCEL || getComplexToolApplication().getCancelStatus()) {
                LOG.info("User clicked Cancel");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "User clicked Cancel");
                getComplexToolApplication().stopAll();
            } else {
                LOG.info("User clicked Retry");
                processIoControl();
            }
        }
    }

    private void startDataAcquisition(Map<Integer, List<SignalDetails>> signalDetails) throws FdtCommsException {
        List<Packet> packet = new ArrayList<>();
        // getSignalDetails fills the packet list as an output argument. Those packets are then
        // added to the rapid rate packets before the session is created, so the session is built
        // with them.
        allSignalDetails = getSignalDetails(signalDetails, packet);
        getRapidRatePackets().addAll(packet);
        createCommsSession();

        // The stream is created on the new session before it starts. It is wrapped in a
        // StreamVariable that the buffer processor reads later.
        stream = getSession().createStream();
        streamVariable = new StreamVariable(new StreamWrapper(stream));
        boolean bSuccess = startCommsSession();
        // When the session fails to start, this runs the full stopApp teardown and stops the
        // application.
        closeAppIfStartSessionfailed(bSuccess);

        showBusyScreen(false, "turbocharger.variable.vane.test", TRANSMISSION_COLLECT_DATA);
    }

    public TurboVaneChargerIOControl getTurboVaneChargerIOControl() {
        // Created lazily with whatever dataBufferProcessor holds at the first call.
        // performDataAcquisiton creates the processor before this is first reached, and the retest
        // cleanup nulls this field so the next run builds it with the new processor.
        if (turboVaneChargerIOControl == null) {
            turboVaneChargerIOControl = new TurboVaneChargerIOControl(this, helper,
                    dataBufferProcessor);
        }
        return turboVaneChargerIOControl;
    }

    private void checkSignalsValue() {
        int count = 0;
        // Polls once a second until the buffer processor has a current value. The break comes when
        // count reaches 6, so this waits for at most six sleeps (about six seconds) before going
        // on with no values.
        while (dataBufferProcessor.getSignalCurrentValue().isEmpty()) {
            count++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LOG.error("Thread interrupted" , e);
                // The interrupt flag is restored, but the loop still continues until values appear
                // or the count limit is hit.
                Thread.currentThread().interrupt();
            }
            if (count > 5) {
                LOG.info("signal value is empty for signals");
                logAuthorLogInfo("signal value is empty for signals");
                break;
            }
        }
    }

    public List<SignalDetails> getSignalDetails(Map<Integer, List<SignalDetails>> inUseSignals,
            List<Packet> packet) {
        // Maintain lists for constructing and adding signals to streams,
        // as well as for refreshing values from the stream.
        List<SignalDetails> allSignalDetails = new ArrayList<>();

        // Get the list of all PCM signals
        List<SignalDetails> pcmSignalDetails = new ArrayList<>();
        // Only signals for the PCM node address are kept; entries for any other node in the map
        // are ignored.
        if (inUseSignals.get(getPcmNodeAddr()) != null) {
            pcmSignalDetails.addAll(inUseSignals.get(getPcmNodeAddr()));
        }

        if (!pcmSignalDetails.isEmpty()) {
            // Build the module frame packets and add them to the list
            // of packets.
            packet.addAll(helper.doModuleFramePackaging(pcmSignalDetails, getPcmNodeAddr()));
            getRapidRateNodeAdds().add(getPcmNodeAddr());
            // Add PCM signal details to all signal details
            allSignalDetails.addAll(pcmSignalDetails);
        }
        return allSignalDetails;
    }

    private void closeAppIfStartSessionfailed(boolean bSuccess) {
        if (bSuccess) {
            LOG.info("Comms session is started sucessfully");
        }
        else {
            // appStop is set before the teardown so that startTurboVaneTest returns instead of
            // showing the live display.
            appStop = true;
            logError();
            stopApp();
            getComplexToolApplication().stopAll();
        }
    }

    public void logError(){
        // A new exception is created only to carry the message and stack into the logs and the
        // stored application error, which is tagged as a service 2A error with high severity.
        Exception e1 = new Exception("Service 2A error for TurboChargerVariableVaneTest Toolbox application");
        LOG.error("Start Comms - Service 2A Returned Negative Response", e1);
        try {
            AuthorLogUtil.createAuthorErrorLogSnapshot(
                    getComplexToolApplication().getApplication(),
                    "Start Comms - Service 2A Returned Negative Response: ",
                    e1);
            AuthorLogUtil.storeApplicationError(
                    getComplexToolApplication().getApplication(),
                    e1, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SERVICE_2A_ERROR);
        } catch (ComplexToolException e) {
            LOG.error("unable to get complex tool application", e);
        }
    }

    public Map<Integer, List<SignalDetails>> createSignalDetailList(final List<Signal> signalList) {
        Map<Integer, List<SignalDetails>> inUseSignal = new HashMap<>();

        // Initialize and put all keys
        for (Signal signal : signalList) {
            if (!inUseSignal.containsKey(signal.getNodeAddress())) {
                inUseSignal.put(signal.getNodeAddress(), new ArrayList<>());
            }
        }

        for (Signal signal : signalList) {
            int nodeAddress = signal.getNodeAddress();
            // Every node key already exists after the first pass, so this branch adds no keys.
            // Each signal is then appended as SignalDetails under its node in input order, giving
            // node 1 two entries in the example above.
            if (signal instanceof MMSignal) {
                if (!inUseSignal.containsKey(nodeAddress)) {
                    inUseSignal.put(nodeAddress, new ArrayList<>());
                }
            }
            if (inUseSignal.containsKey(nodeAddress)) {
                inUseSignal.get(nodeAddress).add(new SignalDetails(signal));
            }
        }
        return inUseSignal;
    }

    /**
     * PCM_NODE_ADDRESS is passed on as it stands. The application can be null if the lookup failed.
     */
    private void createSignalProvider() {
        // Check for BO of the application within the complextool
        Application application = checkApplication();
        // The application passed to the provider may be null when the lookup in checkApplication
        // failed.
        signalProvider = new TurboChargerSignalProviderImpl(this, PCM_NODE_ADDRESS, application);
    }

    private Application checkApplication() {
        Application application = null;
        try {
            // A ComplexToolException is only logged, and null is returned.
            application = getComplexToolApplication().getApplication();
            LOG.info("Application exists, continue the test");
        }
        catch (ComplexToolException e) {
            LOG.error("Unable to get the application!"+e);
        }
        return application;
    }

    public List<Signal> getRespondedSignalList(List<Integer> respondedDidList) {
        List<Signal> finalSignalList = new ArrayList<>();
        Map<SignalId, Signal> signalsById = signalProvider.getSignals();
        Set<Map.Entry<SignalId, Signal>> entrySet = signalsById.entrySet();
        // Walks every provider signal against every responded DID, so one signal can be added once
        // for each DID it matches.
        for (Map.Entry<SignalId, Signal> entry : entrySet) {
            for (Integer respondedDid : respondedDidList) {
                if (entry.getValue().getName() == respondedDid) {
                    finalSignalList.add(entry.getValue());
                }
            }
        }
        return finalSignalList;
    }

    @SuppressFBWarnings("UC_USELESS_OBJECT")
    private void performDidCheckBeforeToolLaunch() {
        List<Integer> didList = new ArrayList<Integer>();
        List<Integer> negativeDidList = new ArrayList<Integer>();
        // The two DIDs pinged before launch. The same pair is assumed to have responded when there
        // is no VCI device or the connection is fake.
        didList.add(0x0532);
        didList.add(0xF471); 
        try {
            if (Common.checkVciDeviceConnection() && !Common.checkFakeConnection()) {
                moduleController = getModuleController(PCM_NODE_ADDRESS);
                List<KeyedDataResponse<Did, DidValue>> readDataIDs = moduleController
                        .readMultiDidDataByIdentifier(didList);
                
                // An empty reply counts every DID as negative. Otherwise responding DIDs are
                // removed from didList, so what remains there is the negative list. If only 0x0532
                // responds, responded becomes [0x0532] and negative [0xF471].
                if (readDataIDs.isEmpty()) {
                    negativeDidList.addAll(didList);
                } else {
                    for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                        setRespondedDidList(response, didList);
                    }
                    negativeDidList.addAll(didList);
                }
                // One result entry per DID records whether it responded. These entries are only
                // added on the real connection path, so the fake path sends VH no DID results.
                for (Integer did: respondedDidList) {
                    TurboVaneChargerDidResultType didResult = new TurboVaneChargerDidResultType();
                    didResult.setDid(BigInteger.valueOf(did));
                    didResult.setDidResponded(true);
                    didResultsType.getTurboVaneChargerDidResult().add(didResult);
                }
                for (Integer negDid: negativeDidList) {
                    TurboVaneChargerDidResultType didResult = new TurboVaneChargerDidResultType();
                    didResult.setDid(BigInteger.valueOf(negDid));
                    didResult.setDidResponded(false);
                    didResultsType.getTurboVaneChargerDidResult().add(didResult);
                }
            } else {
                respondedDidList.add(0x0532);
                respondedDidList.add(0xF471);
            }
        } catch (FdtCommsException e1) {
            LOG.error("Error creating moduleController-PCM Pid Ping", e1);
            logAuthorErrorLogSnapshot("Error creating moduleController-PCM Pid Ping", e1);
        }
    }

    private void setRespondedDidList(KeyedDataResponse<Did, DidValue> response,
            List<Integer> didList) {
        if (response != null && response.getDataKeys() != null) {
            addDidToRespondedDidList(response, didList);
        }
    }

    private void addDidToRespondedDidList(KeyedDataResponse<Did, DidValue> response,
            List<Integer> didList) {
        // remove(int) takes the matched DID out of didList and returns it, so each DID is counted
        // as responded at most once even if several responses name it.
        for (Did did : response.getDataKeys()) {
            if (did != null && didList.contains(did.getNumber())) {
                int index = didList.indexOf(did.getNumber());
                respondedDidList.add(didList.remove(index));
            }
        }
    }

    private void showFailurePopup() throws FdtCommsException {
        String title = "dtc.not.detected";
        String[] messages = { Translator.getMessage("dtc.check.failure.message") }; //$NON-NLS-1$
        boolean isContinue = SimplePopupRunnable.showPopup(Translator.getMessage(title), messages, "fdt.exit",
                "fdt.continue", true);
        // A true result from the popup starts the test even though no DID was found. Otherwise the
        // whole application is stopped.
        if (isContinue) {
            startTurboVaneTest();
        }
        else {
            getComplexToolApplication().stopAll();
        }
    }

    private boolean isDTCPresent() throws VehicleCommsException {
        showBusyScreen(true, "dtc.check.busyscreen.message", "application.please.wait");
         // On a real connection, reads the PCM DTC records with a fixed status mask. A
         // FdtCommsException leaves the response empty, which reports no DTC unless the field was
         // already true.
         if (!Common.checkFakeConnection()) {
            LOG.info("Start reading DTC");
            List<DtcAndStatusRecordListResponse> response = new ArrayList<>();
            try {
                moduleController = getModuleController(getPcmNodeAddr());
                response = moduleController.reportDTCAndStatusRecordListByStatusMask((byte) 0x8F);
            } catch (FdtCommsException e) {
                LOG.info("Exception thrown while checking DTC", e);
            }
            for (DtcAndStatusRecordListResponse res : response) {
                // A record counts as a hit when getStatus(58) returns any status; the first hit
                // ends the loop.
                List<Short> statuses = res.getStatus(58);
                if (!statuses.isEmpty()) {
                    isDTCPresent = true;
                    break;
                }
            }
        } else {
            // A fake connection always reports the DTC as present.
            isDTCPresent = true;
        }
        showBusyScreen(false, "dtc.check.busyscreen.message", "application.please.wait");
        return isDTCPresent;
    }

    public void showBusyScreen(final boolean bShow, final String title, final String displayValue) {
        // syncExec runs the screen change on the display thread and blocks until it is done. The
        // close branch uses the screen stored by the last show call and then clears it.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (bShow) {
                    busyScreen = new BusyScreen(getComplexToolApplication());
                    busyScreen.showBusyScreen(Translator.getMessage(title),
                            Translator.getMessage(displayValue));
                } else {
                    busyScreen.closeBusyScreen();
                    busyScreen = null;
                }
            }
        });
    }

    public KeyStateManager getKsmService() {
        if(keyStateManager==null) {
            // Created lazily once and reused by every checkKOEO loop.
            keyStateManager = new KeyStateManager(this);
        }
        return keyStateManager;
    }    

    public void checkKOEO() {
        boolean isPopUpShownPersists = false;
        // Loops until the ignition state reads KOEO. Each time the popup returns true the state is
        // checked again. When it returns false, the busy screen closes, appStop is set and the
        // application stops.
        do {
            LOG.info("Verifying the engine state to check if its KOEO");
            isPopUpShownPersists = true;
            if (!getKsmService().getCurrentIgnitionState().equals("KOEO")) {
                LOG.info("State is not KOEO");
                if (!getKsmService().showKeyStatePopup("KOEO")) {
                    LOG.info("User Clicked on Exit");
                    isPopUpShownPersists = false;
                    appStop = true;
                    showBusyScreen(false, "turbocharger.variable.vane.test",TRANSMISSION_COLLECT_DATA);
                    getComplexToolApplication().stopAll();
                }
            } else {
                LOG.info("State is KOEO");
                isPopUpShownPersists = false;
            }
        } while(isPopUpShownPersists);
    }

    @Override
    public void toolChangeNotification(String strTool) {
        if (strTool.compareToIgnoreCase("G2503928") == 0) {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            // If the baton owner already has the same proc uid, the method returns at once,
            // skipping the baton request and the log lines below.
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            if (batonOwner != null && batonOwner.getApplication() != null
                    && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2503928")) {
                return;
            }
            applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            // A failed acquisition frees the lock and returns. A success marks the lock as held.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            LOG.debug("setLockFreeStatus.");
            applicationBatonListener.setLockFreeStatus(false);
        }
        // Reached for other tool ids and after a successful acquisition.
        LOG.debug("Tool change notification received.");
        logAuthorLogInfo("Tool change notification received.");
    }

    public Module getModule(int moduleAddress) {
        List<Integer> addressList = new ArrayList<>();
        addressList.add(moduleAddress);

        // Returns the first non-null module for the single address, or null when the list is empty
        // or holds only nulls.
        List<Module> modules = getModulesAndSystems().getModules(addressList);
        for (Module module : modules) {
            if (module != null) {
                return module;
            }
        }

        return null;
    }

    private void loadConverters() {
        // The list is presized to the signal count but can end up shorter, because a signal whose
        // converter lookup fails is skipped.
        ListWrapper<Converter<?>> converterList = new ListWrapper(new ArrayList<>(signalProvider.getSignals().size()));
        for (Signal signal : signalProvider.getSignals().values()) {
            // A cached converter is reused. Otherwise it is fetched from the provider and cached,
            // so later runs of this method on the same instance skip the lookup.
            if (converterCache.get(signal.getSignalId()) != null) {
                LOG.debug("Loading converter from cache {}", (signal.getSignalId()));
                converterList.add(converterCache.get(signal.getSignalId()));
            } else {
                try {
                    Converter<?> converter = GenericConverterProvider.getConverter(signal, getApplication());
                    converterList.add(converter);                    
                    converterCache.put(signal.getSignalId(), converter);
                } catch (MdlServiceException me) {
                    LOG.error(me.getMessage(), me);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), "Cannot retrieve converter form MDL2 for : " + signal.getSignalId(), me);
                    AuthorLogUtil.storeApplicationError(getApplication(), me, ApplicationState.DATA_ERROR, Severity.MEDIUM,
                            ApplicationStateSubtype.MDL2);
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                    logAuthorErrorLogSnapshot(e.getMessage(),e);
                }
            }
        }
        setConvertersListWrapper(converterList);
    }

    public Converter<?> getConverter(String signalId) {
        // Scans the cache for an equal key, which gives the same result as a map lookup. Returns
        // null for unknown ids.
        for (Map.Entry<String, Converter<?>> converter : converterCache.entrySet()) {
            if (converter.getKey().equals(signalId)) {
                return converter.getValue();
            }
        }
        return null;
    }

    @Override
    public void performDataAcquisiton() {
        // Needs streamVariable and allSignalDetails from startDataAcquisition. The processor is
        // created before the first getTurboVaneChargerIOControl call so the IO control is built
        // with it.
        dataBufferProcessor = new TurboChargerDataBufferProcessor(streamVariable, allSignalDetails, this);
        dataBufferProcessor.startDataBufferReaderWorker();
        checkSignalsValue();
        // Only a return of 0 goes on to the increment, decrement and result steps. Any other value
        // ends the method after logging.
        int returnVal = getTurboVaneChargerIOControl().enterCommandedModeRealComms(
                getRespondedSignalList(respondedDidList));
        LOG.info("Return value of enterCommandedModeRealComms :::::::: " + returnVal);
        if (returnVal == 0) {
            getTurboVaneChargerIOControl().incrementPidValue();
            try {
                // The two values are only logged when both variables are FloatVariable.
                Variable appVariable = dataBufferProcessor.getAppVariable("VGTDC_CMD");
                Variable vgtaposVariable = dataBufferProcessor.getAppVariable("VGT_A_POS");
                if(appVariable instanceof FloatVariable && vgtaposVariable instanceof FloatVariable) {
                    FloatVariable floatVar = (FloatVariable) appVariable;
                    FloatVariable vgtaposFloatVar = (FloatVariable) vgtaposVariable;
                    LOG.info("VGTDC_CMD value before start of decrement: {}", floatVar.getValue());
                    LOG.info("VGT_A_POS_DID_ID value before start of decrement: {}", vgtaposFloatVar.getValue());
                }
                LOG.info("Sleep 500 milliseconds before decrement.....");
                boolean interrupted = false;
                try {
                    // The delay before the decrement comes from a property, 500 ms by default. An
                    // interrupt is only recorded so the decrement and teardown still run.
                    Thread.sleep(PropertyManager.getIntProperty("turbovane.delay.before.decrement", 500));
                } catch (InterruptedException e) {
                    LOG.error("Interrupted during delay before decrement", e);
                    interrupted = true;
                }
                getTurboVaneChargerIOControl().decrementPidValue();

                // On a real connection the session stops and the CSV file closes before the
                // processor stops. A fake connection just waits 500 ms instead.
                if (!Common.checkFakeConnection()) {
                    stopCommsSession();
                    closeCSVExporter();
                } else {
                    Thread.sleep(500);
                }
                dataBufferProcessor.stop();
                // Results are calculated after the processor has stopped, so peaks and timestamps
                // no longer change. They are sent to VH afterwards.
                updateResultValue();
                if (Common.checkFakeConnection()) {
                    TurboVaneChargerMeasurementApplicationView.getSingleton().getLiveDisplayScreen()
                            .stopHmiUpdateWorker();
                }
                sendToVH();
                // Restored only now, so the decrement steps and teardown above still run.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            } catch (InterruptedException e) {
                // Reached only when the fixed 500 ms sleep on a fake connection is interrupted.
                // The remaining teardown and the VH send are then skipped.
                LOG.error(e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
    }

    private void closeCSVExporter() {
        if(csvExporter != null) {
            csvExporter.close();
        }
    }

    /**
     * Sends Turbo Charger measurement test result to VH.
     **/
    private void sendToVH() {
        // Links the accumulated DID results into the result, adds the DTC flag to the test result
        // via the view's timestamp update, and stores the result wrapped by the IDS tools factory.
        resultType.setTurboVaneChargerDidResults(didResultsType);
        TurboVaneChargerTestResultType testResultType = new TurboVaneChargerTestResultType();
        testResultType.setTurboVaneDTCPresent(isDTCPresent);
        turboVaneChargerMeasurementApplicationView.updateTimeStampVH(testResultType);
        resultType.setTurboVaneChargerTestResult(turboVaneChargerMeasurementApplicationView.getTestResultType());
        List<JAXBElement<? extends JAXBSerialisable>> results = new ArrayList<>();
        // Wrap the result using the IDSTools ObjectFactory and store it
        results.add(getToolsFactoryInstance().createTurboVaneCharger(resultType));
        storeResultData(results);
        LOG.info("vh successfully stored data in DB");
    }

    /****************************************************************************
     * Returns IDSTools object factory.
     ****************************************************************************/
    public ObjectFactory getToolsFactoryInstance() {
        return idsToolsFactory;
    }

    public void setFailureTimestamp(long failureTimestamp) {
        LOG.info("Failure Timestamp >>>> "+failureTimestamp);
        this.failureTimestamp = failureTimestamp;
    }
    public void updateResultValue(){
        LOG.info("Set peak signal values for VGTDC_CMD and VGT_A_POS and calculate difference");
        LOG.info("Get the timestamp when signal reaches peak value and calculate difference");
        // Passes the failure timestamp, the peak and decrement timestamps from the buffer
        // processor, and the IO control's up and down start times. The view works out the
        // differences from these.
        turboVaneChargerMeasurementApplicationView.calculateTimeStampDifference(failureTimestamp,
                dataBufferProcessor.getPeakPosTimestamp(),
                getTurboVaneChargerIOControl().getUptimeIoControlStartTime(),
                dataBufferProcessor.getDecrementTimestamp(),
                getTurboVaneChargerIOControl().getDowntimeIoControlStartTime());
        turboVaneChargerMeasurementApplicationView.updateResultData(dataBufferProcessor.getPeakDidDifference());
    }

    @Override
    public void performRetest() {
        LOG.info("Performing Retest ....");
        // Teardown first, then a fresh responded DID list, because the cleanup sets the list to
        // null and startTurboVaneTest appends to it.
        cleanupObjectsBeforeRetest();
        initializeObjects();
        try {
            // A retest starts from the KOEO check and DID ping, skipping the baton step and the
            // DTC check.
            startTurboVaneTest();
        } catch (FdtCommsException e) {
            LOG.error("Exception occured while Retesting TurboChargerVariableVaneTest",e);
        }
    }

    private void cleanupObjectsBeforeRetest() {
        // The session stops before the buffer processor, so the stream is no longer fed while the
        // processor shuts down.
        stopCommsSession();
        clearModuleControllerList();
        if (dataBufferProcessor != null){
            dataBufferProcessor.stop();
            dataBufferProcessor.clearObjectsBeforeRetest();
        }
        respondedDidList.clear();
        respondedDidList = null;
        didResultsType.getTurboVaneChargerDidResult().clear();
        // Called without a null check, so this relies on the IO control created during the
        // previous acquisition. The field is then nulled so the next run builds a new one.
        turboVaneChargerIOControl.clearObjectsBeforeRetest();
        turboVaneChargerIOControl = null;
        if (allSignalDetails != null) {
            allSignalDetails.clear();
            allSignalDetails = null;
        }
        // The live display from the previous run is closed, so startTurboVaneTest can open a new
        // one.
        if (liveDisplay != null) {
            liveDisplay.closeScreen();
            liveDisplay = null;
        }
        getRapidRatePackets().clear();
        LOG.info("Turbocharger Variable Vane Measurement Test app stopped");
    }

    private void initializeObjects() {
        respondedDidList = new ArrayList<>();
    }

}
