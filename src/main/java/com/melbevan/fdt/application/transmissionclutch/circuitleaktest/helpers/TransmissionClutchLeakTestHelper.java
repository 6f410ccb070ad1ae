/*
 * Runs a transmission clutch leak test and manages the recordings it makes. checkTest enters
 * commanded mode through impl's IO control and waits for a PVT pressure reading, which other code
 * delivers through the pressure setters. It then checks for low pressure and reads a value judged
 * by isValidRPM. If that value is valid, it runs either a two-recording sequence (performCdfTest)
 * or a three-recording sequence (performLinePressureTest). Each recording is bracketed by a
 * pretrigger-buffer clear, commanded mode on and commanded mode off, and is driven by a
 * RecordingOrchestrator that calls back into this class as its RecordingOperations. This class
 * also supplies the live display configuration, built from impl's responded signals plus the PVT
 * signal. createRequiredObjects must run before checkTest, and clearObjects drops impl, so the
 * helper cannot be used after that.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.helpers;

import com.melbevan.etis.runtime.apps.otx.core.BaseApplication;
import com.melbevan.etis.runtime.apps.otx.utils.types.common.ByteFieldVariable;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.fdsp.quantity.unitspec.NoSuchUnitSpecElementException;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.TransmissionClutchLeakTestImpl;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.CaptureEngineModel;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.DidReadUtil;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.TransmissionClutchLeakTestRestartCommand;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.TransmissionClutchCommonUtils;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.ProcessTransmissionClutch10r60Signals;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractHelper;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOrchestrator;
import com.melbevan.fdt.hmi.transmissionclutch.common.screens.TransmissionClutchTestFunctionScreen;
import com.melbevan.fdt.hmi.transmissionclutch.leaktest.TransmissionclutchCircuitleakTestApplicationView;
import com.melbevan.fdt.services.deviceselection.vcmm.PvtOperations;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.ProbeChangeListener;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.AcquireMode;
import com.melbevan.otx.services.vehicle.model.CalibrateMode;
import com.melbevan.otx.services.vehicle.model.ChannelCoupling;
import com.melbevan.otx.services.vehicle.model.ChannelMathFunction;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Filter;
import com.melbevan.otx.services.vehicle.model.InstrumentationSettingsConfiguration;
import com.melbevan.otx.services.vehicle.model.Invert;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.ScopeMode;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The TransmissionClutchLeakTestHelper class provides helper methods to perform the test activity in the
 * Transmission clutch test.
 */
public class TransmissionClutchLeakTestHelper extends ModuleFramePackaging implements RecordingOperations,
    ITransmissionClutchLeakTestAbstractHelper {

    /**
     * Owning test implementation that nearly every method delegates to; after clearObjects sets it
     * to null, any method that reaches impl throws NullPointerException.
     */
    private TransmissionClutchLeakTestImpl impl;
    /**
     * Protocol name handed to DidReadUtil when the pre-test DID reader is built.
     */
    private static final String PROTOCOL_NAME = "HSCAN";

    /**
     * DIDs read in one request by didReadBeforeTest; responses are matched back to these strings
     * by array index, so the order here is the order of the logged lines.
     */
    private static final String[] DIDS_TO_CHECK = {
            "EE33", "EE34", "EE7C", "F188", "FD4E"
    };

    /**
     * Created lazily by initializeBaseApplication with an empty main; in this class it is only
     * passed to the DidReadUtil constructor.
     */
    private BaseApplication baseApplication;
    /**
     * Cached reader shared by calls to getDidReadUtil; closeDidReadUtils closes it and sets it to
     * null so the next call builds a fresh one.
     */
    private DidReadUtil didReadUtil;

    /**
     * Stores only impl; the orchestrator, capture settings and PVT channel are set up later by
     * createRequiredObjects.
     */
    public TransmissionClutchLeakTestHelper(final TransmissionClutchLeakTestImpl impl) {
        this.impl = impl;
    }

    /**
     * Null until createRequiredObjects runs and again after clearObjects; startRecording and
     * stopInProgressRecording check for null, but threadsleep does not.
     */
    private RecordingOrchestrator recordingOrchestrator;
    /**
     * Starts with the same 14 and 4 that createNewLiveDisplayConfiguration uses as its playback
     * and pretrigger defaults; performCdfTest changes these to 8 and 0, and createRequiredObjects
     * puts 14 and 4 back.
     */
    private CaptureSettings captureSettings = new CaptureSettings(14, 4);
    /**
     * Listener added by registerForProbeChangeNotification; deregisterForProbeChangeNotification
     * removes it from VcmmManager but keeps the reference.
     */
    private ProbeChangeListener prbListener;
    /**
     * Channel number of the PVT signal, captured in createRequiredObjects and shown in the
     * probe-disconnected popup text.
     */
    private int channelHandler = 0;
    /**
     * Set true by the probe-disconnect callback before a restart is requested.
     */
    private boolean pvtError = false;
    /**
     * Starts at -100, which is below the 1000 limit, so until a reading is stored every pressure
     * check in checkTest and showErrorPopupLowPressure treats the pressure as low.
     */
    private double pvtPressure = -100;
    /**
     * Volatile so that the polling loop in checkSignalsValue sees a value that another thread
     * writes through setPvtPressureReceived.
     */
    private volatile boolean pvtPressureReceived;
    /**
     * Starts at 1: the first low-pressure result shows the hookup screen and raises it to 2, and
     * every later low-pressure result goes to the Exit/Retry popup; nothing in this class sets it
     * back.
     */
    private int induceDtcRetries = 1;
    /**
     * Ensures the test function screen is shown at most once per helper, on the first run that
     * sees pressure at or above 1000.
     */
    private boolean userselectionScreenOpened = false;
    /**
     * Must be set through setProcessTransmissionClutchSignals before checkTest, because
     * checkSignalsValue dereferences it and every commanded-mode call passes it on.
     */
    private ProcessTransmissionClutch10r60Signals processTransmissionClutchSignals = null;
    /**
     * Busy screen owned by this class's showBusyScreen, which is separate from the one
     * impl.showBusyScreen manages.
     */
    private BusyScreen busyScreen = null;
    /**
     * Tracks whether busyScreen is currently shown, so repeated show or hide requests do nothing.
     */
    private boolean bBusyScreenShowFlag = false;
    /**
     * Test type that selects the SSA/SSB/SSC signal set in performLinePressureTest; any other type
     * selects SSD/SSE/SSF.
     */
    private static final String LINE_PRESSURE_A_C = "line_pressure_A_C";
    private static final String TRANSMISSION_CLUTCH_LEAK_TEST = "transmission.clutch.leak.test";
    private static final String LOAD_RECORDING = "datalogger.busy.loadrecord";
    /**
     * Set true when a recording step ends with an exception; checkTest then shows the
     * recording-data exit popup.
     */
    private boolean isRecordingDatafailed = false;
    private TransmissionClutchTestFunctionScreen transmissionTestFunctionScreen;

    public boolean isRecordingDatafailed() {
        return isRecordingDatafailed;
    }

    public void setRecordingDatafailed(boolean recordingDatafailed) {
        isRecordingDatafailed = recordingDatafailed;
    }

    public double getPvtPressure() {
        return pvtPressure;
    }

    /**
     * Stored by code outside this class; checkTest and showErrorPopupLowPressure compare the value
     * against 1000.
     */
    public void setPvtPressure(double pvtPressure) {
        this.pvtPressure = pvtPressure;
    }

    public boolean isPvtPressureReceived() {
        return pvtPressureReceived;
    }

    /**
     * Ends the 60 s wait in checkSignalsValue once set true.
     */
    public void setPvtPressureReceived(boolean pvtPressureReceived) {
        this.pvtPressureReceived = pvtPressureReceived;
    }

    /**
     * Order matters: the orchestrator is built with this helper as its callback and the view
     * singleton's HMI application, then started. Capture settings go back to 14 and 4, which
     * undoes the 8 and 0 left by a previous CDF run. The recording file list is cleared so names
     * from an earlier run are not loaded again.
     */
    public void createRequiredObjects() {
        recordingOrchestrator = new RecordingOrchestrator(this,TransmissionclutchCircuitleakTestApplicationView.getSingleton().getHmiApplication());
        captureSettings = new CaptureSettings(14, 4);
        channelHandler =  impl.getSignalProvider().getPvtSignal().getChannelNumber();
        recordingOrchestrator.startRecordingOrchestrator();
        impl.getRecordingFilesList().clear();
    }

    /**
     * Required before checkTest; see the field comment.
     */
    public void setProcessTransmissionClutchSignals(ProcessTransmissionClutch10r60Signals processTransmissionClutchSignals) {
        this.processTransmissionClutchSignals = processTransmissionClutchSignals;
    }

    private void initializeBaseApplication(){
        // Builds the anonymous BaseApplication only once, so repeated reader creation reuses it.
        if(baseApplication == null){
            baseApplication = new BaseApplication() {

                @Override
                public void main() throws Exception {

                }
            };
        }
    }

    /**
     * moduleAddress is used only when the reader is first created; a later call with a different
     * address gets the cached reader until closeDidReadUtils clears it.
     */
    private DidReadUtil getDidReadUtil(int moduleAddress) {

        if (didReadUtil == null) {
            initializeBaseApplication();
            didReadUtil = new DidReadUtil(baseApplication, moduleAddress, PROTOCOL_NAME);
        }

        return didReadUtil;
    }

    /**
     * Method to check various checks and implement leak test for the clutches.
     */
    public void checkTest(String testType, final List<Signal> signalList) throws FdtCommsException {
        // Runs the whole test under one busy screen. The steps are: commanded mode, a pressure
        // wait, a signal and pressure wait, the low-pressure decision, a 3 s pause, a value check,
        // then one of the two recording sequences. Each early return leaves the rest of the run to
        // whatever impl or the low-pressure handling has started.
        impl.showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, "transmission.collect.data");
        try {
            // Clears impl's recording failure flag so a result from a previous run is not reported
            // for this one.
            impl.setRecordingFail(false);
            LOG.trace("Transmission CLutch Leak Test : *** Enter Commanded Mode ***");
            impl.logAuthorLogInfo("Transmission CLutch Leak Test : *** Enter Commanded Mode ***");
            // Enters commanded mode with the signal list and false as the last argument, the same
            // form the recording steps use when they clean up.
            impl.getTransmissionClutchLeakTestIOControl().enterCommandedModeRealComms(signalList, processTransmissionClutchSignals, false);
            // When impl reports that IO control failed, the run stops here and no recordings are
            // made.
            boolean returnTrue = impl.checkIOControlFailed();
            if (returnTrue) {
                return;
            }

            // One fixed 2 s pause when no pressure at or above 1000 has arrived yet.
            if (getPvtPressure() < 1000) {
                Thread.sleep(2000);
            }

            // SuperDuty vehicles get a longer poll: every 2 s for at most 60 s, so at most 30
            // polls. For example, a reading that arrives after 5 s is seen at waited = 6000 and
            // the loop exits.
            if (impl.getIsSuperDuty() && getPvtPressure() < 1000) {
                final int maxWaitSeconds = 60;
                final int pollIntervalMs = 2000;
                int waited = 0;
                while (getPvtPressure() < 1000 && waited < (maxWaitSeconds * 1000)) {
                    Thread.sleep(pollIntervalMs);
                    waited += pollIntervalMs;
                }
                LOG.info("SuperDuty: pressure after wait: {} kPa after {}ms", getPvtPressure(), waited);
            }
            // Waits for signal values and for the pressure-received flag before the low-pressure
            // decision is made.
            checkSignalsValue();
            // True means the test was restarted or the user exited, so this run must not continue.
            if (showErrorPopupLowPressure()) {
                return;
            }
            Thread.sleep(3000);
            // Reads a DID from impl's module; the result is logged as rpmValue and checked against
            // the vehicle-specific range in isValidRPM.
            final int rpmValue = impl.readDid(impl.getModuleAddress(), 0xF40C);
            LOG.info("rpmValue: {} ", rpmValue);
            if (isValidRPM(rpmValue)) {
                // The CDF sequence runs only for the CDF_TEST type (any letter case) on
                // non-SuperDuty vehicles. SuperDuty with CDF_TEST falls through to
                // performLinePressureTest, which picks the SSD/SSE/SSF set because the type is not
                // LINE_PRESSURE_A_C.
                if ("CDF_TEST".equalsIgnoreCase(testType) && !impl.getIsSuperDuty()) {
                    performCdfTest(signalList);
                } else {
                    performLinePressureTest(signalList, testType);
                }

                // Set by processSolenoidSignals or performCdfTest when recording threw an
                // exception.
                if (isRecordingDatafailed()) {
                    final String messages = Translator.getMessage("transmission.clutch.issue.recodingData");
                    impl.showExitPopup(new String[] {messages});
                }
            } else {
                // Out-of-range value: the busy screen is closed, the value is appended to the
                // translated text for the logs, and an author log snapshot plus an application
                // error of TEST_FAIL type are stored before the exit popup.
                impl.showBusyScreen(false, null, null);
                final String messages = Translator.getMessage("transmission.clutch.issue.rpmValue");
                final String errorMessage = messages +" Current RPM value is : "+rpmValue;
                LOG.error(errorMessage);
                final Exception e = new Exception(errorMessage);
                AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), errorMessage,e);
                AuthorLogUtil.storeApplicationError(impl.getApplication(), e,
                        ApplicationState.ERROR, Severity.MEDIUM,
                        ApplicationStateSubtype.TEST_FAIL);
                impl.showExitPopup(new String[] {messages});
            }

        } catch (final InterruptedException e) {
            // Restores the interrupt flag so callers higher up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
            LOG.error("Thread was interrupted during checkTest", e);
        }
    }


    /**
     * Returns true when the selected vehicle's build date is on or before a fixed cutoff. The
     * vehicle line is fetched only for the log text.
     */
    public boolean isVehicleBuildDateValid() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        VehicleData vehicleData = commandInvoker.invoke(new GetVehicleData());
        String vehicleLine = vehicleData.getVehicle().getFeatures().getVehicleLine();
        LOG.info("Vehicle Line from Vehicle Object :" + vehicleLine);

        HmiVehicleInformation hmiVehicleInformation = HmiVehicleInformation.getSelectedVehicle();
        Date buildDate = hmiVehicleInformation.getBuildDate();
        Calendar vehicleBuildDate = Calendar.getInstance();
        vehicleBuildDate.setTime(buildDate);

        LOG.info("Vehicle Build date:" + vehicleBuildDate);

        // Calendar months are zero-based, so 7 here is the eighth month. The hour, minute and
        // second fields keep the current time of day from getInstance, so the comparison is
        // against that time on the cutoff day.
        Calendar validDate = Calendar.getInstance();
        validDate.set(Calendar.YEAR, 2022);
        validDate.set(Calendar.MONTH, 7);// aug
        validDate.set(Calendar.DAY_OF_MONTH, 15);

        // compareTo returns zero or less for a build date equal to or earlier than the cutoff.
        if (vehicleBuildDate.compareTo(validDate) <= 0) {

            LOG.info("Build date on or before 15th Aug 2022 Condition Satisfied");
            impl.logAuthorLogInfo("Build date on or before 15th Aug 2022 Condition Satisfied");

            return true;
        }

        Date vehicleBuildTime = vehicleBuildDate.getTime();
        // The formatted date is used only in the log lines below.
        String pattern = "MMM dd, yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        String formattedBuildDate = dateFormat.format(vehicleBuildTime);

        LOG.info("Vehicle with vehicle line " + vehicleLine + " build on " + formattedBuildDate + " doesnot satisfied condition build date on or before 15th Aug 2022 ");
        impl.logAuthorLogInfo("Vehicle with vehicle line " + vehicleLine + " build on " + formattedBuildDate + " doesnot satisfied condition build date on or before 15th Aug 2022 ");

        return false;
    }

    /**
     * Reads the five DIDs before the test and writes each non-null response to the author log. Any
     * exception is logged and the test continues, because the read is informational.
     */
    public void didReadBeforeTest(int moduleAddress) {
        try{
            ByteFieldVariable[] responses = getDidReadUtil(moduleAddress).readDid(DIDS_TO_CHECK);

            if (responses == null) {
                LOG.warn("DID read returned null response for module address: {}", moduleAddress);
                return;
            }

            // Bounded by both lengths, so a response array shorter or longer than DIDS_TO_CHECK
            // never indexes past either array.
            for (int i = 0; i < responses.length && i < DIDS_TO_CHECK.length; i++) {
                if (responses[i] != null) {
                    AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                            "Response for DID " + DIDS_TO_CHECK[i] + ": " + responses[i].getValue());
                }
            }

        }
        catch (Exception e) {

            LOG.warn("DID read failed before test for module address: {}. Continuing test execution.", moduleAddress, e);

            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                    "Unexpected DID read error before test. Continuing test execution. Module address: " + moduleAddress);
        }
        // Closing here means the next call to getDidReadUtil builds a new reader, possibly for
        // another module address.
        closeDidReadUtils();
    }

    /**
     * Records three solenoid signals one after another, then loads the recordings for that same
     * set of signals.
     */
    private void performLinePressureTest(final List<Signal> signalList, final String testType) throws FdtCommsException {

        final List<String> signalTypes;

        if (LINE_PRESSURE_A_C.equalsIgnoreCase(testType)) {
            signalTypes = Arrays.asList("SSA_AMP", "SSB_AMP", "SSC_AMP");
        } else {
            signalTypes = Arrays.asList("SSD_AMP", "SSE_AMP", "SSF_AMP");
        }

        // A false result means recording did not complete, so no recordings are
        // loaded.
        if (!processSolenoidSignals(signalTypes, signalList)) {
            return;
        }
        // Stops probe-change handling before loading, so a disconnect no longer triggers
        // clearPrevData and a restart while recordings are being loaded.
        deregisterForProbeChangeNotification();
        impl.showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, LOAD_RECORDING);
        // Loads and checks the recorded files for this signal set and test type, under the
        // load-recording busy message.
        impl.checkRecordingMetaFilesSignals(signalTypes, testType);
        impl.showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, LOAD_RECORDING);
    }

    /**
     * Records each signal type in list order, with a 1-based count for the busy screen message.
     * Returns false when an IO control failure is seen after a signal type or when recording ends
     * with an exception. An InterruptedException marks IO control as failed on impl; any other
     * exception marks the recording as failed.
     */
    private boolean processSolenoidSignals(final List<String> signalTypes, final List<Signal> signalList) {
        try {
            int count = 0;
            for (final String type : signalTypes) {
                count++;
                // Each type waits 7 s, clears the pretrigger buffer, then waits 4 s, so about 11 s
                // pass before its recording starts.
                clearPretriggerBufferAndStartBusyScreen(count);
                // Selects signals by substring of their id; for example "SSA_AMP" picks every
                // signal whose id contains that text.
                final List<Signal> recordingSignals = new ArrayList<>(getSolenoidSignalsByType(signalList, type));
                handleSoleniodSignal(recordingSignals, type);
                // handleSoleniodSignal only stops comms and returns on failure, so the loop checks
                // the same flag to avoid recording the next type.
                if (impl.isIoControlfailed()) {
                    impl.stopCommsSession();
                    return false;
                }
            }
            return true;

        } catch (final IOException e) {
            LOG.error("IOException occurred :", e);
            // Closes the busy screen this class opened in clearPretriggerBufferAndStartBusyScreen,
            // not impl's.
            showBusyScreen(false, null, null);
            setRecordingDatafailed(true);
        } catch (final InterruptedException e) {
            impl.setIOcontrolFailed(true);
            Thread.currentThread().interrupt();
            LOG.error("Thread was interrupted during checkTest", e);
        } catch (final Exception e) {
            LOG.error("Error in Line Pressure Test", e);
            showBusyScreen(false, null, null);
            setRecordingDatafailed(true);
        }
        return false;
    }

    /**
     * Swaps impl's busy screen for this class's own, then pauses around the buffer clear.
     */
    private void clearPretriggerBufferAndStartBusyScreen(final int count) throws InterruptedException, IOException {
        impl.showBusyScreen(false, null, null);
        final String messageTemplate = Translator.getMessage("transmission.recording");
        // Fills in the 1-based position; for example count 2 turns "{{count}}" in the template
        // into "2".
        final String interpolatedMessage = messageTemplate.replace("{{count}}", String.valueOf(count));
        showBusyScreen(true, Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST), interpolatedMessage);
        Thread.sleep(7000);
        clearPretriggerBuffer();
        Thread.sleep(4000);
    }

    /**
     * Runs synchronously on the display thread through syncExec, so the screen is open or closed
     * when the call returns. The flag check makes a second show keep the existing screen, and
     * makes a hide with no screen open skip the closeBusyScreen call on a null busyScreen. Title
     * and message are ignored when hiding.
     */
    public void showBusyScreen(final boolean bShow, final String translatedTitle, final String translatedMessage) {
        DisplayUtils.syncExec(new Runnable() {
            public void run() {
                if (bShow != bBusyScreenShowFlag) {
                    if (bShow) {
                        busyScreen = new BusyScreen(impl.getComplexToolApplication());
                        busyScreen.showBusyScreen(translatedTitle, translatedMessage);
                    } else {
                        busyScreen.closeBusyScreen();
                        busyScreen = null;
                    }
                    bBusyScreenShowFlag = bShow;
                }
            }
        });
    }

    /**
     * Starts the recording before commanded mode, waits until the orchestrator reports it
     * finished, then leaves commanded mode for the same signals. On an IO control failure it stops
     * comms and returns with its busy screen still open; the caller checks the same flag.
     */
    private void handleSoleniodSignal(final List<Signal> recordingSignal, final String signalName) throws InterruptedException {
        LOG.info("started to make recording for :" + signalName);
        impl.logAuthorLogInfo("Started to make recording for :" + signalName);
        startRecording();
        impl.getTransmissionClutchLeakTestIOControl().enterCommandedModeRealComms(recordingSignal, processTransmissionClutchSignals, true);
        if (impl.isIoControlfailed()) {
            impl.stopCommsSession();
            return;
        }
        // Blocks until the recording is no longer in progress, so commanded mode stays on for the
        // whole capture.
        threadsleep();

        LOG.info("End of recording for :" + signalName + " and started clean up");
        impl.logAuthorLogInfo("End of recording for :" + signalName + " and started clean up");
        impl.getTransmissionClutchLeakTestIOControl().enterCommandedModeRealComms(recordingSignal, processTransmissionClutchSignals, false);
        if (impl.isIoControlfailed()) {
            impl.stopCommsSession();
            return;
        }
        // 2 s pause after clean-up before the busy screen is closed.
        Thread.sleep(2000);
        showBusyScreen(false, null, null);
    }

    /**
     * Makes two recordings. For SSA, recording starts before commanded mode, as in
     * handleSoleniodSignal. For SSC, commanded mode is entered first, and the buffer is cleared
     * and recording started 4 s later, with playback 8 s and pretrigger 0. The recordings are
     * loaded at the end.
     */
    private void performCdfTest(final List<Signal> signalList) throws FdtCommsException {
        try {
            // Replaces the collect-data busy message with the first recording message.
            impl.showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, "transmission.collect.data");
            impl.showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, "transmission.recording1");
            Thread.sleep(7000);
            clearPretriggerBuffer();
            Thread.sleep(4000);
            final List<Signal> recordingSignalSSA = new ArrayList<>();
            final List<Signal> recordingSignalSSC = new ArrayList<>();
            // Splits the signal list into the SSA and SSC groups; signals matching neither are
            // only logged.
            getSolenoidSignals(signalList, recordingSignalSSA, recordingSignalSSC);

            LOG.info("started to make First recording");
            impl.logAuthorLogInfo("Started to make First recording");
            startRecording();
            impl.getTransmissionClutchLeakTestIOControl().enterCommandedModeRealComms(recordingSignalSSA, processTransmissionClutchSignals, true);
            if (impl.isIoControlfailed()) {
                impl.stopCommsSession();
                return;
            }
            threadsleep();

            LOG.info("End of First recording and started clean up");
            impl.logAuthorLogInfo("End of First recording and started clean up");
            impl.getTransmissionClutchLeakTestIOControl().enterCommandedModeRealComms(recordingSignalSSA, processTransmissionClutchSignals, false);
            if (impl.isIoControlfailed()) {
                impl.stopCommsSession();
                return;
            }
            Thread.sleep(2000);
            impl.showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, "transmission.recording1");
            impl.showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, "transmission.recording2");
            // These values stay in captureSettings after this run, so configurations built later
            // take 8 and 0 until createRequiredObjects resets them.
            getCaptureSettings().setPlayBackDuration(8);
            getCaptureSettings().setPreTriggerDuration(0);


            // The shared current live display configuration is changed in place to match the new
            // capture settings.
            LiveDisplayConfiguration config = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
            config.setPlaybackDuration(8);
            config.setPreTriggerDuration(0);
            impl.getTransmissionClutchLeakTestIOControl().enterCommandedModeRealComms(recordingSignalSSC, processTransmissionClutchSignals, true);

            if (impl.isIoControlfailed()) {
                impl.stopCommsSession();
                return;
            }

            // Two 2 s pauses give 4 s of commanded mode before the buffer is cleared.
            Thread.sleep(2000);
            Thread.sleep(2000);
            LOG.info("started to make second recording");
            impl.logAuthorLogInfo("Started to make second recording");
            // Clearing after commanded mode has started means the second recording contains no
            // pretrigger data from the SSA step.
            clearPretriggerBuffer();
            startRecording();
            threadsleep();

            LOG.info("End of 2nd recording and started clean up");
            impl.logAuthorLogInfo("End of 2nd recording and started clean up");
            impl.getTransmissionClutchLeakTestIOControl().enterCommandedModeRealComms(recordingSignalSSC, processTransmissionClutchSignals, false);
            if (impl.isIoControlfailed()) {
                impl.stopCommsSession();
                return;
            }
            // Both recordings are done; probe notifications are removed before the files are
            // loaded and checked.
            impl.showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, "transmission.recording2");
            deregisterForProbeChangeNotification();
            impl.showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, LOAD_RECORDING);
            impl.checkRecordingMetaFiles();
            impl.showBusyScreen(false, TRANSMISSION_CLUTCH_LEAK_TEST, LOAD_RECORDING);
        } catch (final InterruptedException e) {
            // Restores the interrupt flag and stops the sequence without loading recordings.
            Thread.currentThread().interrupt();
            LOG.error("Thread was interrupted", e);
            return;
        } catch (final IOException e) {
            // Reached when clearPretriggerBuffer throws; the failure flag makes checkTest show the
            // recording-data popup.
            LOG.error("IOException occurred", e);
            impl.showBusyScreen(false, null, null);
            setRecordingDatafailed(true);
        }
    }

    /**
     * Clears the pretrigger buffer to prevent recording overlap between successive recordings.
     * This method should be called before making additional recordings to ensure each recording
     * starts with a clean buffer state.
     *
     * @throws IOException if an I/O error occurs while clearing the buffer
     */
    public void clearPretriggerBuffer() throws IOException {
        // With no session nothing is cleared and no exception is thrown, so the recording goes
        // ahead with whatever the buffer holds.
        if (null != impl.getSession()) {
            LOG.info("TransmissionClutchLeakTest : Clearing pretrigger buffer to prevent recording overlap...");
            impl.logAuthorLogInfo( "TransmissionClutchLeakTest : Clearing pretrigger buffer to prevent recording overlap...");
            impl.getSession().clearPretriggerBuffer();
        }
    }

    /**
     * Fills the two caller-supplied lists in place. An id containing both texts goes only to SSA,
     * because the SSA check comes first and continues the loop.
     */
    private void getSolenoidSignals(final List<Signal> signalList, final List<Signal> recordingSignalSSA, final List<Signal> recordingSignalSSC) {
        for (final Signal signal : signalList) {
            if (signal.getSignalId().contains("SSA_AMP")) {
                recordingSignalSSA.add(signal);
                continue;
            }
            if (signal.getSignalId().contains("SSC_AMP")) {
                recordingSignalSSC.add(signal);
                continue;
            }
            LOG.warn("Signal not categorized: " + signal.getSignalId());
        }
    }

    /**
     * Returns a new list in input order. When no id contains the type the list is empty, and the
     * caller still records with it.
     */
    private List<Signal> getSolenoidSignalsByType(final List<Signal> signalList, final String signalType) {
        final List<Signal> recordingSignal = new ArrayList<>();
        for (final Signal signal : signalList) {
            if (signal.getSignalId().contains(signalType)) {
                recordingSignal.add(signal);
            }
        }
        return recordingSignal;
    }

    /**
     * Asks the orchestrator for a manual recording; with no orchestrator nothing is started and no
     * error is raised.
     */
    private void startRecording() {
        if (getRecordingOrchestrator() != null) {
            getRecordingOrchestrator().startManualRecording();

        }

    }

    /**
     * Two waits run in order. First, up to about 6 s for the signal value collection to become
     * non-empty: count reaches 6 after six 1 s sleeps and the loop breaks. Then, up to 60 s for
     * the pressure-received flag.
     */
    private void checkSignalsValue() throws InterruptedException {

        int count = 0;

        while (processTransmissionClutchSignals.getSignalCurrentValue().isEmpty()) {

            count++;
            Thread.sleep(1000);
            if (count > 5) {
                LOG.info("signal value is empty for signals");
                impl.logAuthorLogInfo("signal value is empty for signals");
                break;

            }

        }

        // Polls every 5 ms for up to 60 s until something outside this method sets
        // pvtPressureReceived. Without a reading the pressure stays below the limit, so checkTest
        // goes on to the low-pressure handling.
        int waitedMs = 0;
        while (!isPvtPressureReceived() && waitedMs < 60000) {
            Thread.sleep(5);
            waitedMs += 5;
        }

        // Logs whatever pressure is stored, including the initial -100 when no reading came in.
        LOG.info("Pvt Pressure value : {}", getPvtPressure());
    }

    /**
     * Sleeps a fixed 2 s, then polls once a second until the orchestrator no longer reports a
     * recording in progress; if none is in progress after 2 s it returns at once. It uses the
     * orchestrator without a null check, so createRequiredObjects must have run.
     */
    private void threadsleep() throws InterruptedException {
        Thread.sleep(2000);
        while (getRecordingOrchestrator().isRecordingInProgress()) {
            Thread.sleep(1000);
        }
    }

    /**
     * Gets the recording orchestrator for managing recording operations.
     *
     * @return the recording orchestrator instance
     */
    public RecordingOrchestrator getRecordingOrchestrator() {
        return recordingOrchestrator;
    }

    /**
     * Aborts only a recording that is actually in progress; does nothing when there is no
     * orchestrator.
     */
    private void stopInProgressRecording() {
        if (recordingOrchestrator != null && recordingOrchestrator.isRecordingInProgress()) {
            recordingOrchestrator.abortRecording();
        }
    }

    /**
     * Inclusive ranges: 425 to 630 when getIsRanger or getIsMustangS650 is true; otherwise 425 to
     * 645 for SuperDuty and 425 to 590 for the rest. For example, 600 passes for SuperDuty and for
     * the first group but fails for other vehicles.
     */
    public boolean isValidRPM(final int rpmValue) {
        final boolean validRpm;
        if (!impl.getIsRanger() && !impl.getIsMustangS650()) {
            if (impl.getIsSuperDuty()) {
                validRpm = (rpmValue >= 425 && rpmValue <= 645);
            } else {
                validRpm = (rpmValue >= 425 && rpmValue <= 590);
            }
        } else {
            validRpm = (rpmValue >= 425 && rpmValue <= 630);
        }

        return validRpm;
    }

    /**
     * Clears previous data and stops all active operations.
     * Cleans up resources including recording orchestrator and loader threads.
     */
    public void clearPrevData() {
        // Aborts any running recording before impl's threads are closed and the orchestrator is
        // stopped. An exception in any step skips the steps after it and is only logged.
        try {
            stopInProgressRecording();
            impl.closeThreads();
            if (recordingOrchestrator != null) {
                recordingOrchestrator.stopRecordingOrchestrator();
            }
            if (impl.getRecordingLoader().getRecordingLoaderWorker() != null) {
                impl.getRecordingLoader().getRecordingLoaderWorker().stop();
            }
        } catch (final Exception e) {
            LOG.error("Exception is ", e);
        }
    }

    /**
     * Returns null when no MdxHelper is found, when it reports zero rapid packets, or when MDX
     * resolution fails. Otherwise it passes the helper's bytes per rapid packet and packet count
     * to the superclass packaging.
     */
    public List<Packet> doModuleFramePackaging(List<SignalDetails> signalDetails, int nodeAddr) {
        String logMsg = "doModuleFramePackaging";
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), logMsg);
        List<Packet> packets = null;
        try {
            final MdxHelper mdxHelper = Common.getMDXHelper(nodeAddr, impl.getApplication());
            if (mdxHelper != null) {

                if (mdxHelper.getNumberOfRapidPackets() > 0L) {
                    long maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                    long maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();
                    logMsg = "MaxActivePeriodicIds =" + maxActivePeriodicIds + "\t MaxumberOfBytesPerRapidPacket ="
                            + maxPeriodicIdSize;
                    LOG.debug(logMsg);
                    AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), logMsg);

                    packets = super.doModuleFramePackaging(signalDetails, maxPeriodicIdSize, maxActivePeriodicIds);
                }
            }
        } catch (MdxResolutionException e) {
            LOG.error("Could not retrieve the mdxHelper to obtain Number of Rapid Packets");
            LOG.error("Exception Occured", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "Could not retrieve the mdxHelper to obtain Number of Rapid Packets",
                    e);
        }

        return packets;

    }

    @Override
    public LiveDisplayConfiguration getRecordingLiveDisplayConfiguration() {
        return createNewLiveDisplayConfiguration();

    }

    /**
     * Creates recording live display configuration.
     *
     * @return the configured live display configuration
     */
    public LiveDisplayConfiguration createRecordingLiveDisplayConfiguration() {
        // Changes the shared current live display configuration in place and returns it; returns
        // null when there is none. Durations come from captureSettings when present, and the
        // signal map is always rebuilt.
        final LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        if (currentLDConfig != null) {
            String logMsg = "captureSettings :" + captureSettings;
            LOG.info(logMsg);
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), logMsg);
            if (captureSettings != null) {
                int playbackDuration = captureSettings.getPlayBackDuration();
                int preTriggerDuration = captureSettings.getPreTriggerDuration();
                currentLDConfig.setPlaybackDuration(playbackDuration);
                currentLDConfig.setPreTriggerDuration(preTriggerDuration);
            }
            final Map<Signal, SignalLiveDisplayConfiguration> latestSignalConfig = getSignalLiveDisplayConfiguration();
            currentLDConfig.setSignalLiveDisplayConfigurations(latestSignalConfig);
        }
        return currentLDConfig;

    }

    /**
     * Creates new live display configuration for recording.
     *
     * @return the new live display configuration
     */
    public LiveDisplayConfiguration createNewLiveDisplayConfiguration() {
        // Defaults of 14 s playback and 4 s pretrigger are replaced by captureSettings when it is
        // set; for example, after the CDF second recording set 8 and 0, a configuration built then
        // gets 8 and 0. The result is also saved through LiveDisplaySignalConfig.
        final Map<Signal, SignalLiveDisplayConfiguration> signalConfig = getSignalLiveDisplayConfiguration();
        final String description = "TransmissionClutchLeakTest Recording Default Config";
        final String systemId = "systemId";
        final String groupId = "groupId";

        int playbackDurationSec = 14;
        int preTriggerDurationSec = 4;
        String logMsg = "";

        logMsg = "playbackDurationSec set to : " + playbackDurationSec;
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), logMsg);

        logMsg = "preTriggerDurationSec set to : " + preTriggerDurationSec;
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), logMsg);

        logMsg = "captureSettings : " + captureSettings;
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), logMsg);
        if (captureSettings != null) {
            playbackDurationSec = captureSettings.getPlayBackDuration();
            preTriggerDurationSec = captureSettings.getPreTriggerDuration();
        }

        final LiveDisplayConfiguration liveDisplayConfiguration = new LiveDisplayConfiguration(description, systemId, groupId,
                CaptureEngineModel.getEngineDetails(), "DL", playbackDurationSec, preTriggerDurationSec,
                signalConfig);

        LiveDisplaySignalConfig.saveConfigurations(description, signalConfig, playbackDurationSec, preTriggerDurationSec);
        return liveDisplayConfiguration;

    }

    /**
     * Wraps each signal in input order: VCMM signals become VMMSignal, converted to MMSignal first
     * when needed; all other signals become plain HmiSignal.
     */
    private List<HmiSignal> getHmiSignalObject(final List<Signal> signalList) {
        final List<HmiSignal> hmiSignalList = new ArrayList<HmiSignal>();
        HmiSignal hmiSignal = null;
        for (final Signal signal : signalList) {
            if (signal.isVcmm()) {
                final MMSignal mmSignal = signal instanceof MMSignal ? (MMSignal) signal : new MMSignal(signal);
                hmiSignal = new VMMSignal(mmSignal, impl.getApplication());
            } else {
                hmiSignal = new HmiSignal(signal, impl.getApplication());
            }
            hmiSignalList.add(hmiSignal);
        }
        return hmiSignalList;

    }

    /**
     * Gets signal live display configuration map.
     * Creates configuration objects for each signal to be displayed.
     *
     * @return map of signals to their display configurations
     */
    public Map<Signal, SignalLiveDisplayConfiguration> getSignalLiveDisplayConfiguration() {
        // Builds one display entry per responded signal plus the PVT signal. Because the PVT
        // signal is always appended, the list has at least one entry and the map is always
        // created.
        Map<Signal, SignalLiveDisplayConfiguration> configMap = null;
        final List<Signal> respondedSignals = new ArrayList<Signal>();
        respondedSignals.addAll(impl.getRespondedSignalList());
        respondedSignals.add(impl.getSignalProvider().getPvtSignal());

        final List<HmiSignal> hmiSignals = getHmiSignalObject(respondedSignals);
        if (!hmiSignals.isEmpty()) {
            configMap = new HashMap<Signal, SignalLiveDisplayConfiguration>();
            for (final HmiSignal hmiSignal : hmiSignals) {
                // Per-signal defaults: digital widget, small height, no trigger with limits 0 to
                // 100. Trigger settings on the signal replace the trigger values.
                WidgetType wt = WidgetType.DIGITAL;

                int areaHeight = 10;// SIZE 10 is for small size widget
                RangeLimitsType triggerType = RangeLimitsType.NONE;
                double triggerLowerLimit = 0;
                double triggerUpperLimit = 100;
                boolean isTransition = false;
                boolean beepFlag = false;
                boolean autocapture = false;
                int selectedState = -1;
                boolean stateNotEqualTo = false;
                Signal signal = hmiSignal.getDiagnosticSignal();
                final Command command = hmiSignal.getDiagnosticCommand();
                Unit cachedUnit;
                // Signals without a diagnostic signal take the user unit from their command.
                if (signal == null) {
                    cachedUnit = Common.getUserUnit(command, hmiSignal.getApplication());
                } else {
                    cachedUnit = Common.getUserUnit(signal, hmiSignal.getApplication());
                }
                Units units = null;
                try {
                    // A unit lookup failure leaves units null and is logged; the entry is still
                    // created.
                    if (cachedUnit != null) {
                        units = cachedUnit.getMdxUnit();
                    }
                } catch (final NoSuchUnitSpecElementException e) {
                    LOG.error("createSignalConfigurationMap ", e);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "createSignalConfigurationMap", e);
                }

                final int ordering = 0;// Order matters it makes up the rows and columns of the widgets displayed for livedisplay
                // so passed as 0
                double minRange = hmiSignal.getDefaultDisplayRangeLow();
                double maxRange = hmiSignal.getDefaultDisplayRangeHigh();

                final TriggerSettings trigSettings = hmiSignal.getTriggerSettings();
                if (trigSettings != null) {
                    triggerType = trigSettings.getTriggerType();
                    triggerLowerLimit = trigSettings.getLowerLimit();
                    triggerUpperLimit = trigSettings.getUpperLimit();
                    isTransition = trigSettings.getTransitionFlag();
                    beepFlag = trigSettings.getBeepFlag();
                    autocapture = trigSettings.getAutoCapture();
                    selectedState = trigSettings.getSelectedState();
                    stateNotEqualTo = trigSettings.isStateNotEqualTo();
                }

                final XyPlotSeries.PlotType plotType = hmiSignal.getPlotType();
                // With no diagnostic signal, a Signal is assembled from the command's fields so
                // the map can still be keyed by Signal.
                if (signal == null) {
                    signal = new Signal(command.getMdlId(), command.getName(), command.getSignalId(), command.getLsb(), command.getMsb(),
                            command.getSpec(), command.getModule(), command.getParameters(), command.getTitle(), command.getHelpTextId());
                }
                InstrumentationSettingsConfiguration instrumentationConfiguration = null;
                // Measurement signals also carry their instrumentation settings into the entry,
                // and their key is rebuilt as a new Signal with the same module and parameters.
                if (hmiSignal instanceof VMMSignal) {
                    final VMMSignal vmmSignal = (VMMSignal) hmiSignal;
                    final InstrumentationSettings instrSettings = vmmSignal.getInstrumentationSettings();
                    if (instrSettings != null) {
                        final CalibrateMode calibrateMode = instrSettings.getCalibrateMode();
                        final ScopeMode scopeMode = instrSettings.getScopeMode();
                        final AcquireMode acquireMode = instrSettings.getAcquireMode();

                        final String sampleRateType = instrSettings.getSampleRateType();
                        final ChannelMathFunction channelMath = instrSettings.getChannelMath();
                        final double hardwareRange = instrSettings.getHardwareRange();
                        final long samplePeriod = instrSettings.getSamplePeriod();
                        final ChannelCoupling coupling = instrSettings.getCoupling();
                        final Filter filter = instrSettings.getFilter();
                        final Invert invert = instrSettings.getInvert();
                        final int offset = instrSettings.getOffset();
                        instrumentationConfiguration = new InstrumentationSettingsConfiguration(calibrateMode, scopeMode, hardwareRange,
                                samplePeriod, channelMath, coupling, acquireMode, filter, invert, offset);
                        instrumentationConfiguration.setSampleRateType(sampleRateType);
                        instrumentationConfiguration.setLiveSamplePeriod(instrSettings.getLiveSamplePeriodPS());
                        instrumentationConfiguration.setVcmmBlockSize(instrSettings.getVcmmBlockSize());
                        instrumentationConfiguration.setMinMaxType(instrSettings.getMinMaxType());
                        instrumentationConfiguration.setMeasurementSignalUserDescription(vmmSignal.getMeasurementSignalUserDescription());
                    }
                    signal = new Signal(signal, signal.getModule(), signal.getParameters());
                }

                LOG.trace("TransmissionClutchLeakTest : creating Signal LiveDisplay Configuration...");
                LOG.trace("triggerType  :{}", triggerType);
                LOG.trace("lowerLimit  :{}", triggerLowerLimit);
                LOG.trace("upperLimit  :{}", triggerUpperLimit);
                LOG.trace("isTransition  :{}", isTransition);
                LOG.trace("beepFlag  :{}", beepFlag);
                LOG.trace("autocapture  :{}", autocapture);
                LOG.trace("selectedState  :{}", selectedState);
                LOG.trace("stateNotEqualTo  :{}", stateNotEqualTo);

                String logMsg = "TransmissionClutchLeakTest : creating Signal LiveDisplay Configuration...";
                AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "TransmissionClutchLeakTest : creating Signal LiveDisplay Configuration...");

                // The fill flag is true only for FILL plots; the converter comes from impl by
                // signal id.
                final SignalLiveDisplayConfiguration config = new
                        SignalLiveDisplayConfiguration(wt, ordering, areaHeight, minRange, maxRange,
                        plotType == XyPlotSeries.PlotType.FILL, triggerType, triggerLowerLimit, triggerUpperLimit, isTransition, selectedState,
                        stateNotEqualTo, instrumentationConfiguration, units, impl.getConverter(signal.getSignalId()));

                // A later signal whose key equals an earlier one replaces that earlier entry in
                // the HashMap.
                configMap.put(signal, config);
            }
        }

        return configMap;
    }

    /**
     * Creates signal configuration map for a measurement signal.
     *
     * @param mmSignal the measurement module signal
     * @return map of signal IDs to configurations
     */
    public Map<SignalId, SignalLiveDisplayConfiguration> createSignalConfigMap(final MMSignal mmSignal) {
        // Builds a one-entry map for a measurement signal keyed by SignalId. It starts from XY
        // widget defaults with order -1 and takes the range and trigger from the signal. Widget,
        // height, order and fill are copied from the current shared configuration when that
        // already has an entry for the diagnostic signal. The result is also written back into the
        // shared configuration.
        final Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap = new HashMap<SignalId, SignalLiveDisplayConfiguration>();
        WidgetType wt = WidgetType.XY;

        int areaHeight = 10;// SIZE 10 is for small size widget
        int ordering = -1;// Order matters it makes up the rows and columns of the widgets displayed for livedisplay
        double minRange = 0;
        double maxRange = 0;
        RangeLimitsType triggerType = RangeLimitsType.NONE;
        double triggerLowerLimit = 0;
        double triggerUpperLimit = 100;
        boolean isTransition = false;
        int selectedState = -1;
        boolean stateNotEqualTo = false;
        int triggerId = 0;
        final VMMSignal vmmSignal = new VMMSignal(mmSignal, impl.getApplication());
        final int channelNumber = vmmSignal.getChannelNumber();
        // The probe node address is derived from the channel number and used in both the module
        // copy and the SignalId.
        final int nodeAddress = MeasurementHelper.makeProbeNodeAddress(channelNumber);
        minRange = vmmSignal.getDisplayRangeLow();
        maxRange = vmmSignal.getDisplayRangeHigh();
        Signal diagSignal = vmmSignal.getDiagnosticSignal();
        final Command command = vmmSignal.getDiagnosticCommand();
        TriggerSettings trigSettings = vmmSignal.getTriggerSettings();

        if (trigSettings != null) {
            triggerType = trigSettings.getTriggerType();
            triggerLowerLimit = trigSettings.getLowerLimit();
            triggerUpperLimit = trigSettings.getUpperLimit();
            isTransition = trigSettings.getTransitionFlag();
            selectedState = trigSettings.getSelectedState();
            stateNotEqualTo = trigSettings.isStateNotEqualTo();
            triggerId = trigSettings.getTriggerId();
        }
        XyPlotSeries.PlotType plotType = vmmSignal.getPlotType();

        final LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        if (currentLDConfig != null) {
            final Map<Signal, SignalLiveDisplayConfiguration> currentsignalConfiguration = currentLDConfig.getSignalLiveDisplayConfigurations();
            // Existing layout choices for this signal win over the XY defaults set above.
            final SignalLiveDisplayConfiguration signalConfig = currentsignalConfiguration.get(vmmSignal.getDiagnosticSignal());
            if (signalConfig != null) {
                wt = signalConfig.getWidgetType();
                areaHeight = signalConfig.getAreaHeight();
                ordering = signalConfig.getOrder();
                plotType = (signalConfig.isFilled() ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
            }
        }
        Unit cachedUnit = null;
        if (diagSignal == null) {
            cachedUnit = Common.getUserUnit(command, vmmSignal.getApplication());
        } else {
            cachedUnit = Common.getUserUnit(diagSignal, vmmSignal.getApplication());
        }
        Units units = null;
        try {
            if (cachedUnit != null) {
                units = cachedUnit.getMdxUnit();
            }
        } catch (final NoSuchUnitSpecElementException e) {
            LOG.error(e.getMessage());
            AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "NoSuchUnitSpecElement", e);
        }
        // With no diagnostic signal, a Signal is assembled from the command, using a Module copy
        // that differs from the command's module only in the node address.
        if (diagSignal == null) {
            // need to pass nodeAddress since it's not yet known in command object.
            final Module module = command.getModule();
            final Module newModule = new Module(module.getMoidref(), module.getTitle(), module.getTitleref(), module.getUid(), nodeAddress,
                    module.getSpec(), module.isOnCdl());
            newModule.setAcronym(module.getAcronym());
            diagSignal = new Signal(command.getMdlId(), command.getName(), command.getSignalId(), command.getLsb(), command.getMsb(),
                    command.getSpec(), newModule, command.getParameters(), command.getTitle(), command.getHelpTextId());
        }
        InstrumentationSettingsConfiguration instrumentationConfiguration = null;

        final InstrumentationSettings instrSettings = vmmSignal.getInstrumentationSettings();
        if (instrSettings != null) {

            final CalibrateMode calibrateMode = instrSettings.getCalibrateMode();
            final ScopeMode scopeMode = instrSettings.getScopeMode();
            final AcquireMode acquireMode = instrSettings.getAcquireMode();

            final String sampleRateType = instrSettings.getSampleRateType();
            final ChannelMathFunction channelMath = instrSettings.getChannelMath();
            final double hwRange = instrSettings.getHardwareRange();
            final long samplePeriod = instrSettings.getSamplePeriod();
            final ChannelCoupling coupling = instrSettings.getCoupling();
            final Filter filter = instrSettings.getFilter();
            final Invert invert = instrSettings.getInvert();
            final int offset = instrSettings.getOffset();
            instrumentationConfiguration = new InstrumentationSettingsConfiguration(calibrateMode, scopeMode, hwRange, samplePeriod, channelMath,
                    coupling, acquireMode, filter, invert, offset);
            instrumentationConfiguration.setSampleRateType(sampleRateType);
            instrumentationConfiguration.setLiveSamplePeriod(instrSettings.getLiveSamplePeriodPS());
            instrumentationConfiguration.setVcmmBlockSize(instrSettings.getVcmmBlockSize());
            instrumentationConfiguration.setMinMaxType(instrSettings.getMinMaxType());
            instrumentationConfiguration.setMeasurementSignalUserDescription(vmmSignal.getMeasurementSignalUserDescription());
            instrumentationConfiguration.setDlcSettingsConfig(instrSettings.getDlcSettingsConfig());

            // Lets a module-select entry for this signal take a copy of the instrumentation just
            // built.
            updateConfigFromModuleSelect(vmmSignal, instrumentationConfiguration);

        }

        final SignalLiveDisplayConfiguration config = new SignalLiveDisplayConfiguration(wt, ordering, areaHeight, minRange, maxRange,
                plotType == XyPlotSeries.PlotType.FILL, triggerType, triggerLowerLimit, triggerUpperLimit, isTransition, selectedState, stateNotEqualTo,
                instrumentationConfiguration, units, vmmSignal.getConveter());
        // Trigger id is set only in this builder; the other configuration builders in this class
        // leave it at the constructor's value.
        config.setTriggerId(triggerId);
        final Module module = diagSignal.getModule();
        // need to pass nodeAddress since it's not yet known in command object.
        final Module newModule = new Module(module.getMoidref(), module.getTitle(), module.getTitleref(), module.getUid(), nodeAddress,
                module.getSpec(), module.isOnCdl());
        newModule.setAcronym(module.getAcronym());
        // The key combines the probe node address with the signal's name, id and bit range.
        final SignalId signalId = new SignalId(nodeAddress, vmmSignal.getName(), vmmSignal.getSignalID(), vmmSignal.getLsb(), vmmSignal.getMsb());
        // Updates the shared current configuration before the map is returned, so both hold this
        // config.
        updateExistingLiveDisplayConfiguration(vmmSignal, signalId, config);
        signalConfigMap.put(signalId, config);
        return signalConfigMap;
    }

    /**
     * Creates instrumentation configuration for a signal.
     *
     * @param vmmSignal the HMI signal to create configuration for
     * @return the instrumentation configuration
     */
    public static InstrumentationSettingsConfiguration createInstrumentationConfiguration(final HmiSignal vmmSignal) {
        // Returns null for a signal that is not a VMMSignal or has no instrumentation settings;
        // otherwise returns a new configuration copied field by field from the signal's settings.
        InstrumentationSettingsConfiguration instrumentationConfiguration = null;
        if (vmmSignal instanceof VMMSignal) {
            final VMMSignal measurementsignal = (VMMSignal) vmmSignal;
            final InstrumentationSettings instrSettings = measurementsignal.getInstrumentationSettings();
            if (instrSettings != null) {

                final CalibrateMode calibrateMode = instrSettings.getCalibrateMode();
                final ScopeMode scopeMode = instrSettings.getScopeMode();
                final AcquireMode acquireMode = instrSettings.getAcquireMode();

                final String sampleRateType = instrSettings.getSampleRateType();
                final ChannelMathFunction channelMath = instrSettings.getChannelMath();
                final double hwRange = instrSettings.getHardwareRange();
                final long samplePeriod = instrSettings.getSamplePeriod();
                final ChannelCoupling coupling = instrSettings.getCoupling();
                final Filter filter = instrSettings.getFilter();
                final Invert invert = instrSettings.getInvert();
                final int offset = instrSettings.getOffset();
                instrumentationConfiguration = new InstrumentationSettingsConfiguration(calibrateMode, scopeMode, hwRange, samplePeriod, channelMath,
                        coupling, acquireMode, filter, invert, offset);
                instrumentationConfiguration.setSampleRateType(sampleRateType);
                instrumentationConfiguration.setLiveSamplePeriod(instrSettings.getLiveSamplePeriodPS());
                instrumentationConfiguration.setVcmmBlockSize(instrSettings.getVcmmBlockSize());
                instrumentationConfiguration.setMinMaxType(instrSettings.getMinMaxType());
                instrumentationConfiguration.setMeasurementSignalUserDescription(vmmSignal.getMeasurementSignalUserDescription());
            }
        }
        return instrumentationConfiguration;
    }

    /**
     * Updates existing live display configuration for a signal.
     *
     * @param vmmSignal the HMI signal to update
     * @param signalId the signal identifier
     * @param config the signal live display configuration
     */
    public static void updateExistingLiveDisplayConfiguration(final HmiSignal vmmSignal, final SignalId signalId,
            final SignalLiveDisplayConfiguration config) {
        // Needs a non-null diagnostic signal, which is dereferenced to build the key. If the
        // shared configuration already has an entry for that key, a new entry is built that keeps
        // the old widget, height and order. Otherwise the given config gets fresh instrumentation
        // and is stored as is, so the config argument is used only when no entry exists.
        final LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        if (currentLDConfig != null) {
            final Map<Signal, SignalLiveDisplayConfiguration> currentsignalConfiguration = currentLDConfig.getSignalLiveDisplayConfigurations();
            final Signal diagSignal = new Signal(vmmSignal.getDiagnosticSignal(), vmmSignal.getDiagnosticSignal().getModule(),
                    vmmSignal.getDiagnosticSignal().getParameters());
            if (currentsignalConfiguration.containsKey(diagSignal)) {
                final SignalLiveDisplayConfiguration signalConfig = currentsignalConfiguration.get(diagSignal);
                if (signalConfig != null) {
                    final WidgetType wt = signalConfig.getWidgetType();
                    final int areaHeight = signalConfig.getAreaHeight();
                    final int ordering = signalConfig.getOrder();

                    // Defaults of 0 to 500 apply when the signal is not a VMMSignal; measurement
                    // signals replace them with their display range.
                    double minRange = 0.0;
                    double maxRange = 500.0;
                    RangeLimitsType triggerType = RangeLimitsType.NONE;
                    double triggerLowerLimit = 0.0;
                    double triggerUpperLimit = 100.0;
                    boolean isTransition = false;
                    int selectedState = -1;
                    boolean stateNotEqualTo = false;
                    InstrumentationSettingsConfiguration instrumentationConfiguration = null;
                    if (vmmSignal instanceof VMMSignal) {
                        final VMMSignal msrmntsignal = (VMMSignal) vmmSignal;

                        minRange = msrmntsignal.getDisplayRangeLow();
                        maxRange = msrmntsignal.getDisplayRangeHigh();
                        instrumentationConfiguration = createInstrumentationConfiguration(vmmSignal);
                    }
                    final Signal diagSignal2 = vmmSignal.getDiagnosticSignal();
                    Unit cachedUnit = null;
                    if (diagSignal2 == null) {
                        final Command command = (Command) vmmSignal.getMDLItem();
                        cachedUnit = Common.getUserUnit(command, vmmSignal.getApplication());
                    } else {
                        cachedUnit = Common.getUserUnit(diagSignal2, vmmSignal.getApplication());
                    }
                    Units units = null;
                    try {
                        if (cachedUnit != null) {
                            units = cachedUnit.getMdxUnit();
                        }
                    } catch (final NoSuchUnitSpecElementException e) {
                        LOG.error("NoSuchUnitSpecElementException", e);
                    }

                    final TriggerSettings trigSettings = vmmSignal.getTriggerSettings();
                    if (trigSettings != null) {
                        triggerType = trigSettings.getTriggerType();
                        triggerLowerLimit = trigSettings.getLowerLimit();
                        triggerUpperLimit = trigSettings.getUpperLimit();
                        isTransition = trigSettings.getTransitionFlag();
                        selectedState = trigSettings.getSelectedState();
                        stateNotEqualTo = trigSettings.isStateNotEqualTo();
                    }
                    final XyPlotSeries.PlotType plotType = vmmSignal.getPlotType();

                    final SignalLiveDisplayConfiguration updatedconfig = new SignalLiveDisplayConfiguration(wt, ordering,
                            areaHeight, minRange, maxRange, plotType == XyPlotSeries.PlotType.FILL, triggerType, triggerLowerLimit,
                            triggerUpperLimit, isTransition, selectedState, stateNotEqualTo, instrumentationConfiguration, units,
                            vmmSignal.getConveter());
                    currentsignalConfiguration.put(diagSignal, updatedconfig);
                }
            } else {
                final InstrumentationSettingsConfiguration instrumentationConfiguration = createInstrumentationConfiguration(vmmSignal);
                config.setInstrumentationConfiguration(instrumentationConfiguration);
                currentsignalConfiguration.put(diagSignal, config);
            }

            // Writes the map back to the shared configuration after it has been changed.
            currentLDConfig.setSignalLiveDisplayConfigurations(currentsignalConfiguration);
        }
    }

    /**
     * Updates configuration from module selection.
     *
     * @param vmmSignal the measurement module signal
     * @param newInstrumentationConfiguration the new instrumentation configuration
     */
    public static void updateConfigFromModuleSelect(final VMMSignal vmmSignal,
            final InstrumentationSettingsConfiguration newInstrumentationConfiguration) {
        final Map<SignalId, SignalLiveDisplayConfiguration> configFromModuleSelect = new HashMap<SignalId, SignalLiveDisplayConfiguration>();
        if (configFromModuleSelect.containsKey(vmmSignal.getSignalId())) {
            final SignalLiveDisplayConfiguration config = configFromModuleSelect.get(vmmSignal.getSignalId());

            final InstrumentationSettingsConfiguration newInstrConfig = new InstrumentationSettingsConfiguration(
                    newInstrumentationConfiguration.getCalibrateMode(), newInstrumentationConfiguration.getScopeMode(),
                    newInstrumentationConfiguration.getHardwareRange(), newInstrumentationConfiguration.getSamplePeriod(),
                    newInstrumentationConfiguration.getChannelMath(), newInstrumentationConfiguration.getCoupling(),
                    newInstrumentationConfiguration.getAcquireMode(), newInstrumentationConfiguration.getFilter(),
                    newInstrumentationConfiguration.getInvert(), newInstrumentationConfiguration.getOffset());

            newInstrConfig.setSampleRateType(newInstrumentationConfiguration.getSampleRateType());
            newInstrConfig.setLiveSamplePeriod(newInstrumentationConfiguration.getLiveSamplePeriod());
            newInstrConfig.setVcmmBlockSize(newInstrumentationConfiguration.getVcmmBlockSize());
            newInstrConfig.setMinMaxType(newInstrumentationConfiguration.getMinMaxType());
            newInstrConfig.setMeasurementSignalUserDescription(newInstrumentationConfiguration.getMeasurementSignalUserDescription());
            config.setInstrumentationConfiguration(newInstrConfig);
        }
    }

    /**
     * Gets the next recording name with sequential numbering.
     *
     * @return the formatted recording name
     */
    public static String getNextRecordingName() {
        // Names the next recording from the VIN and a sequence number. For example, with no
        // matching files the suffix is "_REC1".
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        final String vin = vehicleData.getVehicle().getVin().getVin();
        final int maxRecordingNumber = getExistingMaximumRecordingNumber(vin);
        return Common.generateRecordingFilename(vin + "_") + "_REC" + Integer.toString(maxRecordingNumber);
    }


    /**
     * Takes the newest matching file, strips the extension, keeps the text after the last
     * underscore, skips its first three characters and adds one. For example, a name ending
     * "_REC7" before the extension gives 8. The number comes from the most recently modified file,
     * not from the highest number among the files; a name that does not parse is logged and the
     * NumberFormatException is thrown again.
     */
    private static int getExistingMaximumRecordingNumber(final String vin) {
        final File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
        final File file = getLatestRecordingFile(recordingDir, "." + ToolType.TRANSMISSION_CLUTCH.getExtensionPrefix() + "rec", vin);
        if (file != null) {
            String fileName = file.getName();
            final int lastPeriodPos = fileName.lastIndexOf('.');
            // The check for a position above zero keeps a name that begins with its only period
            // unchanged.
            if (lastPeriodPos > 0) {
                fileName = fileName.substring(0, lastPeriodPos);
            }
            final int index = fileName.lastIndexOf('_');
            final String recordingName = fileName.substring(index + 1, fileName.length());
            try {
                final int number = Integer.parseInt(recordingName.substring(3));
                return number + 1;
            } catch (final NumberFormatException e) {
                String logMsg = "Unable to parse a recording number from the following file: " + fileName;
                LOG.error(logMsg);
                throw new NumberFormatException(e.getLocalizedMessage());
            }
        }
        return 1;
    }

    /**
     * Returns null for a null directory, for a listing that fails (listFiles returns null), or
     * when no name ends with the extension and contains the VIN. With equal modification times the
     * file listed first is kept, because the comparison is strict.
     */
    static File getLatestRecordingFile(final File recordingDir, final String ext, final String vin) {
        File lastModifiedFile = null;
        if (recordingDir != null) {
            final File[] files = recordingDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String name) {
                    return name.endsWith(ext) && name.contains(vin);
                }
            });
            if (files != null && files.length != 0) {
                lastModifiedFile = files[0];
                for (int i = 1; i < files.length; i++) {
                    if (lastModifiedFile.lastModified() < files[i].lastModified()) {
                        lastModifiedFile = files[i];
                    }
                }
            }
        }
        return lastModifiedFile;
    }

    @Override
    public void recordingError() {
        // not needed

    }

    @Override
    public void recordingProgressUpdated(final long bytesCompleted, final long bytesTotal) {
        // not needed
    }

    @Override
    public void recordingStarted() {
        // not needed

    }

    @Override
    public void recordingStarting(final boolean isManual) {
        // not needed

    }

    @Override
    public void recordingStopped(final Set<RecordingMetaVehicleFile> matchingRecordings, final RecordingMetaVehicleFile lastRecording) {
        // not needed
    }

    @Override
    public void recordingStopping() {
        // not needed
    }

    @Override
    public void setRecordingStartTimestamp(final long timestamp) {
        //not needed

    }

    /**
     * After this call, methods that use impl or the orchestrator fail, and getCaptureSettings
     * returns null; the DID reader is closed as well.
     */
    public void clearObjects() {
        impl = null;
        recordingOrchestrator = null;
        captureSettings = null;
        closeDidReadUtils();

    }

    private void closeDidReadUtils() {
        if (didReadUtil != null) {
            didReadUtil.close();
            didReadUtil = null;
        }

    }

    @Override
    public CaptureSettings getCaptureSettings() {
        return captureSettings;
    }

    public void clearingTrigger() {

    }

    /**
     * Each call creates a new listener and replaces the stored reference, so deregistering removes
     * only the latest one. A connect is only logged. A disconnect sets the PVT error, clears
     * previous data and asks for an asynchronous restart that carries the error flag.
     */
    public void registerForProbeChangeNotification() {
        prbListener = new ProbeChangeListener() {

            @Override
            public void probeChangedConnect(final long channelId) {
                LOG.info("Probe changed : Probe Connected to channel : " + channelId);
            }

            @Override
            public void probeChangedDisconnect(final long channelId) {
                LOG.info("Probe changed : Probe disconnected from channel : " + channelId);
                setPVTError(true);
                clearPrevData();
                commandRestartProcess(true);

            }
        };
        VcmmManager.getInstance().addProbeChangeListener(prbListener);
    }

    public void setPVTError(final boolean pvtError) {
        this.pvtError = pvtError;
    }

    public boolean getPVTError() {
        return pvtError;
    }

    /**
     * Removes the listener but keeps the reference, so a repeated call asks VcmmManager to remove
     * the same listener again.
     */
    public void deregisterForProbeChangeNotification() {
        if (prbListener != null) {
            VcmmManager.getInstance().removeProbeChangeListener(prbListener);
        }
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void commandRestartProcess(final boolean pvtError) {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new TransmissionClutchLeakTestRestartCommand(pvtError), new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(final Void result) {
                        LOG.info("TransmissionClutchLeakTestRestartCommand execution success");
                    }

                    @Override
                    public void onCommandExecutionError(final Exception e) {
                        LOG.info("TransmissionClutchLeakTestRestartCommand execution failed");
                    }
                });
            } catch (final CommandInvokerException e2) {
                LOG.error("TC : TransmissionClutchLeakTestRestartCommand failed", e2);
            }
        }
    }

    /**
     * While the PVT probe is not connected, shows a popup with the channel number. Retry checks
     * the connection again through recursion, adding one call per retry; Cancel returns false.
     */
    public boolean checkProbeConnection(final PvtOperations pvtOperations) {
        final boolean pvtConnected = pvtOperations.verifyConnectionToPVT();
        if (!pvtConnected) {
            final String[] messages = new String[] {
                    Translator.getMessage("vcmm.probe.disconnected.message1") + " " + channelHandler + ".",
                    Translator.getMessage("vcmm.probe.disconnected.message2") };
            final boolean okPressed = SimplePopupRunnable.showPopup("vcmm.probe.disconnected.title", messages, "fdt.cancel", "fdt.retry", true);
            return okPressed && checkProbeConnection(pvtOperations);
        }

        return true;
    }

    /**
     * Checks if the vehicle supports transmission clutch testing.
     *
     * @param moduleAddress the TCM module address
     * @return true if the vehicle is supported
     */
    public boolean isVehicleSupport(int moduleAddress) {
        try {
            final Module module = impl.getModule(moduleAddress);
            if (module != null) {
                String transClutchEnable = CommonParamUtils.getModuleParameter(module, "TRANS_CLUTCH_TST_ENABLE_OVERRIDE_MSG");
                if (transClutchEnable != null && transClutchEnable.equalsIgnoreCase("true")) {
                    LOG.info("MML parameter TRANS_CLUTCH_TST_ENABLE_OVERRIDE_MSG param value is true");
                    return true;
                } else {
                    LOG.error("MML parameter TRANS_CLUTCH_TST_ENABLE_OVERRIDE_MSG param value is false");
                }
            } else {
                LOG.error("module with address {} is not present.", Formatters.hex4uc(moduleAddress));
            }
        } catch (final Exception e) {
            LOG.info("Exception is ", e);
        }
        return false;

    }

    /**
     * Gets signal details for a specific module.
     *
     * @param moduleAddress the module address
     * @param inUseSignal map of module addresses to signal details
     * @return list of signal details for the module
     */
    public List<SignalDetails> getSignalDetails(int moduleAddress, final Map<Integer, List<SignalDetails>> inUseSignal) {
        // Returns a new list, so the caller can change it without touching the map; an address
        // with no entry gives an empty list. The map must not be null.
        List<SignalDetails> signalDetails = new ArrayList<>();
        if (inUseSignal.get(moduleAddress) != null) {
            signalDetails.addAll(inUseSignal.get(moduleAddress));
        }

        return signalDetails;
    }

    /**
     * Returns true when the caller must stop the current run: either the test was restarted after
     * the hookup screen or after Retry, or the user chose Exit.
     */
    public boolean showErrorPopupLowPressure() throws FdtCommsException, InterruptedException {

        LOG.info("Pvt pressure : " + pvtPressure);
        // Pressure below 1000, including the initial -100 when nothing was received, leads to the
        // induce-DTC handling.
        if (pvtPressure < 1000) {
            TransmissionClutchCommonUtils.displayPressureValue(pvtPressure);
            LOG.info("PVT pressure is less than 1000 kpa. The pvt Pressure from the vehicle is : {}",pvtPressure);
            impl.logAuthorLogInfo("PVT pressure is less than 1000 kpa. The pvt Pressure from the vehicle is : "+pvtPressure);
            // First low-pressure result: the busy screen is closed, the hookup screen is shown,
            // induce-DTC support is set on impl and the whole test is started again.
            if (induceDtcRetries == 1) {
                impl.showBusyScreen(false, null, null);
                induceDtcRetries++;
                LOG.info("Show instruction screen for induce DTC");
                impl.getHookupHelper().showGeneralHookupScreen("G2480575");
                impl.setVehicleSupportInduceDtc(true);
                impl.startTransmissionClutchLeakTest();
                return true;
            } else {
                impl.showBusyScreen(false, null, null);
                final String[] messages = new String[] { Translator.getMessage("transmission.clutch.issue.setDTC.m1"),
                        Translator.getMessage("transmission.clutch.issue.setDTC.m2"), Translator.getMessage("transmission.clutch.issue.setDTC.m3") };
                // The popup result is true for Retry, which starts the test again; Exit resets
                // comms and stops the whole tool application.
                boolean isRetry = SimplePopupRunnable.showPopup(Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST), messages, "fdt.exit", "fdt.retry",
                        true);
                if (!isRetry) {
                    LOG.info("User clicked Exit");
                    impl.logAuthorLogInfo("User clicked Exit");
                    impl.showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, "application.please.wait");
                    // Resets the connection and the measurement device before stopAll, under a
                    // please-wait busy screen.
                    resetCommsClean();
                    showBusyScreen(false, null, null);
                    impl.getComplexToolApplication().stopAll();
                    return true;
                } else {
                    LOG.info("User clicked Retry");
                    impl.logAuthorLogInfo("User clicked Retry");
                    impl.startTransmissionClutchLeakTest();
                    return true;
                }

            }
        } else if (!userselectionScreenOpened) {

            // Pressure is adequate and the function screen has not been shown yet: the pressure is
            // displayed and the screen is shown. waitForThread blocks until the screen's thread
            // finishes, after which checkTest continues.
            TransmissionClutchCommonUtils.displayPressureValue(pvtPressure);
            userselectionScreenOpened = true;
            impl.showBusyScreen(false, null, null);
            transmissionTestFunctionScreen = new TransmissionClutchTestFunctionScreen(impl);
            transmissionTestFunctionScreen.showScreen();
            transmissionTestFunctionScreen.waitForThread();

        }

        return false;
    }

    /**
     * Deletes the file when its name starts with fileName. deleteIfExists does not fail when the
     * file is already gone, and other I/O errors are only logged.
     */
    public void deleteRecFile(String fileName, File file) {
        if (file.getName().startsWith(fileName) && file.getAbsolutePath() != null) {
            try {
                Files.deleteIfExists(Paths.get(file.getAbsolutePath()));
            } catch (IOException ex) {
                LOG.error("REC files not deleted : ", ex);
            }
        }

    }

    /**
     * Compares every file in the recording directory with every listed name prefix, so each name
     * can delete several files, for example one per extension.
     */
    public void deleteLastRecordingFile(final List<String> recordingFilesList) {
        final File recordingPath = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
        for (String fileName : recordingFilesList) {
            for (File file : recordingPath.listFiles()) {
                deleteRecFile(fileName, file);

            }
        }
    }

    /**
     * Does nothing when impl has no complex tool application; otherwise resets impl's connection,
     * then shuts down the measurement device if a VcmmManager instance exists.
     */
    public void resetCommsClean() {
        if (impl.getComplexToolApplication() != null) {
            impl.resetConnection();
            final VcmmManager vcmmManager = VcmmManager.getInstance();
            if (vcmmManager != null) {
                vcmmManager.deinitMeasurementDevice();
            }
        }
    }

}
