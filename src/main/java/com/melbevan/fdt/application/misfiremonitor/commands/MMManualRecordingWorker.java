/*
 * Runs one misfire-monitor recording at a time on a dedicated worker thread, started with start
 * and ended with stop. On a fake connection, run records a short buffer from the simulation
 * engine, registers its metadata in static maps shared by every worker instance, and notifies the
 * HMI before and after. Otherwise it picks the next recording number from existing recordings,
 * checks the recording limit, and starts a live recording on the monitor's session. After that,
 * saveRecordingMetadata writes the .msav and .mjson companion files and builds the archive info
 * that the monitor stores. closeRecFile closes the session's recordings.
 */
package com.melbevan.fdt.application.misfiremonitor.commands;

import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;
import com.melbevan.fdt.application.misfiremonitor.simulation.MMSimulationEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MisfireMonitorRecordingStartedCommand;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MisfireMonitorRecordingStoppedCommand;
import com.melbevan.fdt.hmi.tools.common.CaptureEngineModel;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MMManualRecordingWorker implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(MMManualRecordingWorker.class);

    /**
     * Total recording length in milliseconds. It is reported as a 15 s playback duration, but both
     * recording paths capture 15000 - 9000 = 6000 ms.
     */
    public static final Long RECORDING_LENGTH_MSL = 15000L;

    /**
     * Holds the worker thread. It is null when no recording has been started, and it is reset by
     * start or stop once the thread has finished.
     */
    private Thread thread = null;

    private final MisfireMonitorImpl misfireMonitorImpl;

    private final MMRecordingMangementCommandReceiverImpl mmRecordingMangementCommandReceiverImpl;

    /**
     * Static, so it is shared by all worker instances. Every access synchronizes on the set
     * itself, and readers get a copy through getSimulatedRecordingMetadataSet.
     */
    private static Set<RecordingMetadata> simulatedRecordingMetadataSet = new HashSet<>();

    /**
     * Maps simulated metadata to its captured data. An entry is added only when the monitor has
     * not flagged the recording for deletion.
     */
    private static Map<RecordingMetadata, MMDataBuffer> simulatedRecordingDataBuffers = Collections
            .synchronizedMap(new HashMap<>());

    private static final String MM_MANUAL_RECORDING_THREAD_NAME = "MM-Manual-Recording-Worker";

    /**
     * Copies the set while holding its lock, so callers can iterate the result without locking and
     * without seeing later additions.
     */
    public static Set<RecordingMetadata> getSimulatedRecordingMetadataSet() {
        Set<RecordingMetadata> clonedEntries = new HashSet<RecordingMetadata>();
        synchronized (simulatedRecordingMetadataSet) {
            clonedEntries.addAll(simulatedRecordingMetadataSet);
        }
        return clonedEntries;
    }

    /**
     * Never returns null. For unknown metadata it returns a new, empty buffer that is not stored
     * in the map.
     */
    public static MMDataBuffer getSimulatedRecordingDataBuffer(RecordingMetadata recordingMetadata) {
        MMDataBuffer mmDataBuffer = simulatedRecordingDataBuffers.get(recordingMetadata);
        if (mmDataBuffer == null) {
            mmDataBuffer = new MMDataBuffer();
        }
        return mmDataBuffer;
    }

    public MMManualRecordingWorker(MisfireMonitorImpl misfireMonitorImpl) {
        this.misfireMonitorImpl = misfireMonitorImpl;
        this.mmRecordingMangementCommandReceiverImpl = new MMRecordingMangementCommandReceiverImpl(misfireMonitorImpl);
    }

    /**
     * A finished thread is discarded first. If a live thread already exists, nothing happens, so a
     * second start during a recording does not begin another one.
     */
    public void start() {
        if ((this.thread != null) && !this.thread.isAlive()) {
            this.thread = null;
        }
        if (this.thread == null) {
            this.thread = new Thread(this, MM_MANUAL_RECORDING_THREAD_NAME);
            this.thread.start();
        }
    }

    /**
     * Blocks until the worker thread ends, unless the calling thread is interrupted while waiting.
     * Afterwards isRecording returns false.
     */
    public void stop() {
        if ((this.thread != null) && this.thread.isAlive()) {
            this.thread.interrupt();
            try {
                this.thread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag. The thread field is left set in this case,
                // so isRecording still reports a live worker.
                Thread.currentThread().interrupt();
                return;
            }
        }
        this.thread = null;
    }

    public boolean isRecording() {
        return (this.thread != null) && this.thread.isAlive();
    }

    @Override
    public void run() {
        // The connection type alone selects the path. The metadata that mmSimulatedRecording
        // returns is discarded here.
        if (Common.checkFakeConnection()) {
            mmSimulatedRecording();
        } else {
            mmManualRecording();
        }
    }

    public RecordingMetadata mmSimulatedRecording() {
        // notify hmi recording has started
        CommandUtil.invokeCommandAsync(new MisfireMonitorRecordingStartedCommand());

        String simulatedRecordingFileName = Common.generateRecordingFilename("mm-rec-fake-");
        MMSimulationEngine simulationEngine = misfireMonitorImpl.getSimulationEngine();
        // Captures 15000 - 9000 = 6000 ms of simulated data.
        MMDataBuffer recordingBuffer = simulationEngine.record(RECORDING_LENGTH_MSL - 9000L);
        // The metadata always enters the static set. Only the data buffer and the generic
        // simulated-recording registration below depend on the delete flag.
        RecordingMetadata recordingMetadata = saveSimulatedRecordingMetadata(simulatedRecordingFileName);
        if (!misfireMonitorImpl.isDeleteRecording()) {
            simulatedRecordingDataBuffers.put(recordingMetadata, recordingBuffer);
            RecordingUtils.addSimulatedRecordingMetadataGeneric(recordingMetadata, ToolType.MF);
        }
        // notify hmi recording has stopped
        CommandUtil.invokeCommandAsync(new MisfireMonitorRecordingStoppedCommand(recordingMetadata));

        // Clears the delete request so that it applies only to the recording that has just
        // finished.
        misfireMonitorImpl.setDeleteRecording(false);

        return recordingMetadata;

    }

    private RecordingMetadata saveSimulatedRecordingMetadata(String recordingFilename) {
        RecordingMetadata recordingMetadata = null;
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();
        String description = "Misfire Monitor Recording";
        String systemId = "";
        String groupId = "";
        // 15000 / 1000 gives a playback duration of 15 seconds. The pre-trigger duration is 0
        // because no session buffer is involved in simulation.
        int playbackDurationSec = (int) (RECORDING_LENGTH_MSL / 1000L);
        int preTriggerDurationSec = 0;
        LiveDisplayConfiguration liveDisplayConfiguration = new LiveDisplayConfiguration("Misfire Monitor Recording", "",
                "", CaptureEngineModel.getEngineDetails(), "MM", playbackDurationSec, preTriggerDurationSec, null);
        Date recordingDate = new Date();
        List<com.melbevan.otx.services.vehicle.model.System> systemsList = Collections.<com.melbevan.otx.services.vehicle.model.System> emptyList();
        recordingMetadata = new RecordingMetadata(recordingDate, liveDisplayConfiguration, vin, "", systemsList,
                recordingFilename);

        // Locks the same object as the getter, so the HashSet is never read and modified at the
        // same time.
        synchronized (simulatedRecordingMetadataSet) {
            simulatedRecordingMetadataSet.add(recordingMetadata);
        }

        return recordingMetadata;
    }

    public void mmManualRecording() {

        try {
            VehicleData vehicleData;
            vehicleData = GetCurrentVehicle.getCurrentVehicle();
            Vin vin;
            vin = vehicleData.getVehicle().getVin();
            String vinstr = vin.getVin();

            Set<RecordingMetadata> latestRecordings = this.mmRecordingMangementCommandReceiverImpl
                    .getAvailableRecordings();
            // The number starts at 1. If recordings exist, it becomes the largest matching suffix
            // plus one. For example, _REC3 and _REC7 give 8, while existing recordings with no
            // match give 2.
            int recordingNumber = 1;
            ArrayList<Integer> arrayList = new ArrayList<>();
            if (!latestRecordings.isEmpty()) {
                for (RecordingMetadata recordingMetadata : latestRecordings) {
                    // Drops everything from the first dot, which removes the extension before
                    // matching.
                    String recordingFile = recordingMetadata.getRecordingFileName().split("\\.")[0];
                    // Matches the VIN, then an underscore, then anything, then "_REC", and
                    // captures the rest of the name. A non-numeric capture makes parseInt throw,
                    // which the catch below logs, and then no recording is started.
                    String value = String.format("%s", vinstr + "_.*" + "_REC(.*)");
                    Pattern pattern = Pattern.compile(value);
                    Matcher matcher = pattern.matcher(recordingFile);

                    if (matcher.find()) {
                        // Counts only recordings whose configuration file name ends in .msav,
                        // which is the form that saveRecordingMetadata stores for real recordings.
                        // Simulated metadata has an empty configuration name.
                        if (recordingMetadata.getCommsConfigurationFileName().endsWith(".msav")) {
                            arrayList.add(Integer.parseInt(matcher.group(1)));
                            // Recomputing the maximum after each addition leaves recordingNumber
                            // holding the largest suffix seen so far.
                            recordingNumber = Collections.max(arrayList);
                        }
                    }
                }
                recordingNumber += 1;
            }

            // Compares the count of available MF recordings with the DL_RECORDING_LIMIT property.
            // At or above the limit, only a popup is shown and no recording starts.
            if (getRecordingCount() >= Integer.parseInt(SystemProperties.getProperty(SystemPropertyType.DL_RECORDING_LIMIT))) {
                NotifierDialogPopup.notifyMain(Translator.getMessage("datalogger.recording.limit.title"),
                        Translator.getMessage("recording.limit.reached.1"), 410, 150);
            } else {

                // Produces a name of the form <generated VIN-prefixed name>_REC<n>, which the
                // pattern above recognises on later runs.
                String recordingFileName = Common.generateRecordingFilename(vinstr + "_") + "_REC" + recordingNumber;

                // Starts the session recording now for 6000 ms. The resulting LiveRecording is
                // handed to the monitor for later use.
                LiveRecording liveRecording = misfireMonitorImpl.getSession().record(recordingFileName,
                        System.currentTimeMillis(), new Time(RECORDING_LENGTH_MSL - 9000L, TimeUnit.MILLISECONDS));

                misfireMonitorImpl.setLiveRecording(liveRecording);
            }
        } catch (IOException e1) {
            LOG.error("mmManualRecording failed", e1);
        } catch (Exception e2) {
            LOG.error("mmManualRecording failed", e2);
        }

    }

    /**
     * Writes the companions for a finished real recording. It copies the current comms
     * configuration into <name>.msav, saves metadata as <name>.mjson, and stores the archive info
     * for the three files on the monitor.
     */
    public RecordingMetadata saveRecordingMetadata(String recordingFilename, Session session) {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();
        String description = "Misfire Monitor Recording";
        // The firing order fills the systemId slot of the display configuration.
        String systemId = misfireMonitorImpl.getFiringOrder();
        String groupId = "";
        int playbackDurationSec = (int) (RECORDING_LENGTH_MSL / 1000L);

        // The pre-trigger length comes from the session's buffer time, expressed in seconds.
        int preTriggerDurationSec = (int) session.getConfiguration().getBufferTime().getAmountAs(TimeUnit.SECONDS);
        LiveDisplayConfiguration liveDisplayConfiguration = new LiveDisplayConfiguration("Misfire Monitor Recording",
                systemId, "", CaptureEngineModel.getEngineDetails(), "MM", playbackDurationSec, preTriggerDurationSec,
                null);
        Date recordingDate = new Date();

        String savedConfigMM = recordingFilename + ".msav";
        // A null current configuration is replaced by an empty string before it is used as a file
        // name.
        String savedConfig = misfireMonitorImpl.getCommsService().retrieveCurrentConfiguration() != null
                ? misfireMonitorImpl.getCommsService().retrieveCurrentConfiguration() : "";

        try {
            createMsavFile(recordingFilename,
                    CommandUtil.invokeCommand(new GetRecordingWorkingDirectory()).getPath(), savedConfig);
        } catch (IOException e) {
            LOG.error("Error writing file {}", e.getMessage());
        }
        String metaDataFileName = recordingFilename + ".mjson";
        List<com.melbevan.otx.services.vehicle.model.System> systemsList = Collections.<com.melbevan.otx.services.vehicle.model.System> emptyList();
        // The metadata refers to the .msav copy as its configuration and to the .mjson name as its
        // file name.
        RecordingMetadata recordingMetadata = new RecordingMetadata(recordingDate, liveDisplayConfiguration, vin,
                savedConfigMM, systemsList, metaDataFileName);
        // The mix-in map is passed empty, so no mix-ins are registered for serialization.
        Map<Class<?>, Class<?>> mixInsMap = new HashMap<>();

        RecordingMetadataHelper.saveMetadata(metaDataFileName, recordingMetadata, mixInsMap);
        ArchiveRecordingInfo archiveRecordingInfo = addRecordingInfo(vin, recordingFilename);
        misfireMonitorImpl.setArchiveRecordingInfo(archiveRecordingInfo);

        return recordingMetadata;
    }

    /**
     * This method is for adding recording files to be archived
     * 
     * @param vin
     *            VIN number
     * @param recordingFileName
     *            recording files name
     * @return archiveRecordingInfo Information about recording files to be archived
     */
    public static ArchiveRecordingInfo addRecordingInfo(Vin vin, String recordingFileName) {
        // Only File objects are built from the working directory and the three extensions. Nothing
        // here checks that the files exist.
        File recordingFolder = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
        List<File> recordingFilesArch = new ArrayList<>();
        File metaDataFile = new File(recordingFolder + "/" + recordingFileName + ".mjson");
        File recFile = new File(recordingFolder + "/" + recordingFileName + ".mrec");
        File configFile = new File(recordingFolder + "/" + recordingFileName + ".msav");

        recordingFilesArch.add(metaDataFile);
        recordingFilesArch.add(recFile);
        recordingFilesArch.add(configFile);

        return new ArchiveRecordingInfo(vin.getVin(), "", recordingFilesArch);

    }

    /**
     * Creates the Vehicle configuration (msav) file
     * 
     * @param recordingFilename
     * @param recordingFolder
     * @param configFileName
     * @throws IOException
     * 
     */
    private void createMsavFile(String recordingFilename, String recordingFolder, String configFileName)
            throws IOException {

        // Both paths are resolved in the same working directory. The source is the configuration
        // name, and the target is the recording name plus .msav.
        String inputConfigFile = recordingFolder + "/" + configFileName;
        String outConfigFile = recordingFolder + "/" + recordingFilename + ".msav";

        try (FileInputStream inputStream = new FileInputStream(new File(inputConfigFile));
                FileOutputStream outputStream = new FileOutputStream(new File(outConfigFile));) {

            // Copies in 1024-byte chunks until read returns -1 at end of file. Both streams are
            // closed by try-with-resources, and errors are logged rather than rethrown.
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            LOG.error("IOexception occurred " + e.getMessage());
        }
    }

    public void closeRecFile() {
        try {
            // The first IOException ends the loop, so any later recordings in the session are not
            // closed.
            for (Recording rec : misfireMonitorImpl.getSession().getRecordingsFromCurrentSession()) {
                rec.close();
            }

        } catch (IOException e) {
            LOG.error("Error closing recording" + e.getMessage());
        }

    }

    /**
     * Counts the MF recordings currently available, for the limit check in mmManualRecording.
     */
    private int getRecordingCount() {
        return ((RecordingUtils.getAvailableRecordingData(ToolType.MF, false)).size());
    }
}
