/*
 * Runs the measurement and recording side of a clutch leak test for the impl object it is built
 * with. It checks PVT pressure and engine RPM, shows busy screens, popups and the test menu, and
 * records each solenoid signal in turn through a RecordingOperations-driven RecordingOrchestrator.
 * The line-pressure path goes from handleLinePressureTestUserSelection through
 * performLinePressureTest, processSolenoidSignals and handleSoleniodSignal for each signal type,
 * and then impl checks the recordings. PVT pressure, its received flag and the PVT error flag are
 * shared state: setters write them and the checks and popups read them. createRequiredObjects must
 * run before any recording, and a registered probe listener tears down and restarts the test on
 * disconnect. It also builds the live display configurations that the recording engine uses.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers;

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
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.TransmissionClutchTest10r60Impl;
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
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractHelper;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.TransmissionClutchLeakTestRestartCommand;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.TransmissionClutchCommonUtils;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOrchestrator;
import com.melbevan.fdt.hmi.transmissionclutch.common.screens.TransmissionClutchMenuScreen;
import com.melbevan.fdt.hmi.transmissionclutch.leaktest10r60.TransmissionClutch10r60ApplicationView;
import com.melbevan.fdt.services.deviceselection.vcmm.PvtOperations;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.ProbeChangeListener;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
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
import java.util.Objects;
import java.util.Set;

/**
 * The class contains implementation for probe change, recording and live display configuration
 * related functionalities.
 */
public class TransmissionClutchLeakTest10R60Helper extends ModuleFramePackaging implements RecordingOperations,
        ITransmissionClutchLeakTestAbstractHelper {

    /**
     * Capture settings for recordings. createRequiredObjects replaces them with the same values
     * and clearObjects nulls them. createNewLiveDisplayConfiguration takes playback and
     * pre-trigger seconds from this object when it is non-null, and its own local defaults are the
     * same 14 and 4.
     */
    private CaptureSettings captureSettings = new CaptureSettings(14, 4);
    /**
     * Test model that nearly every flow here calls back into. The constructor sets it and only
     * clearObjects nulls it, after which the methods that use it can no longer run.
     */
    private TransmissionClutchTest10r60Impl impl;
    /**
     * Built and started in createRequiredObjects and null before that. threadsleep and the
     * solenoid recordings therefore depend on that call having been made.
     */
    private RecordingOrchestrator recordingOrchestrator;
    /**
     * Holds only the most recently registered probe listener, and that is the one
     * deregisterForProbeChangeNotification removes.
     */
    private ProbeChangeListener prbListener;
    /**
     * Channel number of the PVT signal, read in createRequiredObjects and shown in the
     * probe-disconnected popup. It stays 0 until then.
     */
    private int channelHandler = 0;
    /**
     * Within this class it is set to true only by the probe-disconnect listener. getPVTError reads
     * it.
     */
    private boolean pvtError = false;
    /**
     * Starts at -100, below the 1000 threshold used by every pressure check, so a reading that
     * never arrives is treated as low pressure.
     */
    private double pvtPressure = -100;
    /**
     * Volatile, so the polling loop in checkSignalsValue sees a value written by another thread
     * through setPvtPressureReceived.
     */
    private volatile boolean pvtPressureReceived;
    /**
     * Guards the test menu so that showMenuScreen and showErrorPopupLowPressure open it only once,
     * until setUserselectionScreenOpened resets the flag.
     */
    private boolean userselectionScreenOpened = false;
    /**
     * This helper's own busy screen, separate from the one impl.showBusyScreen controls. It is
     * non-null only while bBusyScreenShowFlag is true.
     */
    private BusyScreen busyScreen = null;
    /**
     * Records whether busyScreen is showing, so repeated show or close requests are ignored.
     */
    private boolean bBusyScreenShowFlag = false;

    private static final String SPARK_ADV_MML_VAL = "P702:SPARK_ADV";
    /**
     * Test type that selects the first solenoid group in performLinePressureTest, compared
     * ignoring case.
     */
    private static final String LINE_PRESSURE_A_C = "line_pressure_A_C";
    /**
     * Translation key used as the title of the busy screens and popups.
     */
    private static final String TRANSMISSION_CLUTCH_LEAK_TEST = "transmission.clutch.leak.test";
    /**
     * Translation key of the busy message shown while the recordings are checked after the last
     * solenoid.
     */
    private static final String LOAD_RECORDING = "datalogger.busy.loadrecord";

    private ProcessTransmissionClutch10r60Signals processTransmissionClutchSignals = null;

    /**
     * Expected module parameter values. The five static module checks below each return true only
     * for an exact, case-sensitive match with one of these.
     */
    private static final String EXPLORER_U625_MML = "U625:SPARK_ADV_V2";
    private static final String BRONCO_U725_MML = "U725:RPM_VAL_V2";
    private static final String RANGER_SPARK_ADV_MML_VAL = "P703:SPARK_ADV_V3";
    private static final String RANGER_RPM_MML_VAL = "P703:RPM_VAL_V3";
    private static final String RANGER_V2_RPM_MML_VAL = "P703:RPM_VAL_V2";
    /**
     * Module parameter key read by isRangerRPMEnabled and isRangerV2RPMEnabled. isBroncoU725 reads
     * the same key through an equal literal.
     */
    private static final String TRANS_CLUTCH_TST_RPM_VAL = "TRANS_CLUTCH_TST_RPM_VAL";

    /**
     * Starts at 1 and is raised to 2 the first time showErrorPopupLowPressure starts the DTC
     * induce flow. That flow therefore runs at most once for each helper instance.
     */
    private int induceDtcRetries = 1;

    /**
     * Constructs the TransmissionClutchLeakTest10R60Helper object with default values.
     * 
     * @param impl refers the test implementation model.
     */
    public TransmissionClutchLeakTest10R60Helper(TransmissionClutchTest10r60Impl impl) {
        // Only stores the model. createRequiredObjects builds the recording objects later.
        this.impl = impl;
    }

    /**
     * Builds the expected name of the next recording: the generated name for the VIN, then "_REC",
     * then the next number. If the latest matching file ends in REC7, the number is 8 and the name
     * ends in _REC8. With no matching file it ends in _REC1.
     */
    public static String getNextRecordingName() {
        //generate an expected REC name based on the VIN & Recording Number
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        String vin = vehicleData.getVehicle().getVin().getVin();
        int maxRecordingNumber = TransmissionClutchLeakTest10R60Helper.getExistingMaximumRecordingNumber(vin);
        return Common.generateRecordingFilename(vin + "_") + "_" + "REC"
                + Integer.toString(maxRecordingNumber);
    }

    /**
     * Finds the next recording number for the given VIN from the latest recording file.
     * 
     * @param vin vehicle identification number
     * @return next recording number, 1 if no recording exists
     */
    private static int getExistingMaximumRecordingNumber(final String vin) {
        // Only the most recently modified matching file is examined, not the one with the highest
        // number, so the next number follows whichever recording was written last.
        File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
        File file = getLatestRecordingFile(recordingDir,
                "." + ToolType.TRANSMISSION_CLUTCH_10R60.getExtensionPrefix() + "rec", vin);
        if (null != file) {
            String fileName = file.getName();
            // Strips the extension when there is one. A period at index 0 is left in place because
            // the check requires a position above 0.
            int lastPeriodPos = fileName.lastIndexOf('.');
            if (lastPeriodPos > 0) {
                fileName = fileName.substring(0, lastPeriodPos);
            }
            // The text after the last underscore is the recording part, such as REC7. With no
            // underscore, index is -1 and the whole name is used.
            int index = fileName.lastIndexOf('_');
            String recordingName = fileName.substring(index + 1, fileName.length());
            // substring(3) skips the three-letter REC prefix, so "REC7" parses as 7 and the method
            // returns 8. Anything non-numeric after those letters is logged and rethrown as a new
            // NumberFormatException with the original message. A part shorter than three
            // characters throws StringIndexOutOfBoundsException instead, which is not caught here.
            try {
                // Returns next VIN_REC number in the list
                return Integer.parseInt(recordingName.substring(3)) + 1;
            } catch (NumberFormatException e) {
                String logMsg =
                        "Unable to parse a recording number from the following file: " + fileName;
                LOG.error(logMsg);
                throw new NumberFormatException(e.getLocalizedMessage());
            }
        }
        // A null recording directory, an empty folder and a folder with no matching file all start
        // numbering at 1.
        return 1;
    }

    /**
     * Helper method to get the most recent file.
     */
    static File getLatestRecordingFile(File recordingDir, final String ext, final String vin) {
        // Get the most recently modified file which is the latest file.
        File lastModifiedFile = null;

        // get the directory contents, if any.
        if (recordingDir != null) {
            // listFiles returns null when the path is not a readable directory, and the next check
            // treats that like an empty folder. The filter keeps names that end with the given
            // suffix and contain the VIN anywhere.
            File[] files = recordingDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // only include files with supplied extension and VIN
                    return name.endsWith(ext) && name.contains(vin);
                }
            });

            // Was there an empty folder or no matching files?
            if (files != null && files.length != 0) {
                // Linear scan for the greatest lastModified value. The strict comparison keeps the
                // earlier file in listing order when times tie: times 100, 300, 300 pick the
                // second file.
                lastModifiedFile = files[0];

                for (int i = 1; i < files.length; i++) {
                    if (lastModifiedFile.lastModified() < files[i].lastModified()) {
                        lastModifiedFile = files[i];
                    }
                }
            }
        }

        // Null when nothing matched, which the caller turns into recording number 1.
        return lastModifiedFile;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations#clearingTrigger()
     */
    @Override
    public void clearingTrigger() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations#getCaptureSettings()
     */
    @Override
    public CaptureSettings getCaptureSettings() {
        // Returns the live field, which can be null after clearObjects.
        return captureSettings;
    }

    /*
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations#
     * getRecordingLiveDisplayConfiguration()
     */
    @Override
    public LiveDisplayConfiguration getRecordingLiveDisplayConfiguration() {
        // Builds and saves a fresh configuration on each call rather than returning a cached one.
        return createNewLiveDisplayConfiguration();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations#recordingError()
     */
    @Override
    public void recordingError() {
    }

    /*
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations#
     * recordingProgressUpdated(long, long)
     */
    @Override
    public void recordingProgressUpdated(final long bytesRecorded, final long bytesTotal) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations#recordingStarted()
     */
    @Override
    public void recordingStarted() {
    }

    /*
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations#
     * recordingStarting(boolean)
     */
    @Override
    public void recordingStarting(final boolean isManual) {
    }

    /*
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations#
     * recordingStopped(java.util.Set, com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile)
     */
    @Override
    public void recordingStopped(final Set<RecordingMetaVehicleFile> recordingFiles,
            final RecordingMetaVehicleFile mainFile) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations#recordingStopping()
     */
    @Override
    public void recordingStopping() {
    }

    /*
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOperations#
     * setRecordingStartTimestamp(long)
     */
    @Override
    public void setRecordingStartTimestamp(final long timestamp) {
    }

    /**
     * Validates the vehicle build date is on or before 15th Aug 2022.
     * 
     * @return true if the vehicle with build date on or before 15th Aug 2022
     */
    public boolean isVehicleBuildDateValid() {
        // The vehicle line from GetVehicleData appears only in the log messages. The decision
        // rests on the build date from HmiVehicleInformation.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        VehicleData vehicleData = commandInvoker.invoke(new GetVehicleData());
        String vehicleLine = vehicleData.getVehicle().getFeatures().getVehicleLine();
        LOG.info("Vehicle Line from Vehicle Object :" + vehicleLine);

        HmiVehicleInformation hmiVehicleInformation = HmiVehicleInformation.getSelectedVehicle();
        Date buildDate = hmiVehicleInformation.getBuildDate();

        // Wraps the build date in a Calendar so it can be compared with the cutoff below.
        Calendar vehicleBuildDate = Calendar.getInstance();
        vehicleBuildDate.setTime(buildDate);

        LOG.info("Vehicle Build date:" + vehicleBuildDate);

        // The cutoff starts from the current instant and only its year, month and day are
        // replaced. Its time of day is therefore the current time of day, and compareTo compares
        // full instants.
        Calendar validDate = Calendar.getInstance();
        validDate.set(Calendar.YEAR, 2022);
        validDate.set(Calendar.MONTH, Calendar.AUGUST);
        validDate.set(Calendar.DAY_OF_MONTH, 15);

        // A build instant equal to or earlier than the cutoff passes. Both outcomes are written to
        // the normal log and the author log.
        if (vehicleBuildDate.compareTo(validDate) <= 0) {
            LOG.info("Build date on or before 15th Aug 2022 Condition Satisfied");
            impl.logAuthorLogInfo("Build date on or before 15th Aug 2022 Condition Satisfied");
            return true;
        } else {
            Date vehicleBuildTime = vehicleBuildDate.getTime();
            // The formatted build date is used only in the failure messages.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
            String formattedBuildDate = dateFormat.format(vehicleBuildTime);
            LOG.info(
                    "Vehicle with vehicle line " + vehicleLine + " build on " + formattedBuildDate
                            + " doesnot satisfied condition build date on or before 15th Aug 2022 ");
            impl.logAuthorLogInfo(
                    "Vehicle with vehicle line " + vehicleLine + " build on " + formattedBuildDate
                            + " doesnot satisfied condition build date on or before 15th Aug 2022 ");
            return false;
        }
    }

    /**
     * Checking whether the vehicle supports induce DTC or not.
     * 
     * @return true if the vehicle supports induce DTC
     */
    public boolean isVehicleSupportInduceDtc() {
        // Only vehicles flagged by getVehicleLineForSpark are considered. Their line code must
        // then match one of the listed codes, ignoring case, and "VLRD" counts only when
        // getIsRanger is also true.
        if (impl.getVehicleLineForSpark()) {
            String vehicleLine = impl.getVehicleLine();
            return (impl.getIsRanger() && "VLRD".equalsIgnoreCase(vehicleLine))
                    || "VLTW".equalsIgnoreCase(vehicleLine) || "VLG1".equalsIgnoreCase(vehicleLine);
        }
        return false;
    }

    /**
     * Uses abortRecording, and does nothing when the orchestrator is missing or not recording.
     */
    private void stopInProgressRecording() {
        // stops the current in progress recording if any
        if (recordingOrchestrator != null && recordingOrchestrator.isRecordingInProgress()) {
            recordingOrchestrator.abortRecording();
        }

    }

    /**
     * Gets the PVT error.
     * 
     * @return pvtError
     */
    public boolean getPVTError() {
        return pvtError;
    }

    /**
     * Waits for the signal values and the PVT pressure to be received.
     * 
     * @throws InterruptedException
     */
    private void checkSignalsValue() throws InterruptedException {
        // First waits for the signal processor to report any current value. It checks once a
        // second and gives up after the sixth sleep, about six seconds.
        // processTransmissionClutchSignals must already have been set through
        // setProcessTransmissionClutchSignals.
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
        // pvtpressure check, for up to 60 s; without a reading the pressure stays below the limit
        int waitedMs = 0;
        // Polls in 5 ms steps, so the 60000 ms limit allows up to 12000 checks. The loop ends as
        // soon as the received flag is set.
        while (!isPvtPressureReceived() && waitedMs < 60000) {
            Thread.sleep(5);
            waitedMs += 5;
        }
        // The pressure is only logged here. The caller's later call to showErrorPopupLowPressure
        // acts on it.
        LOG.info("Pvt Pressure value : {}", getPvtPressure());

    }

    /**
     * Show menu screen with various tests if pvt pressure is at least 1000 kpa, otherwise
     * prompts the user to retry or exit.
     * 
     * @throws FdtCommsException
     */
    public void showMenuScreen() throws FdtCommsException {
        // Uses the same threshold and popups as showErrorPopupLowPressure, but has no DTC induce
        // branch and calls impl.resetCommsClean on exit.
        LOG.info("Pvt pressure : " + pvtPressure);
        // Below 1000 covers both a low reading and the -100 start value left when no reading
        // arrived.
        if (getPvtPressure() < 1000) {
            TransmissionClutchCommonUtils.displayPressureValue(pvtPressure);
            LOG.info("PVT pressure is less than 1000 kpa. The pvt Pressure from the vehicle is : {}", pvtPressure);
            impl.logAuthorLogInfo(
                    "PVT pressure is less than 1000 kpa. The pvt Pressure from the vehicle is : " + pvtPressure);
            impl.showBusyScreen(false, null, null);
            // prompt user to retest if pvt pressure is < 1000 kpa
            final String[] messages = new String[3];
            messages[0] = Translator.getMessage("transmission.clutch.issue.setDTC.m1");
            messages[1] = Translator.getMessage("transmission.clutch.issue.setDTC.m2");
            messages[2] = Translator.getMessage("transmission.clutch.issue.setDTC.m3");
            // A true result takes the retry path, which cleans up impl and restarts the whole
            // test. The other result resets comms under a please-wait screen, closes it and calls
            // stopAll on the tool application.
            boolean isRetry = SimplePopupRunnable.showPopup(
                    Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST), messages,
                    "fdt.exit", "fdt.retry", true);
            if (isRetry) {
                LOG.info("User clicked Retry");
                impl.logAuthorLogInfo("User clicked Retry");
                impl.cleanUpObjectsBeforeRetest();
                impl.startTransmissionClutchLeakTest();
            } else {
                LOG.info("User clicked Exit");
                impl.logAuthorLogInfo("User clicked Exit");
                impl.showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, "application.please.wait");
                impl.resetCommsClean();
                impl.showBusyScreen(false, null, null);
                impl.getComplexToolApplication().stopAll();

            }
        } else {
            // show menu to choose tests : dtc check, pvt etc....
            if (!userselectionScreenOpened) {
                TransmissionClutchCommonUtils.displayPressureValue(pvtPressure);
                // The flag is set before the screen is shown, so a second call does not open
                // another menu.
                userselectionScreenOpened = true;
                impl.showBusyScreen(false, null, null);
                TransmissionClutchMenuScreen transmissionClutchMenuScreen = new TransmissionClutchMenuScreen(impl);
                transmissionClutchMenuScreen.showScreen();
                transmissionClutchMenuScreen.waitForThread();
            }
        }
    }

    /**
     * Method to get userselectionScreenOpened flag details.
     * 
     * @return userselectionScreenOpened
     */
    public boolean isUserselectionScreenOpened() {
        return userselectionScreenOpened;
    }

    /**
     * Method to set userSelectionScreenOpened flag details.
     * 
     * @param userselectionScreenOpened
     */
    public void setUserselectionScreenOpened(boolean userselectionScreenOpened) {
        this.userselectionScreenOpened = userselectionScreenOpened;
    }

    /**
     * Shows BusyScreen.
     * 
     * @param bShow true to show
     * @param translatedTitle refers the translated messages to be set on the
     *            title
     * @param translatedMessage refers the translated messages to be set on the message
     */
    public void showBusyScreen(final boolean bShow, final String translatedTitle, final String translatedMessage) {
        // Runs on the display thread through syncExec, so a caller on a worker thread blocks until
        // the screen has changed.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // Acts only when the requested state differs from the current one. Two show calls
                // in a row create one screen, and a close with nothing shown does nothing.
                if (bShow != bBusyScreenShowFlag) {
                    if (bShow) {
                        // A new BusyScreen is created each time one is shown, because closing sets
                        // the field back to null.
                        busyScreen =
                                new BusyScreen(impl.getComplexToolApplication());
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

    /*
     * ****************************************************************************************
     * Purpose: To Validate Explorer pcm or not.
     * Parameter : 1. ITransmissionClutchLeakTestAbstractImpl - interface
     * Return : True or False
     * ****************************************************************************************
     */
    public static boolean isExplorerU625Enabled(int pcmNodeAddress, ITransmissionClutchLeakTestAbstractImpl impl) {
        // Reads the module's spark-advance test parameter. A null, empty or differing value gives
        // false.
        Module module = impl.getModule(pcmNodeAddress);
        String explorerU625 =
                CommonParamUtils.getModuleParameter(module, "TRANS_CLUTCH_TST_SPARK_ADV");
        return Objects.nonNull(explorerU625) && !explorerU625.isEmpty() && EXPLORER_U625_MML.equals(explorerU625);
    }

    /*
     * ****************************************************************************************
     * Purpose: To Validate Bronco u725 pcm or not.
     * Parameter : 1. ITransmissionClutchLeakTestAbstractImpl - interface
     * Return : True or False
     * ****************************************************************************************
     */
    public static boolean isBroncoU725(int pcmNodeAddress, ITransmissionClutchLeakTestAbstractImpl impl) {
        // Reads the RPM test key that isRangerRPMEnabled and isRangerV2RPMEnabled also read. Each
        // of the three compares against a different constant, so at most one of them is true for a
        // given module.
        Module module = impl.getModule(pcmNodeAddress);
        String broncoU725 =
                CommonParamUtils.getModuleParameter(module, "TRANS_CLUTCH_TST_RPM_VAL");
        return Objects.nonNull(broncoU725) && !broncoU725.isEmpty() && BRONCO_U725_MML.equals(broncoU725);
    }

    /*
     * ****************************************************************************************
     * Purpose: To Validate Ranger pcm or not.
     * Parameter : 1. ITransmissionClutchLeakTestAbstractImpl - interface
     * Return : True or False
     * ****************************************************************************************
     */
    public static boolean isRangerRPMEnabled(int pcmNodeAddress, ITransmissionClutchLeakTestAbstractImpl impl) {
        // True only when the RPM test parameter exactly matches RANGER_RPM_MML_VAL. Null or empty
        // gives false.
        Module module = impl.getModule(pcmNodeAddress);
        String rangerRPM =
                CommonParamUtils.getModuleParameter(module, TRANS_CLUTCH_TST_RPM_VAL);
        return Objects.nonNull(rangerRPM) && !rangerRPM.isEmpty() && RANGER_RPM_MML_VAL.equals(rangerRPM);
    }

    /*
     * ****************************************************************************************
     * Purpose: To Validate Ranger V2 pcm or not.
     * Parameter : 1. ITransmissionClutchLeakTestAbstractImpl - interface
     * Return : True or False
     * ****************************************************************************************
     */
    public static boolean isRangerV2RPMEnabled(int pcmNodeAddress, ITransmissionClutchLeakTestAbstractImpl impl) {
        // Same key as isRangerRPMEnabled but a different expected value, so the two are never both
        // true for one module.
        Module module = impl.getModule(pcmNodeAddress);
        String rangerV2RPM =
                CommonParamUtils.getModuleParameter(module, TRANS_CLUTCH_TST_RPM_VAL);
        return Objects.nonNull(rangerV2RPM) && !rangerV2RPM.isEmpty() && RANGER_V2_RPM_MML_VAL.equals(rangerV2RPM);
    }

    /*
     * ****************************************************************************************
     * Purpose: To Validate Ranger V3 pcm or not.
     * Parameter : 1. ITransmissionClutchLeakTestAbstractImpl - interface
     * Return : True or False
     * ****************************************************************************************
     */
    public static boolean isRangerSparkAdvEnabled(int pcmNodeAddress, ITransmissionClutchLeakTestAbstractImpl impl) {
        // Shares the spark-advance key with isExplorerU625Enabled but expects a different value,
        // so the two are never both true for one module.
        Module module = impl.getModule(pcmNodeAddress);
        String rangerV3 =
                CommonParamUtils.getModuleParameter(module, "TRANS_CLUTCH_TST_SPARK_ADV");
        return Objects.nonNull(rangerV3) && !rangerV3.isEmpty() && RANGER_SPARK_ADV_MML_VAL.equals(rangerV3);
    }

    /*
    *****************************************************************************************
    *Purpose: To validate RPM logic.
    * Parameter : 1. Integer - RPMValue.
    *Return : Boolean value.
    *****************************************************************************************
    */
    public boolean isValidRPM(int rpmValue) {
        // If any of the three flags on this line is set, or getIsBronco together with
        // getVehicleLineForSpark, the band is 425 to 630. Every other vehicle gets 425 to 590.
        // Both bands include their ends, so 600 passes only in the wider band and 424 fails in
        // both.
        boolean isSupportedVehicle = impl.getIsRanger() || impl.getIsAviator() || impl.getIsExplorer();
        boolean validRpm;

        if (isSupportedVehicle || (impl.getIsBronco() && impl.getVehicleLineForSpark())) {
            validRpm = rpmValue >= 425 && rpmValue <= 630;
        } else {
            validRpm = rpmValue >= 425 && rpmValue <= 590;
        }

        return validRpm;
    }

    /**
     * The method calls the io control for each signal.
     * 
     * @param signalList refers the signals respondedandduplicatesignals
     * @throws FdtCommsException
     */
    public void checkTest(final List<Signal> signalList)
            throws FdtCommsException {
        // Shows impl's busy screen while IO control and the pressure wait run.
        impl.showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST, "transmission.collect.data");
        try {
            // Clears any earlier recording failure before this attempt.
            impl.setRecordingFail(false);
            LOG.trace("Transmission CLutch Leak Test 10R60: *** Enter Commanded Mode ***");
            impl.logAuthorLogInfo("Transmission CLutch Leak Test 10R60: *** Enter Commanded Mode ***");
            // Puts the signals under IO control with the third argument false.
            // handleSoleniodSignal uses the same value in its clean-up call.
            impl.getTransmissionClutchLeakTestIOControl().enterCommandedModeRealComms(signalList,
                    processTransmissionClutchSignals, false);

            //If IO Control for any of the signal is not responding, then stop the recording process and return.
            boolean returnTrue = impl.checkIOControlFailed();
            // Stops here when IO control for any signal did not respond, before the pressure wait
            // and the popups.
            if (returnTrue) {
                return;
            }

            // check respondedSignals(all the signals) io control response & signals value
            // before starting recording.
            if (getPvtPressure() < 1000) {
                // A pressure still below 1000 at this point adds a fixed five-second pause before
                // checkSignalsValue.
                Thread.sleep(5000);
            }
            checkSignalsValue();
            // Both results end the method. The popup flow itself starts any induce, retry or exit.
            if (!showErrorPopupLowPressure()) {
                return;
            }
        } catch (InterruptedException e) {
            // On Exit, all thread should be interrupted.
            Thread.currentThread().interrupt(); // Restore the interrupted status
            // An interrupt ends the check without showing any popup.
            LOG.error("Thread was interrupted during checkTest", e);
            return;
        }
    }

    /**
     * Handles a low PVT pressure by inducing a DTC or prompting the user, otherwise shows the
     * menu screen.
     * 
     * @return true if the DTC induce flow was started or the user chose to exit
     * @throws FdtCommsException
     * @throws InterruptedException
     */
    public boolean showErrorPopupLowPressure() throws FdtCommsException, InterruptedException {
        // Returns true when it started the DTC induce flow or the user chose exit. Returns false
        // when the user retried or the pressure was at least 1000.
        LOG.info("Pvt pressure : " + pvtPressure);
        // Reads the field directly, so the -100 start value also counts as low.
        if (pvtPressure < 1000) {
            TransmissionClutchCommonUtils.displayPressureValue(pvtPressure);
            LOG.info("PVT pressure is less than 1000 kpa. The pvt Pressure from the vehicle is : {}", pvtPressure);
            impl.logAuthorLogInfo(
                    "PVT pressure is less than 1000 kpa. The pvt Pressure from the vehicle is : " + pvtPressure);
            // The induce flow is offered only on the first low reading and only where
            // isVehicleSupportInduceDtc holds. The counter moves to 2 before the restart, so a
            // second low reading on the same helper goes to the popup instead.
            if (induceDtcRetries == 1 && isVehicleSupportInduceDtc()) {
                impl.showBusyScreen(false, null, null);
                induceDtcRetries++;
                LOG.info("Show instruction screen for induce DTC");
                // Shows the hookup instruction screen with this id, then flags impl for DTC
                // induction and restarts the test.
                impl.getHookupHelper().showGeneralHookupScreen("G2480575");
                impl.setVehicleSupportInduceDtc(true);
                impl.startTransmissionClutchLeakTest();
                return true;
            } else {
                impl.showBusyScreen(false, null, null);
                // prompt user to retest if pvt pressure is < 1000 kpa
                final String[] messages = new String[3];
                messages[0] = Translator.getMessage("transmission.clutch.issue.setDTC.m1");
                messages[1] = Translator.getMessage("transmission.clutch.issue.setDTC.m2");
                messages[2] = Translator.getMessage("transmission.clutch.issue.setDTC.m3");
                // A true result takes the retry path, as in showMenuScreen. The exit path here
                // uses this helper's own resetCommsClean.
                boolean isRetry = SimplePopupRunnable.showPopup(
                        Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST), messages,
                        "fdt.exit", "fdt.retry", true);
                if (!isRetry) {
                    LOG.info("User clicked Exit");
                    impl.logAuthorLogInfo("User clicked Exit");
                    impl.showBusyScreen(true, TRANSMISSION_CLUTCH_LEAK_TEST,
                            "application.please.wait");
                    // Resets comms under the please-wait screen, then closes the screen and calls
                    // stopAll on the tool application.
                    resetCommsClean();
                    impl.showBusyScreen(false, null, null);
                    impl.getComplexToolApplication().stopAll();
                    return true;
                } else {
                    LOG.info("User clicked Retry");
                    impl.logAuthorLogInfo("User clicked Retry");
                    // Retry cleans up impl and restarts the test, then falls through to return
                    // false.
                    impl.cleanUpObjectsBeforeRetest();
                    impl.startTransmissionClutchLeakTest();
                }
            }
        } else {
            // show menu to choose tests : dtc check, pvt etc....
            if (!userselectionScreenOpened) {
                TransmissionClutchCommonUtils.displayPressureValue(pvtPressure);
                // The menu opens only once. The flag is set first and is cleared only through
                // setUserselectionScreenOpened.
                userselectionScreenOpened = true;
                impl.showBusyScreen(false, null, null);
                TransmissionClutchMenuScreen transmissionClutchMenuScreen = new TransmissionClutchMenuScreen(impl);
                transmissionClutchMenuScreen.showScreen();
                transmissionClutchMenuScreen.waitForThread();
            }
        }
        return false;
    }

    /**
     * The method resets the connection and deinitializes the measurement device.
     */
    public void resetCommsClean() {
        // Does nothing without a tool application. Otherwise it resets the connection first, then
        // deinitialises the measurement device if a manager instance exists.
        if (impl.getComplexToolApplication() != null) {
            impl.resetConnection();
            VcmmManager vcmmManager = VcmmManager.getInstance();
            if (vcmmManager != null) {
                vcmmManager.deinitMeasurementDevice();
            }
        }
    }

    /**
     * The method initiate the line pressure test if the engine RPM is valid.
     * 
     * @param testType refers the line pressure test type selected by the user.
     * @param signalList refers the signals respondedandduplicatesignals
     * @throws FdtCommsException
     * @throws InterruptedException
     */
    public void handleLinePressureTestUserSelection(final String testType,
            final List<Signal> signalList) throws FdtCommsException, InterruptedException {
        // Waits three seconds before the read below.
        Thread.sleep(3000);
        // engine RPM DID
        int rpmValue = impl.readDid(impl.getModuleAddress(), 62476);
        LOG.info("rpmValue: {} ", rpmValue);
        // A valid RPM goes straight to the recordings. An invalid one closes impl's busy screen,
        // stores a medium-severity TEST_FAIL error whose text includes the RPM, and shows an exit
        // popup with only the translated message.
        if (isValidRPM(rpmValue)) {
            performLinePressureTest(signalList, testType);
        } else {
            impl.showBusyScreen(false, null, null);
            final String messages = Translator.getMessage("transmission.clutch.issue.rpmValue");
            String errorMessage = messages + " Current RPM value is : " + rpmValue;
            LOG.error(errorMessage);
            // The exception exists only to carry the message into the author error snapshot and
            // the stored application error. It is never thrown.
            Exception e = new Exception(errorMessage);
            AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), errorMessage, e);
            AuthorLogUtil.storeApplicationError(impl.getApplication(), e,
                    ApplicationState.ERROR, Severity.MEDIUM, ApplicationStateSubtype.TEST_FAIL);

            impl.showExitPopup(new String[] {messages});
        }
    }

    /**
     * Method Module Frame packaging information for the selected signals
     * 
     * @param signalDetails
     * @param nodeAddr
     * @return packet list, or null if the rapid packet information is not available
     */
    public List<Packet> doModuleFramePackaging(final List<SignalDetails> signalDetails, final int nodeAddr) {
        // Logs its start to both the normal log and the author log.
        String logMsg = "doModuleFramePackaging";
        LOG.info(logMsg);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), logMsg);
        List<Packet> packetList = null;
        try {
            MdxHelper mdxHelper = Common.getMDXHelper(nodeAddr, impl.getApplication());
            // Packaging runs only when the MDX helper for the node reports at least one rapid
            // packet. Otherwise, or when resolution fails, the method returns null and callers
            // must handle that.
            if (mdxHelper != null && mdxHelper.getNumberOfRapidPackets() > 0) {

                long maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                long maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();
                logMsg = "MaxActivePeriodicIds =" + maxActivePeriodicIds
                        + "\t MaxumberOfBytesPerRapidPacket =" + maxPeriodicIdSize;
                LOG.debug(logMsg);
                AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), logMsg);
                // The superclass receives the bytes per packet first and the packet count second.
                packetList = super.doModuleFramePackaging(signalDetails, maxPeriodicIdSize, maxActivePeriodicIds);
            }
        } catch (MdxResolutionException ex) {
            LOG.error("Could not retrieve the mdxHelper to obtain Number of Rapid Packets");
            LOG.error("Exception Occured", ex);
            AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(),
                    "Could not retrieve the mdxHelper to obtain Number of Rapid Packets", ex);
        }
        return packetList;
    }

    /**
     * Get the SignalDetails Object which contains the address, offset, scale and bit length
     * 
     * @param moduleAddress
     * @param inUseSignal
     * @return
     */
    public List<SignalDetails> getSignalDetails(final int moduleAddress,
            final Map<Integer, List<SignalDetails>> inUseSignal) {

        // Returns a new list, so callers can change it without touching the map. An address with
        // no entry, or a null entry, gives an empty list. The map itself must not be null.
        List<SignalDetails> signalDetails = new ArrayList<>();
        if (null != inUseSignal.get(moduleAddress)) {
            signalDetails.addAll(inUseSignal.get(moduleAddress));
        }
        return signalDetails;
    }

    /**
     * Shows the recording busy screen and clears the pretrigger buffer before a recording.
     */
    private void clearPretriggerBufferAndStartBusyScreen(int count)
            throws InterruptedException, IOException {
        // Display Busy Screen to Collect data while Recording.
        impl.showBusyScreen(false,
                null, null);
        // After closing impl's busy screen, opens this helper's own screen with {{count}} replaced
        // by the 1-based signal-type number, so the second type shows 2.
        String messageTemplate = Translator.getMessage("transmission.recording");
        String interpolatedMessage = messageTemplate.replace("{{count}}", String.valueOf(count));
        showBusyScreen(true,
                Translator.getMessage(TRANSMISSION_CLUTCH_LEAK_TEST),
                interpolatedMessage);

        // Fixed pauses of seven seconds before the buffer clear and four after it, about eleven
        // seconds for each signal type.
        Thread.sleep(7000);

        // Cleared before every recording, so each recording's pre-trigger data does not overlap
        // the previous one, as the log text in clearPretriggerBuffer states.
        clearPretriggerBuffer();

        Thread.sleep(4000);
    }

    /**
    * Clears the pretrigger buffer of the current session, if any.
    *
    * @throws IOException
    */
    public void clearPretriggerBuffer() throws IOException {
        // Skipped when there is no session. An IOException from the session's clear is passed to
        // the caller.
        if (null != impl.getSession()) {
            LOG.info(
                    "TransmissionClutchLeakTest 10R60: Clearing pretrigger buffer to prevent recording overlap...");
            impl.logAuthorLogInfo(
                    "TransmissionClutchLeakTest 10R60 : Clearing pretrigger buffer to prevent recording overlap...");
            impl.getSession().clearPretriggerBuffer();
        }
    }

    /**
    * Process IO Control and make the recording of each solenoid signal.
    *
    * @param signalTypeList
    * @param signalList
    * @return false if the IO control failed or recording ended with an exception, true otherwise
    */
    private boolean processSolenoidSignals(List<String> signalTypeList, List<Signal> signalList) {
        // Runs the signal types strictly in list order, each with its busy screen, buffer clear
        // and recording. The first IO control failure stops the comms session and ends the loop
        // with false.
        try {
            int count = 0;
            for (String signalType : signalTypeList) {

                // count is incremented before use, so numbering starts at 1.
                count++;

                clearPretriggerBufferAndStartBusyScreen(count);

                // Copies the filtered list, which is empty if no signal id contains the type.
                List<Signal> recordingSignals = new ArrayList<>(
                        getSolenoidSignalsByType(signalList, signalType));

                handleSoleniodSignal(recordingSignals, signalType);
                if (impl.isIoControlfailed()) {
                    impl.stopCommsSession();
                    return false;
                }
            }
            // Reached only when every type was recorded with no IO failure.
            return true;
        } catch (IOException ex) {
            LOG.error("IOException occurred :",
                    ex);
        } catch (InterruptedException e) {
            // On Exit, all thread should be interrupted.
            Thread.currentThread().interrupt(); // Restore the interrupted status
            // An interrupt returns false without the failure popup. IOException and other
            // exceptions fall through to it.
            LOG.error("Thread was interrupted during checkTest", e);
            return false;
        } catch (Exception ex) {
            LOG.error("Error in Line Pressure Test", ex);
        }
        // The recordings are incomplete: none are loaded and the user is told recording failed.
        showBusyScreen(false, null, null);
        impl.showExitPopup(new String[] {Translator.getMessage("transmission.clutch.issue.recodingData")});
        return false;
    }

    /**
    *
    * @param signalList
    * @param signalType
    * @return signals whose id contains the given type
    */
    private List<Signal> getSolenoidSignalsByType(List<Signal> signalList, String signalType) {
        // Matches by substring, so a type such as SSA_AMP selects every signal whose id contains
        // it. Input order is kept.
        List<Signal> recordingSignal = new ArrayList<>();
        for (Signal signal : signalList) {
            if (signal.getSignalId().contains(signalType)) {
                recordingSignal.add(signal);
            }
        }
        return recordingSignal;
    }

    /**
    * This method will contains the logic to handle the IO Control & begin recording for each
    * solenoid signal.
    *
    * @param recordingSignal
    * @param signalName
    */
    private void handleSoleniodSignal(List<Signal> recordingSignal, String signalName)
            throws InterruptedException {
        // Logs the start to both logs before recording.
        LOG.info("started to make recording for :" + signalName);
        impl.logAuthorLogInfo("Started to make recording for :" + signalName);
        // The recording is started before the IO control, so the commanded interval falls inside
        // it.
        startRecording();

        // The third argument is true here and false in the clean-up call below. Between the two
        // calls, threadsleep waits for the recording to end.
        impl.getTransmissionClutchLeakTestIOControl().enterCommandedModeRealComms(recordingSignal,
                processTransmissionClutchSignals, true);

        // On an IO failure, stops the comms session and returns before the wait.
        // processSolenoidSignals then sees the same flag and stops the loop.
        if (impl.isIoControlfailed()) {
            impl.stopCommsSession();
            return;
        }
        threadsleep();
        LOG.info("End of recording for :" + signalName + " and started clean up");
        impl.logAuthorLogInfo("End of recording for :" + signalName + " and started clean up");

        impl.getTransmissionClutchLeakTestIOControl().enterCommandedModeRealComms(recordingSignal,
                processTransmissionClutchSignals, false);
        if (impl.isIoControlfailed()) {
            impl.stopCommsSession();
            return;
        }

        // A two-second pause after the clean-up call, before this helper's busy screen is closed.
        Thread.sleep(2000);
        showBusyScreen(false, null, null);
    }

    /**
     * This method waits until the recording is no longer in progress.
     *
     * @throws InterruptedException
     */
    private void threadsleep() throws InterruptedException {
        // Waits a fixed two seconds first, then polls once a second with no upper limit, so a
        // recording that never ends keeps this thread here. The orchestrator must exist.
        Thread.sleep(2000);
        while (getRecordingOrchestrator().isRecordingInProgress()) { // while recording
            Thread.sleep(1000); // wait for 1 sec
        }
    }

    /**
    * Starts a manual recording.
    */
    private void startRecording() {
        /* Start manual recording */
        if (getRecordingOrchestrator() != null) {
            // Without an orchestrator nothing is started.
            getRecordingOrchestrator().startManualRecording();
        }
    }

    /**
     * This method will fetch the signals info required to start the recording process while using
     * line pressure test.
     *
     * @param signalList
     * @param testType
     * @throws FdtCommsException
     */
    private void performLinePressureTest(List<Signal> signalList, String testType)
            throws FdtCommsException {
        // Start OTX recording one by one of each solenoid signal
        List<String> signalTypeList;
        // A case-insensitive match selects the first three solenoid types. Any other test type,
        // including null, selects the other three.
        if (LINE_PRESSURE_A_C.equalsIgnoreCase(testType)) {
            signalTypeList = Arrays.asList("SSA_AMP", "SSB_AMP", "SSC_AMP");
        } else {
            signalTypeList = Arrays.asList("SSD_AMP", "SSE_AMP", "SSF_AMP");
        }

        // Returns early on IO control failure or when recording ended with an exception.
        if (!processSolenoidSignals(signalTypeList, signalList)) {
            return;
        }

        // Removes the probe listener before the recordings are checked, so a probe disconnect from
        // here on no longer triggers clearPrevData and a restart.
        deregisterForProbeChangeNotification();
        impl.showBusyScreen(true,
                TRANSMISSION_CLUTCH_LEAK_TEST,
                LOAD_RECORDING);
        // impl checks the recording files for the chosen types under a loading busy screen, which
        // is closed afterwards.
        impl.checkRecordingMetaFilesSignals(signalTypeList, testType);
        impl.showBusyScreen(false,
                TRANSMISSION_CLUTCH_LEAK_TEST, LOAD_RECORDING);

    }

    /**
     * Restart process command related to probe change on pvt
     * 
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void commandRestartProcess(final boolean pvtError) {
        // Does nothing when no invoker is available. The restart command runs asynchronously, so
        // this method returns before the command completes. Both callbacks only log, and a refused
        // submission is logged as an error.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new TransmissionClutchLeakTestRestartCommand(pvtError),
                        new RequestOriginator<Void>() {
                            @Override
                            public void onCommandExecutionSuccess(Void result) {
                                LOG.info(
                                        "TransmissionClutchLeakTestRestartCommand execution success");
                            }

                            @Override
                            public void onCommandExecutionError(Exception e) {
                                LOG.info(
                                        "TransmissionClutchLeakTestRestartCommand execution failed");
                            }
                        });
            } catch (CommandInvokerException e) {
                LOG.error("TC 10R60: TransmissionClutchLeakTestRestartCommand failed",
                        e);
            }
        }
    }

    /**
     * @param pvtPressureReceived
     */
    public void setPvtPressureReceived(boolean pvtPressureReceived) {
        // checkSignalsValue polls this flag, so setting it true ends that wait early.
        this.pvtPressureReceived = pvtPressureReceived;
    }

    /**
     * @param pvtPressure
     */
    public void setPvtPressure(double pvtPressure) {
        // Read by the 1000 threshold checks in showMenuScreen, checkTest and
        // showErrorPopupLowPressure.
        this.pvtPressure = pvtPressure;
    }

    /**
     * @return pvtPressureReceived
     */
    public boolean isPvtPressureReceived() {
        return pvtPressureReceived;
    }

    /**
     * @return pvtPressure
     */
    public double getPvtPressure() {
        return pvtPressure;
    }

    /**
     * @param processTransmissionClutchSignals
     */
    public void setProcessTransmissionClutchSignals(
            ProcessTransmissionClutch10r60Signals processTransmissionClutchSignals) {
        // Must be set before checkTest or any recording. Both pass this object to IO control, and
        // checkSignalsValue reads its current values.
        this.processTransmissionClutchSignals = processTransmissionClutchSignals;
        
    }

    /**
     * Register for probe change Notification.
     * 
     */
    public void registerForProbeChangeNotification() {
        // Each call creates a new listener and overwrites prbListener, so pair each call with one
        // deregisterForProbeChangeNotification.
        prbListener = new ProbeChangeListener() {

            @Override
            public void probeChangedConnect(long channelId) {
                // A reconnect is only logged. Only a disconnect changes state.
                LOG.info("Probe changed : Probe Connected to channel : " + channelId);
            }

            @Override
            public void probeChangedDisconnect(long channelId) {
                LOG.info(
                        "Probe changed : Probe disconnected from channel : " + channelId);
                // On disconnect, flags the PVT error, tears down recording and threads through
                // clearPrevData, then requests an asynchronous restart with the error flag set.
                // The cleanup runs before the restart request.
                setPVTError(true);
                clearPrevData();
                commandRestartProcess(true);

            }

        };
        // Registered with the VcmmManager singleton, where it stays until
        // deregisterForProbeChangeNotification removes it.
        VcmmManager.getInstance().addProbeChangeListener(prbListener);
    }

    /**
     * @return recordingOrchestrator
     */
    public RecordingOrchestrator getRecordingOrchestrator() {
        return recordingOrchestrator;
    }

    /**
     * Creates the live display configuration map for the given measurement signal.
     * 
     * @param mmSignal
     * @return
     */
    public Map<SignalId, SignalLiveDisplayConfiguration> createSignalConfigMap(
            final MMSignal mmSignal) {
        // Returns a new map with exactly one entry. Its key is a SignalId built on the probe node
        // address derived from the signal's channel.
        Map<SignalId, SignalLiveDisplayConfiguration> signalConfigMap = new HashMap<>();
        WidgetType wt = WidgetType.XY;
        int areaHeight = 10;
        /**
         * This following fields are irrelevant for current release. Hence initialized it with
         * default value.
         */
        int ordering = -1;
        // The display range starts at zero, but the lines below overwrite it from the measurement
        // signal.
        double minRange = 0.000000000, maxRange = 0.000000000;
        RangeLimitsType triggerType = RangeLimitsType.NONE;
        double triggerLowerLimit = 0.0, triggerUpperLimit = 100.0;
        boolean isTransition = false;
        int selectedState = -1;
        boolean stateNotEqualTo = false;
        // a signal may have more than one condition so to keep a track of it
        // triggerId is required.
        int triggerId = 0;

        VMMSignal vmmSignal = new VMMSignal(mmSignal, impl.getApplication());

        int channelNumber = vmmSignal.getChannelNumber();
        // The node address derived from the measurement channel is used both in the cloned module
        // and in the SignalId key.
        int nodeAddress = MeasurementHelper.makeProbeNodeAddress(channelNumber);
        minRange = vmmSignal.getDisplayRangeLow();
        maxRange = vmmSignal.getDisplayRangeHigh();

        Signal diagSignal = vmmSignal.getDiagnosticSignal();
        Command command = vmmSignal.getDiagnosticCommand();

        // Trigger Settings
        TriggerSettings trigSettings = vmmSignal.getTriggerSettings();
        // Trigger values keep their defaults when the signal has no trigger settings.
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

        LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();

        // An existing entry for the same diagnostic signal in the current live display
        // configuration supplies its widget type, height, order and fill style. These override the
        // XY widget, height 10 and order -1 defaults.
        if (currentLDConfig != null) {
            Map<Signal, SignalLiveDisplayConfiguration> currentsignalConfiguration =
                    currentLDConfig.getSignalLiveDisplayConfigurations();
            SignalLiveDisplayConfiguration signalConfig =
                    currentsignalConfiguration.get(vmmSignal.getDiagnosticSignal());
            if (signalConfig != null) {
                wt = signalConfig.getWidgetType();
                areaHeight = signalConfig.getAreaHeight();
                ordering = signalConfig.getOrder();
                plotType = (signalConfig.isFilled() ? XyPlotSeries.PlotType.FILL : XyPlotSeries.PlotType.LINE);
            }
        }

        Unit cachedUnit = null;
        // Unit lookup uses the diagnostic command when there is no diagnostic signal.
        if (diagSignal == null) {
            cachedUnit = Common.getUserUnit(command, vmmSignal.getApplication());
        } else {
            cachedUnit = Common.getUserUnit(diagSignal, vmmSignal.getApplication());
        }
        Units units = null;

        // A unit with no MDX form leaves units null. The error is logged, not thrown.
        try {
            if (cachedUnit != null) {
                units = cachedUnit.getMdxUnit();
            }
        } catch (NoSuchUnitSpecElementException e) {
            LOG.error(e.getMessage());
            AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "NoSuchUnitSpecElement",
                    e);
        }

        // The signal built from the command then points at the probe node address rather than at
        // the command's own module.
        if (diagSignal == null) {
            // Create diagnostic signal on the fly and add to the signalconfigmap.
            // cloning module object pass nodeAddress as the 5th parameter and rest of all are same
            // of original module object.
            Module module = command.getModule();
            Module newModule = new Module(module.getMoidref(), module.getTitle(),
                    module.getTitleref(), module.getUid(), nodeAddress, module.getSpec(),
                    module.isOnCdl());
            newModule.setAcronym(module.getAcronym());

            diagSignal =
                    new com.melbevan.otx.services.vehicle.model.Signal(command.getMdlId(),
                            command.getName(), command.getSignalId(), command.getLsb(),
                            command.getMsb(), command.getSpec(), newModule, command.getParameters(),
                            command.getTitle(), command.getHelpTextId());

        }

        InstrumentationSettingsConfiguration instrumentationConfiguration = null;
        // Instrumentation settings
        InstrumentationSettings instrSettings = vmmSignal.getInstrumentationSettings();
        // The instrumentation configuration stays null when the signal has no instrumentation
        // settings. Otherwise every setting, including the DLC settings, is copied into a new
        // configuration.
        if (instrSettings != null) {
            CalibrateMode calibrateMode = instrSettings.getCalibrateMode();
            ScopeMode scopeMode = instrSettings.getScopeMode();
            AcquireMode acquireMode = instrSettings.getAcquireMode();
            String sampleRateType = instrSettings.getSampleRateType();
            ChannelMathFunction channelMath = instrSettings.getChannelMath();
            double hwRange = instrSettings.getHardwareRange();
            long samplePeriod = instrSettings.getSamplePeriod();
            ChannelCoupling coupling = instrSettings.getCoupling();
            Filter filter = instrSettings.getFilter();
            Invert invert = instrSettings.getInvert();
            int offset = instrSettings.getOffset();
            instrumentationConfiguration =
                    new InstrumentationSettingsConfiguration(calibrateMode, scopeMode, hwRange,
                            samplePeriod, channelMath, coupling, acquireMode, filter, invert, offset);
            instrumentationConfiguration.setSampleRateType(sampleRateType);
            instrumentationConfiguration
                    .setLiveSamplePeriod(instrSettings.getLiveSamplePeriodPS());
            instrumentationConfiguration.setVcmmBlockSize(instrSettings.getVcmmBlockSize());
            instrumentationConfiguration.setMinMaxType(instrSettings.getMinMaxType());
            instrumentationConfiguration
                    .setMeasurementSignalUserDescription(vmmSignal.getMeasurementSignalUserDescription());
            instrumentationConfiguration.setDlcSettingsConfig(instrSettings.getDlcSettingsConfig());
            updateConfigFromModuleSelect(vmmSignal, instrumentationConfiguration);
        }

        // Combines the choices above. When the global configuration has no entry for this signal,
        // updateExistingLiveDisplayConfiguration later replaces this object's instrumentation and
        // stores the object itself.
        SignalLiveDisplayConfiguration config = new SignalLiveDisplayConfiguration(wt, ordering,
                areaHeight, minRange, maxRange, plotType == XyPlotSeries.PlotType.FILL, triggerType,
                triggerLowerLimit, triggerUpperLimit, isTransition, selectedState, stateNotEqualTo,
                instrumentationConfiguration, units, vmmSignal.getConveter());
        config.setTriggerId(triggerId);

        Module module = diagSignal.getModule();
        Module newModule = new Module(module.getMoidref(), module.getTitle(), module.getTitleref(),
                module.getUid(), nodeAddress, module.getSpec(), module.isOnCdl());
        newModule.setAcronym(module.getAcronym());
        // The key combines the probe node address with the signal's name, id and bit range, so the
        // same signal on another channel gets a different key.
        SignalId signalId =
                new SignalId(nodeAddress, vmmSignal.getName(), vmmSignal.getSignalID(),
                        vmmSignal.getLsb(), vmmSignal.getMsb());
        // Also writes this signal into the current global live display configuration before the
        // local map is returned.
        updateExistingLiveDisplayConfiguration(vmmSignal, signalId, config);
        signalConfigMap.put(signalId, config);
        return signalConfigMap;

    }

    /**
     * Method to create or update existing live display configuration
     * 
     * @param vmmSignal
     * @param signalId
     * @param config
     */
    public static void updateExistingLiveDisplayConfiguration(final HmiSignal vmmSignal, final SignalId signalId,
            final SignalLiveDisplayConfiguration config) {
        // Does nothing when there is no current configuration.
        LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        if (currentLDConfig != null) {
            Map<Signal, SignalLiveDisplayConfiguration> currentsignalConfiguration =
                    currentLDConfig.getSignalLiveDisplayConfigurations();
            // The lookup key is a new Signal built from the diagnostic signal, its module and its
            // parameters, so the diagnostic signal must be non-null here.
            Signal diagSignal = new Signal(vmmSignal.getDiagnosticSignal(),
                    vmmSignal.getDiagnosticSignal().getModule(),
                    vmmSignal.getDiagnosticSignal().getParameters());
            // An existing entry keeps only its widget type, height and order. Ranges, triggers,
            // units, instrumentation and plot style are rebuilt from vmmSignal. A key mapped to
            // null is left unchanged.
            if (currentsignalConfiguration.containsKey(diagSignal)) {
                SignalLiveDisplayConfiguration signalConfig = currentsignalConfiguration.get(diagSignal);
                if (signalConfig != null) {
                    WidgetType wt = signalConfig.getWidgetType();
                    int areaHeight = signalConfig.getAreaHeight();
                    int ordering = signalConfig.getOrder();
                    // irrelevant for current release. Hence initialized it with default values.
                    double minRange = 0.000000000;
                    double maxRange = 500.000000000;
                    RangeLimitsType triggerType = RangeLimitsType.NONE;
                    double triggerLowerLimit = 0.0;
                    double triggerUpperLimit = 100.0;
                    boolean isTransition = false;
                    int selectedState = -1;
                    boolean stateNotEqualTo = false;

                    InstrumentationSettingsConfiguration instrumentationConfiguration = null;
                    // Only measurement signals supply their own display range and instrumentation.
                    // Other signals get 0 to 500 and no instrumentation.
                    if (vmmSignal instanceof VMMSignal) {
                        VMMSignal msrmntsignal = (VMMSignal) vmmSignal;
                        minRange = msrmntsignal.getDisplayRangeLow();
                        maxRange = msrmntsignal.getDisplayRangeHigh();
                        instrumentationConfiguration = createInstrumentationConfiguration(vmmSignal);
                    }

                    Signal diagSignal2 = vmmSignal.getDiagnosticSignal();

                    Unit cachedUnit = null;
                    if (diagSignal2 == null) {
                        // Without a diagnostic signal, the MDL item is taken as the Command for
                        // the unit lookup.
                        Command command = (Command) vmmSignal.getMDLItem();
                        cachedUnit = Common.getUserUnit(command, vmmSignal.getApplication());
                    } else {
                        cachedUnit = Common.getUserUnit(diagSignal2, vmmSignal.getApplication());
                    }
                    Units units = null;
                    try {
                        if (cachedUnit != null) {
                            units = cachedUnit.getMdxUnit();
                        }
                    } catch (NoSuchUnitSpecElementException e) {
                        LOG.error("NoSuchUnitSpecElementException", e);
                    }
                    // Trigger Settings
                    TriggerSettings trigSettings = vmmSignal.getTriggerSettings();
                    // Trigger values keep the defaults above when there are no trigger settings.
                    if (trigSettings != null) {
                        triggerType = trigSettings.getTriggerType();
                        triggerLowerLimit = trigSettings.getLowerLimit();
                        triggerUpperLimit = trigSettings.getUpperLimit();
                        isTransition = trigSettings.getTransitionFlag();
                        selectedState = trigSettings.getSelectedState();
                        stateNotEqualTo = trigSettings.isStateNotEqualTo();
                    }
                    XyPlotSeries.PlotType plotType = vmmSignal.getPlotType();

                    SignalLiveDisplayConfiguration updatedconfig =
                            new SignalLiveDisplayConfiguration(wt, ordering, areaHeight, minRange,
                                    maxRange, plotType == XyPlotSeries.PlotType.FILL, triggerType,
                                    triggerLowerLimit, triggerUpperLimit, isTransition,
                                    selectedState, stateNotEqualTo, instrumentationConfiguration,
                                    units, vmmSignal.getConveter());

                    // Replaces the stored entry with the rebuilt one.
                    currentsignalConfiguration.put(diagSignal, updatedconfig);
                }
            } else {
                // For a new entry, the caller's config object itself is stored after its
                // instrumentation is replaced. createSignalConfigMap returns that same object.
                InstrumentationSettingsConfiguration instrumentationConfiguration =
                        createInstrumentationConfiguration(vmmSignal);
                config.setInstrumentationConfiguration(instrumentationConfiguration);
                currentsignalConfiguration.put(diagSignal, config);
            }
            // The map from the getter was changed in place, and it is then set back on the
            // configuration.
            currentLDConfig.setSignalLiveDisplayConfigurations(currentsignalConfiguration);
        }
    }

    /**
     * Method to create the new instrumentation configuration.
     * 
     * @param vmmSignal
     * @return
     */
    public static InstrumentationSettingsConfiguration createInstrumentationConfiguration(final HmiSignal vmmSignal) {
        // Null for a signal that is not a VMMSignal or has no instrumentation settings. Unlike the
        // copy in createSignalConfigMap, this one does not set the DLC settings.
        InstrumentationSettingsConfiguration instrumentationConfiguration = null;
        if (vmmSignal instanceof VMMSignal) {
            VMMSignal measurementsignal = (VMMSignal) vmmSignal;
            InstrumentationSettings instrSettings = measurementsignal.getInstrumentationSettings();
            if (instrSettings != null) {
                CalibrateMode calibrateMode = instrSettings.getCalibrateMode();
                ScopeMode scopeMode = instrSettings.getScopeMode();
                AcquireMode acquireMode = instrSettings.getAcquireMode();
                String sampleRateType = instrSettings.getSampleRateType();
                ChannelMathFunction channelMath = instrSettings.getChannelMath();
                double hwRange = instrSettings.getHardwareRange();
                long samplePeriod = instrSettings.getSamplePeriod();
                ChannelCoupling coupling = instrSettings.getCoupling();
                Filter filter = instrSettings.getFilter();
                Invert invert = instrSettings.getInvert();
                int offset = instrSettings.getOffset();
                instrumentationConfiguration = new InstrumentationSettingsConfiguration(calibrateMode, scopeMode,
                        hwRange, samplePeriod, channelMath, coupling, acquireMode, filter, invert, offset);
                instrumentationConfiguration.setSampleRateType(sampleRateType);
                instrumentationConfiguration.setLiveSamplePeriod(instrSettings.getLiveSamplePeriodPS());
                instrumentationConfiguration.setVcmmBlockSize(instrSettings.getVcmmBlockSize());
                instrumentationConfiguration.setMinMaxType(instrSettings.getMinMaxType());
                instrumentationConfiguration
                        .setMeasurementSignalUserDescription(vmmSignal.getMeasurementSignalUserDescription());
            }
        }
        return instrumentationConfiguration;
    }

    /**
     * @param pvtError
     */
    public void setPVTError(boolean pvtError) {
        // Within this class it is called only with true, from the probe-disconnect listener.
        this.pvtError = pvtError;
    }

    /**
     * Creates default LDER.
     * 
     * @return the default live display configuration
     */
    public LiveDisplayConfiguration createNewLiveDisplayConfiguration() {
        // Signal configurations come from the responded signals plus the PVT signal.
        Map<Signal, SignalLiveDisplayConfiguration> signalConfig = getSignalLiveDisplayConfiguration();
        String name = "TransmissionClutchLeakTest Recording Default Config";
        String sysID = "systemId";
        String dataGrpId = "groupId";

        // Local defaults of 14 and 4 seconds. The log lines below show these values, and
        // captureSettings, when non-null, then supplies the values actually used.
        int playbackDurationSec = 14;
        int preTriggerDurationSec = 4;
        String logMsg = "";
        // Log the playbackDur and preTriggerDur values set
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

        LiveDisplayConfiguration liveDisplayConfiguration = new LiveDisplayConfiguration(
                name, sysID, dataGrpId, CaptureEngineModel.getEngineDetails(), "DL",
                playbackDurationSec, preTriggerDurationSec, signalConfig);

        // The same signal map and durations are also saved through LiveDisplaySignalConfig under
        // the fixed name above.
        LiveDisplaySignalConfig.saveConfigurations(name, signalConfig, playbackDurationSec, preTriggerDurationSec);

        return liveDisplayConfiguration;
    }

    /**
     * Convert List<Signal> To List<HmiSignal>
     * 
     * @param signalList
     * @return
     */
    private List<HmiSignal> getHmiSignalObject(List<Signal> signalList) {
        // Keeps input order. VCMM signals become VMMSignal, reusing the object when it is already
        // an MMSignal and wrapping it otherwise. All other signals become a plain HmiSignal.
        List<HmiSignal> hmiSignalList = new ArrayList<>();
        HmiSignal hmiSignal = null;
        for (Signal signal : signalList) {
            if (signal.isVcmm()) {
                MMSignal mmSignal =
                        signal instanceof MMSignal ? (MMSignal) signal : new MMSignal(signal);
                hmiSignal = new VMMSignal(mmSignal, impl.getApplication());
            } else {
                hmiSignal = new HmiSignal(signal, impl.getApplication());
            }
            hmiSignalList.add(hmiSignal);
        }
        return hmiSignalList;
    }

    /**
     * Creates & Returns the SignalLiveDisplayConfiguration Map.
     * 
     * @return configuration map, or null if there are no signals
     */
    public Map<Signal, SignalLiveDisplayConfiguration> getSignalLiveDisplayConfiguration() {
        Map<Signal, SignalLiveDisplayConfiguration> configMap = null;
        // Copies the responded signals and appends the PVT signal, so the list always has at least
        // one entry and a map is always built.
        List<Signal> respondedSignals = new ArrayList<>();
        respondedSignals.addAll(impl.getRespondedSignalList());
        respondedSignals.add(impl.getSignalProvider().getPvtSignal());
        List<HmiSignal> hmiSignals = getHmiSignalObject(respondedSignals);
        if (!hmiSignals.isEmpty()) {
            configMap = new HashMap<>();
            for (HmiSignal hmiSignal : hmiSignals) {
                // Every signal gets a digital widget, height 10 and order 0. Ranges come from the
                // signal's defaults, and triggers from its settings if it has any.
                WidgetType wt = WidgetType.DIGITAL;
                int areaHeight = 10;
                RangeLimitsType triggerType = RangeLimitsType.NONE;
                double triggerLowerLimit = 0.0;
                double triggerUpperLimit = 100.0;
                boolean isTransition = false;
                boolean beepFlag = false;
                boolean autocapture = false;
                int selectedState = -1;
                boolean stateNotEqualTo = false;
                Signal signal = hmiSignal.getDiagnosticSignal();
                Command command = hmiSignal.getDiagnosticCommand();
                Unit cachedUnit;
                if (signal == null) {
                    cachedUnit = Common.getUserUnit(command, hmiSignal.getApplication());
                } else {
                    cachedUnit = Common.getUserUnit(signal, hmiSignal.getApplication());
                }
                Units units = null;
                try {
                    if (cachedUnit != null) {
                        units = cachedUnit.getMdxUnit();
                    }
                } catch (NoSuchUnitSpecElementException e) {
                    LOG.error("createSignalConfigurationMap ", e);
                    AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(),
                            "createSignalConfigurationMap", e);
                }
                int ordering = 0;

                double minRange = hmiSignal.getDefaultDisplayRangeLow();
                double maxRange = hmiSignal.getDefaultDisplayRangeHigh();

                TriggerSettings trigSettings = hmiSignal.getTriggerSettings();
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

                XyPlotSeries.PlotType plotType = hmiSignal.getPlotType();

                // A missing diagnostic signal is built from the command on the command's own
                // module, with no change of node address, unlike createSignalConfigMap.
                if (signal == null) {
                    // Create diagnostic signal on the fly and add to the signal config map.
                    signal =
                            new com.melbevan.otx.services.vehicle.model.Signal(command.getMdlId(),
                                    command.getName(), command.getSignalId(), command.getLsb(),
                                    command.getMsb(), command.getSpec(), command.getModule(),
                                    command.getParameters(), command.getTitle(),
                                    command.getHelpTextId());

                }

                InstrumentationSettingsConfiguration instrumentationConfiguration = null;
                // Measurement signals also get an instrumentation configuration, copied without
                // DLC settings, and a fresh Signal key built from the signal, its module and its
                // parameters.
                if (hmiSignal instanceof VMMSignal) {
                    VMMSignal vmmSignal = (VMMSignal) hmiSignal;
                    InstrumentationSettings instrSettings =
                            vmmSignal.getInstrumentationSettings();
                    if (instrSettings != null) {
                        CalibrateMode calibrateMode = instrSettings.getCalibrateMode();
                        ScopeMode scopeMode = instrSettings.getScopeMode();
                        AcquireMode acquireMode = instrSettings.getAcquireMode();
                        String sampleRateType = instrSettings.getSampleRateType();
                        ChannelMathFunction channelMath = instrSettings.getChannelMath();
                        double hardwareRange = instrSettings.getHardwareRange();
                        long samplePeriod = instrSettings.getSamplePeriod();
                        ChannelCoupling coupling = instrSettings.getCoupling();
                        Filter filter = instrSettings.getFilter();
                        Invert invert = instrSettings.getInvert();
                        int offset = instrSettings.getOffset();
                        instrumentationConfiguration = new InstrumentationSettingsConfiguration(
                                calibrateMode, scopeMode, hardwareRange, samplePeriod, channelMath,
                                coupling, acquireMode, filter, invert, offset);
                        instrumentationConfiguration.setSampleRateType(sampleRateType);
                        instrumentationConfiguration
                                .setLiveSamplePeriod(instrSettings.getLiveSamplePeriodPS());
                        instrumentationConfiguration
                                .setVcmmBlockSize(instrSettings.getVcmmBlockSize());
                        instrumentationConfiguration.setMinMaxType(instrSettings.getMinMaxType());
                        instrumentationConfiguration
                                .setMeasurementSignalUserDescription(vmmSignal.getMeasurementSignalUserDescription());
                    }
                    signal =
                            new com.melbevan.otx.services.vehicle.model.Signal(signal,
                                    signal.getModule(), signal.getParameters());
                }
                // Trigger values go to the trace log. The beep and auto-capture flags are only
                // logged and are not passed into the configuration.
                LOG.trace(
                        "TransmissionClutchLeakTest : creating Signal LiveDisplay Configuration...");
                LOG.trace("triggerType  :{}", triggerType);
                LOG.trace("lowerLimit  :{}", triggerLowerLimit);
                LOG.trace("upperLimit  :{}", triggerUpperLimit);
                LOG.trace("isTransition  :{}", isTransition);
                LOG.trace("beepFlag  :{}", beepFlag);
                LOG.trace("autocapture  :{}", autocapture);
                LOG.trace("selectedState  :{}", selectedState);
                LOG.trace("stateNotEqualTo  :{}", stateNotEqualTo);

                String logMsg =
                        "TransmissionClutchLeakTest : creating Signal LiveDisplay Configuration...";
                AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                        "TransmissionClutchLeakTest : creating Signal LiveDisplay Configuration...");

                // The converter is looked up by the signal id of the final key signal.
                SignalLiveDisplayConfiguration config = new SignalLiveDisplayConfiguration(wt,
                        ordering, areaHeight, minRange, maxRange, plotType == XyPlotSeries.PlotType.FILL,
                        triggerType, triggerLowerLimit, triggerUpperLimit, isTransition,
                        selectedState, stateNotEqualTo, instrumentationConfiguration, units,
                        impl.getConverter(signal.getSignalId()));

                // Signals equal as HashMap keys share one entry, and the later signal's
                // configuration is kept.
                configMap.put(signal, config);
            }
        }
        return configMap;
    }

    /**
     * Create Required Objects.
     */
    public void createRequiredObjects() {
        // Must run before any recording. In order, it builds the orchestrator against the
        // application view singleton, resets the capture settings, reads the PVT channel for the
        // probe popup, starts the orchestrator and clears impl's list of recording files.
        recordingOrchestrator = new RecordingOrchestrator(this,
                TransmissionClutch10r60ApplicationView.getSingleton().getHmiApplication());
        //StartUp settings
        captureSettings = new CaptureSettings(14, 4);
        channelHandler = impl.getSignalProvider().getPvtSignal().getChannelNumber();
        recordingOrchestrator.startRecordingOrchestrator();
        impl.getRecordingFilesList().clear();
    }

    /**
     * This method deletes the REC file which would have been recorded without valid data.
     * 
     * @param fileName fileName.
     * @param file recFile.
     */
    public void deleteRecFile(final String fileName, final File file) {
        // Deletes only when the file name starts with the given prefix. A file that is already
        // gone is not an error, and a failed delete is logged, not thrown.
        if (file.getName().startsWith(fileName) && null != file.getAbsolutePath()) {
            try {
                Files.deleteIfExists(Paths.get(file.getAbsolutePath()));
            } catch (IOException e) {
                LOG.error("REC files not deleted : ", e);
            }
        }
    }

    /**
     * Checks the probe connectivity.
     * 
     * @param pvtOperations PVT operations used to verify the connection
     * @return true if the probe is connected, false if the user cancelled
     */
    public boolean checkProbeConnection(final PvtOperations pvtOperations) {
        // Asks the PVT operations to verify the link. When that fails, shows a popup naming
        // channelHandler, and a true result checks again.
        boolean pvtConnected = pvtOperations.verifyConnectionToPVT();
        if (!pvtConnected) {
            final String[] messages = new String[2];
            // For channel 2 the first line ends with " 2.". Before createRequiredObjects has run,
            // the channel shows as 0.
            messages[0] = Translator.getMessage("vcmm.probe.disconnected.message1")
                    + " " + channelHandler + ".";
            messages[1] =
                    Translator.getMessage("vcmm.probe.disconnected.message2");
            boolean okPressed = SimplePopupRunnable.showPopup(
                    "vcmm.probe.disconnected.title", messages, "fdt.cancel",
                    "fdt.retry", true);
            if (okPressed) {
                // Retries by recursion, adding one stack frame per retry, until the probe connects
                // or the user cancels, which returns false.
                return checkProbeConnection(pvtOperations);
            } else {
                return false;
            }

        }
        return true;
    }

    /**
     * Update the config from module select.
     * 
     * @param vmmSignal
     * @param newInstrumentationConfiguration
     */
    public static void updateConfigFromModuleSelect(final VMMSignal vmmSignal,
            final InstrumentationSettingsConfiguration newInstrumentationConfiguration) {

        Map<SignalId, SignalLiveDisplayConfiguration> configFromModuleSelect = new HashMap<>();
        if (configFromModuleSelect.containsKey(vmmSignal.getSignalId())) {
            SignalLiveDisplayConfiguration config = configFromModuleSelect.get(vmmSignal.getSignalId());
            InstrumentationSettingsConfiguration newInstrConfig = new InstrumentationSettingsConfiguration(
                    newInstrumentationConfiguration.getCalibrateMode(),
                    newInstrumentationConfiguration.getScopeMode(),
                    newInstrumentationConfiguration.getHardwareRange(),
                    newInstrumentationConfiguration.getSamplePeriod(),
                    newInstrumentationConfiguration.getChannelMath(),
                    newInstrumentationConfiguration.getCoupling(),
                    newInstrumentationConfiguration.getAcquireMode(),
                    newInstrumentationConfiguration.getFilter(),
                    newInstrumentationConfiguration.getInvert(),
                    newInstrumentationConfiguration.getOffset());

            newInstrConfig
                    .setSampleRateType(newInstrumentationConfiguration.getSampleRateType());
            newInstrConfig.setLiveSamplePeriod(newInstrumentationConfiguration.getLiveSamplePeriod());
            newInstrConfig.setVcmmBlockSize(newInstrumentationConfiguration.getVcmmBlockSize());
            newInstrConfig.setMinMaxType(newInstrumentationConfiguration.getMinMaxType());
            newInstrConfig.setMeasurementSignalUserDescription(
                    newInstrumentationConfiguration.getMeasurementSignalUserDescription());

            config.setInstrumentationConfiguration(newInstrConfig);
        }
    }

    /**
     * Clear all the objects.
     * 
     */
    public void clearObjects() {
        // Drops the references to impl, the orchestrator and the capture settings. Methods that
        // use impl, such as clearPrevData and createNewLiveDisplayConfiguration, cannot run
        // afterwards.
        impl = null;
        recordingOrchestrator = null;
        captureSettings = null;
    }
    
    /**
     * deregister from probe change notification
     * 
     */
    public void deregisterForProbeChangeNotification() {
        // Does nothing when nothing was registered. prbListener keeps its value after removal.
        if (prbListener != null) {
            VcmmManager.getInstance().removeProbeChangeListener(prbListener);
        }
    }
    
    /**
     * clear/reset the data.
     * 
     */
    public void clearPrevData() {
        try {
            // Tears down in order: aborts any running recording, closes impl's threads, stops the
            // orchestrator and stops the recording loader worker if there is one. The first
            // exception is logged and the remaining steps are skipped.
            stopInProgressRecording();
            impl.closeThreads();
            // Stop engine
            if (recordingOrchestrator != null) {
                recordingOrchestrator.stopRecordingOrchestrator();
            }
            if (impl.getRecordingLoader().getRecordingLoaderWorker() != null) {
                 impl.getRecordingLoader().getRecordingLoaderWorker().stop();
            }
        } catch (Exception e) {
        	LOG.error("Exception is ", e);
        }
    }
}
