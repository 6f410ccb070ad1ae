/*
 * Opens recorded power balance data for playback, lists the stored recordings that belong to the
 * current vehicle, and cancels a live recording. openRecording uses the FAKE_CONNECTION system
 * property to choose a simulated path or a real path. The real path resolves the recording
 * directory, loads the comms configuration and recording files into a stream, and feeds each comms
 * sample through the signal processor into a cylinder data buffer. It then derives a trigger
 * timestamp from the first and last samples. createStreamFromRecording stores the loaded comms
 * Recording in a field, and openRecording attaches that field to the recording it returns.
 */
package com.melbevan.fdt.application.powerbalance.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.application.powerbalance.select.ProcessPowerBalanceSignals;
import com.melbevan.fdt.application.powerbalance.select.SystemSelect;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.PBScreenConfiguration;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceRecordingMangementCommandReceiver;
import com.melbevan.fdt.hmi.powerbalance.recording.PowerBalanceRecording;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.BufferOverflowException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.NoSuchRecordingException;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recording management command receiver implementation is responsible to perform recording related command for Power Balance tool.
 */
public class PBRecordingMangementCommandReceiverImpl implements PowerBalanceRecordingMangementCommandReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(PBRecordingMangementCommandReceiverImpl.class);

    /**
     * Shared tool object that supplies configuration, system selection, the comms service and the
     * live recording; openRealRecording also writes the firing order, add idx and deactivation
     * support onto it.
     */
    private final PowerBalanceImpl powerBalance;
    /**
     * Refilled on every real open: it is first reset to an empty buffer, so a load that fails
     * early returns an empty buffer rather than the previous recording's data.
     */
    private PBDataBuffer pbDataBufferRec;
    /**
     * Starts empty and is overwritten on each successful directory lookup; a failed lookup leaves
     * the previous value in place.
     */
    private String recordingDir = "";
    /**
     * Recording last loaded from disk; it is assigned only after a load succeeds.
     */
    private Recording commsRecording;
    /**
     * Appended to the directory string itself, so File(parent, child) treats it as part of the
     * parent path.
     */
    private static final String ARCHIVE_PATH = "\\archive";


    /**
     * Constructor
     *
     * @param powerBalance to PowerBalance object
     */
    public PBRecordingMangementCommandReceiverImpl(PowerBalanceImpl powerBalance) {
        this.powerBalance = powerBalance;
        // Resolves the directory up front so recordingDir has a value before any recording is
        // opened.
        getRecordingDirectory();
    }


    /**
     * Open recording data
     *
     * @param recordingMetadata recording metadata
     */
    @Override
    public PowerBalanceRecording openRecording(RecordingMetadata recordingMetadata) {
        PowerBalanceRecording recording;
        // Boolean.parseBoolean gives true only for "true" in any case; an absent property (null)
        // or any other text selects the real path.
        if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
            recording = openSimulatedRecording(recordingMetadata);
        } else {
            recording = openRealRecording(recordingMetadata);
        }
        // In the simulated path nothing assigns commsRecording, so the field keeps whatever an
        // earlier real open stored, or null.
        recording.setCommsRecording(commsRecording);
        return recording;
    }

    private PowerBalanceRecording openSimulatedRecording(RecordingMetadata recordingMetadata) {
        PBDataBuffer pbDataBuffer = PBManualRecordingWorker.getSimulatedRecordingDataBuffer(recordingMetadata);
        PBScreenConfiguration pbScreenConfiguration = powerBalance.createSimulatedScreenConfiguration();

        // Both stay 0 when the buffer is empty or a sample has no cylinder entries, which makes
        // the range and the trigger collapse to 0.
        int recordingFirstSampleTimestampMs = 0;
        int recordingLastSampleTimestampMs = 0;
        try {
            PBCylinderData firstPbCylinderData = pbDataBuffer.getFirst();
            // Takes the timestamp of the first cylinder entry of the sample and narrows it to int.
            recordingFirstSampleTimestampMs = (int) firstPbCylinderData.getCylinderData().get(0).getTimestamp();
            PBCylinderData lastPbCylinderData = pbDataBuffer.getLast();
            recordingLastSampleTimestampMs = (int) lastPbCylinderData.getCylinderData().get(0).getTimestamp();
        } catch (NoSuchElementException e) {
            LOG.error("No samples found in data buffer!", e);
        } catch (IndexOutOfBoundsException e) {
            LOG.error("No cylinder data found in sample!", e);
        }

        int range = recordingLastSampleTimestampMs - recordingFirstSampleTimestampMs;
        // Places the trigger two thirds of the way into the recording, using integer division; for
        // example, a first sample at 1000 and a last at 4000 give a range of 3000, then 2000, so
        // the trigger is 3000.
        int simulatedTriggerTimestamp = ((range * 2) / 3) + recordingFirstSampleTimestampMs;

        return new PowerBalanceRecording(pbScreenConfiguration, pbDataBuffer, simulatedTriggerTimestamp);
    }


    /**
     * Opens the recording and processes its samples into a power balance data buffer
     *
     * @param recordingMetadata recording metadata
     * @return PowerBalanceRecording
     */
    private PowerBalanceRecording openRealRecording(RecordingMetadata recordingMetadata) {
        // The busy screen stays up while the files are read and the samples are processed.
        BusyScreen busyScreen = new BusyScreen(powerBalance.getComplexToolApplication());
        busyScreen.showBusyScreen(Translator.getMessage("powerbalance.title"),
            Translator.getMessage("datalogger.busy.loadrecord"));

        // The system id and group id of the live display configuration become the firing order and
        // add idx on the shared tool, ahead of the cylinder count and signal processing below.
        powerBalance.setFiringOrder(recordingMetadata.getLiveDisplayConfiguration().getSystemId());
        powerBalance.setAddIdxVal(recordingMetadata.getLiveDisplayConfiguration().getGroupId());
        powerBalance.setCylDeActSupport((recordingMetadata.getVin().getDescription() != null));
        // Cylinder count is the number of comma-separated firing order entries; for example,
        // "1,3,4,2" gives 4.
        final int numOfCylndr = (powerBalance.getFiringOrder().split(",").length);
        PBScreenConfiguration pbConfig = powerBalance.createScreenConfiguration(numOfCylndr);
        pbConfig.setCylinderDeactivationWidget(recordingMetadata.getVin().getDescription() != null);

        // Stays 0 when loading fails, so the returned recording then triggers at time 0.
        int triggerTimestamp = 0;
        pbDataBufferRec = new PBDataBuffer();
        try {
            Stream stream = createStreamFromRecording(recordingMetadata);
            // A null stream is turned into an IOException so that it reaches the same catch as a
            // failed file load.
            if (stream == null) {
                throw new IOException("Recording stream could not be created");
            }
            StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));
            SystemSelect systemSelect = powerBalance.getSystemSelect();
            List<Signal> signalsListWrapper = null;
            // A NullPointerException from the system selection leads to rerunning the power
            // balance setup in test mode, then fetching the signals again from the refreshed
            // selection.
            try {
                signalsListWrapper = systemSelect.getFinalSignals();
            } catch (NullPointerException e) {
                try {
                    powerBalance.setupAddIdxFire(true);
                    powerBalance.setTest(true);
                    powerBalance.processPowerBalance();
                    systemSelect = powerBalance.getSystemSelect();
                    signalsListWrapper = systemSelect.getFinalSignals();
                } catch (VehicleServiceException | ComplexToolException | FdtCommsException e1) {
                    LOG.info("failed");
                }
            }
            // A non-numeric add idx throws NumberFormatException, which this method does not
            // catch.
            int addIdx = Integer.parseInt(powerBalance.getAddIdxVal());
            ProcessPowerBalanceSignals processSignals = new ProcessPowerBalanceSignals(powerBalance, signalsListWrapper, streamVariable, addIdx, numOfCylndr);
            // Replaces the empty buffer with the signal processor's buffer.
            pbDataBufferRec = processSignals.getPBDataBuffer();

            // Queries the available count again after every read and stops once it reaches zero.
            for (int availableSamples = stream.getAvailable(); availableSamples > 0; availableSamples = stream.getAvailable()) {
                try {
                    DaqEvent daqEvent = stream.read();
                    // Only comms samples go through the signal processor; any other event type is
                    // logged and skipped.
                    if (daqEvent.getType() == EventType.COMMS_SAMPLE) {
                        VehicleCommsSample vehicleCommsSample = (VehicleCommsSample) daqEvent;
                        processSignals.processCommsSample(vehicleCommsSample);
                    } else {
                        LOG.error("Playback - UNKNOWN streamAvailable = " + availableSamples);
                    }
                } catch (BufferOverflowException e) {
                    LOG.error("Failed to proecess a DaqEvent", e);
                }
            }

            int recordingFirstSampleTimestampMs = 0;
            int recordingLastSampleTimestampMs = 0;
            try {
                PBCylinderData firstPbCylinderData = pbDataBufferRec.getFirst();
                recordingFirstSampleTimestampMs = (int) firstPbCylinderData.getCylinderData().get(0).getTimestamp();
                LOG.info("recordingFirstSampleTimestampMs: " + recordingFirstSampleTimestampMs);
                PBCylinderData lastPbCylinderData = pbDataBufferRec.getLast();
                recordingLastSampleTimestampMs = (int) lastPbCylinderData.getCylinderData().get(0).getTimestamp();
                LOG.info("recordingLastSampleTimestampMs: " + recordingLastSampleTimestampMs);
            } catch (NoSuchElementException e) {
                LOG.error("No samples found in data buffer!", e);
            } catch (IndexOutOfBoundsException e) {
                LOG.error("No cylinder data found in sample!", e);
            }
            int range = recordingLastSampleTimestampMs - recordingFirstSampleTimestampMs;
            // Sets the trigger at 60% of the range; for example, first 1000 and last 4000 give
            // 3000 * 6 / 10 = 1800, so the trigger is 2800.
            triggerTimestamp = (((range * 6) / 10) + recordingFirstSampleTimestampMs);
        } catch (IOException e) {
            busyScreen.closeBusyScreen();
            LOG.error("Failed to process recordings", e);
        }
        // Runs on both the success path and the IOException path.
        busyScreen.closeBusyScreen();
        LOG.info("Initial PBCylinderData set....");
        // Returned even after a failure, with whatever buffer and trigger were reached.
        return new PowerBalanceRecording(pbConfig, pbDataBufferRec, triggerTimestamp);
    }

    /**
     * Gets the list of the previous recordings
     *
     * @return configuration Set
     */
    public Set<RecordingMetadata> getAvailableRecordings() {
        Set<RecordingMetadata> pbRecordingMetadataSet = new HashSet<>();
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        // The VIN is read before the branch, so a current vehicle must exist even in fake mode.
        String vin = vehicleData.getVehicle().getVin().getVin();

        if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
            // Fake mode returns the simulated set without filtering it by VIN.
            pbRecordingMetadataSet = PBManualRecordingWorker.getSimulatedRecordingMetadataSet();
        } else {
            Set<RecordingMetadata> allRecordingMetadataSet = new HashSet<>();
            // Fills the set passed in with power balance recording metadata for the current
            // vehicle.
            RecordingMetadataHelper.loadMetadata(ToolType.PB, allRecordingMetadataSet, GetCurrentVehicle.getCurrentVehicle());
            if (!allRecordingMetadataSet.isEmpty()) {
                for (RecordingMetadata recordingMetadata : allRecordingMetadataSet) {
                    //Select recording file only if its corresponding comms config file exists and its also based on VIN
                    if ((recordingMetadata.getRecordingFileName().contains(vin + "_")) && (recordingMetadata.getCommsConfigurationFileName().endsWith(".psav"))) {
                        pbRecordingMetadataSet.add(recordingMetadata);
                    }
                }
            }
        }
        return pbRecordingMetadataSet;
    }


    /**
     * Create Stream From Recording
     *
     * @param recordingMetadata recording metadata
     * @return Stream
     */
    private Stream createStreamFromRecording(RecordingMetadata recordingMetadata) {
        String configurationFileName = recordingMetadata.getCommsConfigurationFileName();
        LOG.info("PowerBalance : Loading Converters From RecordedConfig : " + configurationFileName);
        AuthorLogUtil.createAuthorLogInfo(powerBalance.getApplication(), "PowerBalance : Loading Converters From RecordedConfig : " + configurationFileName);

        if (PlaybackFileManagerEvent.isArchiveRecording ()) {
            // Marks the comms service as loading an archive recording, refreshes the directory,
            // then appends the archive folder; refreshing first keeps the suffix from piling up
            // across archive opens.
            powerBalance.getCommsService().isArchiveRecordingLoaded(true);
            getRecordingDirectory();
            recordingDir = recordingDir + ARCHIVE_PATH;
        } else {
            if (powerBalance.isArhiveRecordingInfoEmpty()) {
                //Create and set the archiveRecordingInfo object
                String recName = recordingMetadata.getCommsConfigurationFileName();
                // Drops the last five characters, which is the length of ".psav"; for example,
                // "run1.psav" becomes "run1".
                recName = recName.substring(0, recName.length() - 5);
                ArchiveRecordingInfo archiveRecordingInfo = PBManualRecordingWorker.addRecordingInfo(recordingMetadata.getVin(), recName);
                powerBalance.setArchiveRecordingInfo(archiveRecordingInfo);
            }

            powerBalance.getCommsService().isArchiveRecordingLoaded(false);
            // Refreshing here replaces any archive suffix that an earlier archive open left on
            // recordingDir.
            getRecordingDirectory();
        }
        RecordedConfiguration recordedConfiguration = powerBalance.getCommsService().getRecordedConfiguration(configurationFileName);
        if (recordedConfiguration == null) {
            LOG.error("PowerBalance : Could not read RecordedConfiguration : RecordedConfiguration returned null ");
            return null;
        }

        // The extension check comes after the comms service has already been asked for this file's
        // configuration.
        if (!configurationFileName.endsWith(".psav")) {
            LOG.error("Config File not found");
            return null;
        }

        // Keeps the text before the first dot and adds ".prec"; for example, "abc_run.csv" becomes
        // "abc_run.prec", and any later dots are dropped with it.
        String recordingFile = (recordingMetadata.getRecordingFileName().split("\\.")[0]) + ".prec";
        File globalCaptureFile = new File(recordingDir, recordingFile);
        try {
            Recording restoredGlobalCaptureBuffer = recordedConfiguration.load(globalCaptureFile);
            // Stored only on a successful load, so openRecording can attach it to the returned
            // recording.
            commsRecording = restoredGlobalCaptureBuffer;
            return restoredGlobalCaptureBuffer.createStreamView();
        } catch (IOException e) {
            LOG.error("load record file exception: ", e);
            return null;
        }
    }


    /**
     * Provide location and name of the recording directory to be used to load data.
     * Location of stored recordings is determined by the user service and is kept internally
     * in 'recordingDir'
     */
    private void getRecordingDirectory() {
        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            // The user service reports the directory through the command invoker; a
            // UserServiceException or a null result leaves recordingDir unchanged and only logs
            // the error.
            File recDir = commandInvoker.invoke(new GetRecordingWorkingDirectory());
            recordingDir = recDir.getPath();
        } catch (UserServiceException | NullPointerException e) {
            LOG.info("Failed to get recording working directory!", e);
        }
    }

    /**
     * Delete existing Recording File
     */
    public void abortRecord() {
        // The delete flag is set in both modes, before the live recording is cancelled.
        powerBalance.setDeleteRecording(true);
        if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
            try {
                // Cancel failures are logged at info level and not passed on to the caller.
                powerBalance.getLiveRecord().cancel();
            } catch (RecordingStoppedException | NoSuchRecordingException | IOException e) {
                LOG.info("backup Recording failed to delete");
            }
        } else {
            LOG.info("This is fake mode");
        }
    }

}
