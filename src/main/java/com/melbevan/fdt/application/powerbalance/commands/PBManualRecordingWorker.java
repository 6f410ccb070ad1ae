/*
 * Runs one Power Balance capture on a background thread, taking either a simulated path or a live
 * path. start launches a named thread whose run checks for a fake connection. On the simulated
 * path it records a buffer from the simulation engine and caches it with its metadata in static
 * collections that every instance shares. On the live path it asks the session to record under a
 * VIN-based name carrying the next "_REC" number. saveRecordingMetadata and closeRecFile are not
 * called from run: the first writes the .psav copy and .pjson metadata and registers files for
 * archiving, the second closes the session's recordings.
 */
package com.melbevan.fdt.application.powerbalance.commands;

import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.application.powerbalance.simulation.PBSimulationEngine;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceRecordingStartedCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceRecordingStoppedCommand;
import com.melbevan.fdt.hmi.tools.common.CaptureEngineModel;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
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

/**
 * Performs Power Balance recordings, either simulated or on a live session.
 */
public class PBManualRecordingWorker implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(PBManualRecordingWorker.class);
    /**
     * Both recording paths request RECORDING_LENGTH_MSL - 9000 = 6000 ms of data, while the
     * metadata playback duration is derived as 15000 / 1000 = 15 seconds.
     */
    public static final Long RECORDING_LENGTH_MSL = 15000L;

    private static final String PB_MANUAL_RECORDING_THREAD_NAME = "PB-Manual-Recording-Worker";

    /**
     * Holds the current capture thread; it stays null until start runs and is cleared by stop, or
     * by start once the old thread has died.
     */
    private Thread thread = null;

    private final PowerBalanceImpl powerBalanceImpl;

    // Recordings performed during simulated mode
    private static Set<RecordingMetadata> simulatedRecordingMetadataSet = new HashSet<>();
    /**
     * The set is a plain HashSet, so each access to it locks on the set itself; the map is a
     * synchronizedMap. Both are static, so all worker instances share the same simulated cache.
     */
    private static Map<RecordingMetadata, PBDataBuffer> simulatedRecordingDataBuffers = Collections.synchronizedMap(new HashMap<>());
    private final PBRecordingMangementCommandReceiverImpl pbRecordingMangementCommandReceiverImpl;

    /**
     * @return a set of all recordings performed during simulated mode
     */
    public static Set<RecordingMetadata> getSimulatedRecordingMetadataSet() {
        // Copying while the lock is held lets callers iterate the result without locking and
        // without seeing later additions or removals.
        Set<RecordingMetadata> clonedEntries = new HashSet<>();
        synchronized (simulatedRecordingMetadataSet) {
            clonedEntries.addAll(simulatedRecordingMetadataSet);
        }
        return clonedEntries;
    }

    public static PBDataBuffer getSimulatedRecordingDataBuffer(RecordingMetadata recordingMetadata) {
        // A missing key yields a new empty buffer rather than null; that buffer is not stored, so
        // repeated lookups of an unknown recording each return a fresh instance.
        PBDataBuffer pbDataBuffer = simulatedRecordingDataBuffers.get(recordingMetadata);
        if (pbDataBuffer == null) {
            pbDataBuffer = new PBDataBuffer();
        }

        return pbDataBuffer;
    }

    /**
     * @param powerBalanceImpl the power balance implementation
     */
    public PBManualRecordingWorker(PowerBalanceImpl powerBalanceImpl) {
        this.powerBalanceImpl = powerBalanceImpl;
        // This receiver supplies the existing recordings that pbManualRecording scans to choose
        // the next "_REC" number.
        pbRecordingMangementCommandReceiverImpl = new PBRecordingMangementCommandReceiverImpl(powerBalanceImpl);
    }

    /**
     * Starts Capture thread.
     *
     */
    public void start() {

        // clean up after thread has been stopped.
        if ((thread != null) && (!thread.isAlive())) {
            // A Thread cannot be restarted once it has finished, so a dead one is dropped and
            // replaced; calling start while a thread is alive does nothing.
            thread = null;
        }

        // if the thread has not been started, kick it off
        if (thread == null) {
            thread = new Thread(this, PB_MANUAL_RECORDING_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * Stops thread.
     */
    public void stop() {
        // if the thread is started, kill it.
        if ((thread != null) && (thread.isAlive())) {
            // kill the thread
            thread.interrupt();
            // Interrupt is followed by join so that stop returns only after run has ended; an
            // InterruptedException from join is ignored, and the field is still cleared below.
            try {
                thread.join();
            } catch (InterruptedException ignore) {
            }
        }

        // cleanup
        thread = null;
    }

    /**
     * Check to see if manual mode is recording
     *
     * @return true if currently recording, false otherwise.
     */
    public boolean isRecording() {
        boolean isRecording = false;

        // Check to see if the manual capture thread is running
        if ((thread != null) && (thread.isAlive())) {
            // Recording is reported from thread liveness alone, so it turns false as soon as run
            // returns on either path.
            isRecording = true;
        }

        return isRecording;
    }

    /**
     * Start recording.
     */
    @Override
    public void run() {
        if (Common.checkFakeConnection()) {
            // The metadata returned by the simulated path is discarded here; callers that need it
            // must call pbSimulatedRecording directly.
            pbSimulatedRecording();
        } else {
            pbManualRecording();
        }
    }


    public RecordingMetadata pbSimulatedRecording() {
        // Listeners get the started command before the simulated capture and the stopped command,
        // carrying the metadata, after it; both are sent asynchronously.
        CommandUtil.invokeCommandAsync(new PowerBalanceRecordingStartedCommand());

        // create a recording with a 'fake' name, just needs to be unique
        String simulatedRecordingFileName = Common.generateRecordingFilename("pb-rec-fake-");

        PBSimulationEngine simulationEngine = powerBalanceImpl.getSimulationEngine();


        // Record Simulation Data
        PBDataBuffer recordingBuffer = simulationEngine.record(RECORDING_LENGTH_MSL - 9000);

        // MetaData to define the recording.
        RecordingMetadata recordingMetadata = saveSimulatedRecordingMetadata(simulatedRecordingFileName);

        // saveSimulatedRecordingMetadata has already added the metadata to the set. If the delete
        // flag was raised during capture, the entry is removed again and the buffer is dropped,
        // but the stopped command is still sent.
        if (!powerBalanceImpl.isDeleteRecording()) {
            // record in Simulated recording array.
            simulatedRecordingDataBuffers.put(recordingMetadata, recordingBuffer);
            RecordingUtils.addSimulatedRecordingMetadataGeneric(recordingMetadata, ToolType.PB);
        } else {
            synchronized (simulatedRecordingMetadataSet) {
                simulatedRecordingMetadataSet.remove(recordingMetadata);
            }
        }

        CommandUtil.invokeCommandAsync(new PowerBalanceRecordingStoppedCommand(recordingMetadata));
        // The delete flag is reset after every simulated capture so that it cannot affect the next
        // one.
        powerBalanceImpl.setDeleteRecording(false);
        return recordingMetadata;
    }
    /**
     * Simulated metadata has an empty comms configuration name and uses the generated file name as
     * its metadata file name, so the live-mode numbering scan, which needs a ".psav" suffix, never
     * counts these entries.
     */
    private RecordingMetadata saveSimulatedRecordingMetadata(String recordingFilename) {
        RecordingMetadata recordingMetadata = null;
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();
        String description ="Power Balance Recording";
        String systemId = "";
        String groupId = "";

        // 15000 ms / 1000 = 15 seconds, truncated to int.
        int playbackDurationSec = (int) (RECORDING_LENGTH_MSL / 1000L);
        int preTriggerDurationSec = 0;

        LiveDisplayConfiguration liveDisplayConfiguration =
                new LiveDisplayConfiguration("Power Balance Recording", "", "",
                        CaptureEngineModel.getEngineDetails(), "PB", playbackDurationSec,
                        0, null);
        final Date recordingDate = new Date();

        final List<com.melbevan.otx.services.vehicle.model.System> systemsList = Collections.emptyList();

        // simulated recording...
        recordingMetadata =
                new RecordingMetadata(recordingDate, liveDisplayConfiguration,
                        vin, "", systemsList,
                        recordingFilename);

        // save recording in simulated md cache
        synchronized (simulatedRecordingMetadataSet) {
            // The metadata is added under the set's lock because the set itself is not
            // synchronized.
            simulatedRecordingMetadataSet.add(recordingMetadata);
        }

        return recordingMetadata;
    }

    public void pbManualRecording() {
        try {
            VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
            String vin = vehicleData.getVehicle().getVin().getVin();

            Set<RecordingMetadata> latestRecordings = pbRecordingMangementCommandReceiverImpl.getAvailableRecordings();
            // Example: files "V_a_REC3.pjson" and "V_b_REC7.pjson" with .psav configs give numbers
            // [3, 7], so the max is 7 and the name ends "_REC8". With no recordings at all the
            // number stays 1; with recordings but no match, the increment still makes it 2.
            int maxRecordingNumber = 1;
            ArrayList<Integer> recordingNumbers = new ArrayList<>();
            if (!latestRecordings.isEmpty()) {
                // Find the highest "_REC<n>" suffix among this vehicle's PB recordings
                for (final RecordingMetadata recordingMetadata : latestRecordings) {
                    // Only the text before the first dot is matched, so extensions are ignored.
                    String recordingFile = recordingMetadata.getRecordingFileName().split("\\.")[0];
                    // The VIN is inserted into the regex unescaped. Because the leading ".*" is
                    // greedy, group 1 is whatever follows the last "_REC"; find is unanchored, so
                    // the VIN may match anywhere in the name.
                    String value = String.format("%s", vin + "_.*_REC(.*)");
                    Pattern pattern = Pattern.compile(value);
                    Matcher matcher = pattern.matcher(recordingFile);

                    // Only entries whose comms configuration ends in ".psav" are counted, which is
                    // the name form saveRecordingMetadata produces. A non-numeric group makes
                    // parseInt throw, and the general catch below then logs it and skips the
                    // recording.
                    if (matcher.find() && recordingMetadata.getCommsConfigurationFileName().endsWith(".psav")) {
                        recordingNumbers.add(Integer.parseInt(matcher.group(1)));
                        // The maximum is recomputed over all numbers collected so far after each
                        // match; only the last value matters.
                        maxRecordingNumber = Collections.max(recordingNumbers);
                    }
                }
                maxRecordingNumber++;
            }
            String recordingFilename = Common.generateRecordingFilename(vin+"_") + "_REC" + maxRecordingNumber;

            // The session records 6000 ms starting now, and the resulting LiveRecording is handed
            // to powerBalanceImpl. No started or stopped command is sent on this path.
            final LiveRecording liveRecording = powerBalanceImpl.getSession().record(recordingFilename, System.currentTimeMillis(),
                    new Time(RECORDING_LENGTH_MSL - 9000, TimeUnit.MILLISECONDS));
            powerBalanceImpl.setLiveRecording(liveRecording);
        } catch (IOException e) {
            LOG.error("pbManualRecording failed", e);
        }catch (Exception e){
            LOG.error("pbManualRecording failed",e);
        }
    }

    /**
     * Save Metadata info for recording
     *
     * @param recordingFilename
     * @param session
     *
     * @return
     */
    public RecordingMetadata saveRecordingMetadata(String recordingFilename, Session session) {
        RecordingMetadata recordingMetadata = null;
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();
        // When cylinder deactivation is supported, the metadata carries a new Vin built from the
        // same VIN string plus the extra "cylDeactive" argument.
        if (powerBalanceImpl.isCylDeActSupport()){
            vin = new Vin(vehicleData.getVehicle().getVin().getVin(), "cylDeactive");
        }
        String description ="Power Balance Recording";
        // The firing order and index value are stored in the display configuration's systemId and
        // groupId fields.
        String systemId = powerBalanceImpl.getFiringOrder();
        String groupId = powerBalanceImpl.getAddIdxVal();

        int playbackDurationSec = (int) (RECORDING_LENGTH_MSL / 1000L);
        // The pre-trigger duration is the session's buffer time in seconds, truncated to int.
        int preTriggerDurationSec = (int) session.getConfiguration()
                .getBufferTime().getAmountAs(TimeUnit.SECONDS);

        LiveDisplayConfiguration liveDisplayConfiguration =
                new LiveDisplayConfiguration("Power Balance Recording", systemId, groupId,
                        CaptureEngineModel.getEngineDetails(), "PB", playbackDurationSec,
                        preTriggerDurationSec, null);
        final Date recordingDate = new Date();
        // This ".psav" name is the suffix that pbManualRecording filters on when numbering later
        // recordings.
        String savedConfigPB = recordingFilename + ".psav";
        // A null current configuration becomes "", in which case the copy source is the working
        // directory path itself.
        String savedConfig = (powerBalanceImpl.getCommsService().retrieveCurrentConfiguration() != null)
                ? powerBalanceImpl.getCommsService().retrieveCurrentConfiguration() : "";

        // createPsavFile catches and logs its own stream errors, so metadata saving continues
        // below even if the copy fails.
        try {
             createPsavFile(recordingFilename,
                     (CommandUtil.invokeCommand(new GetRecordingWorkingDirectory()).getPath()), savedConfig);

        } catch (IOException e) {
            LOG.error("Error writing file {}", e.getMessage());
        }

        String metaDataFileName = recordingFilename + ".pjson";
        final List<com.melbevan.otx.services.vehicle.model.System> systemsList = Collections.emptyList();

        // recording is NOT simulated

        recordingMetadata =
                new RecordingMetadata(recordingDate,liveDisplayConfiguration,
                        vin, savedConfigPB, systemsList,metaDataFileName);
        // Saving Power Balance specific attributes
        Map<Class<?>, Class<?>> mixInsMap = new HashMap<Class<?>, Class<?>>();
        // An empty mix-ins map is passed, so no extra serialization mix-ins are applied.
        RecordingMetadataHelper.saveMetadata(metaDataFileName, recordingMetadata, mixInsMap);

        ArchiveRecordingInfo archiveRecordingInfo = null;
        // The archive list is built from the possibly modified Vin and stored on powerBalanceImpl.
        archiveRecordingInfo = addRecordingInfo(vin, recordingFilename);
        powerBalanceImpl.setArchiveRecordingInfo(archiveRecordingInfo);

        return recordingMetadata;

    }
    /**
     * Lists the .pjson, .prec and .psav files for one recording name in the working directory,
     * joining paths with "/"; the files are listed whether or not they exist.
     */
    public static ArchiveRecordingInfo addRecordingInfo(final Vin vin, final String recordingFileName){
        final File recordingFolder = CommandUtil.invokeCommand(
                new GetRecordingWorkingDirectory());

        // Add the metadata into the list of files that need to be archived
        List<File> recordingFilesArch = new ArrayList<File>();
        final File metaDataFile = new File(recordingFolder + "/" + recordingFileName + ".pjson");
        final File recFile = new File(recordingFolder + "/" + recordingFileName + ".prec");
        final File configFile = new File(recordingFolder + "/" + recordingFileName + ".psav");
        recordingFilesArch.add(metaDataFile);
        recordingFilesArch.add(recFile);
        recordingFilesArch.add(configFile);

        return new ArchiveRecordingInfo(vin.getVin(), "", recordingFilesArch);
    }


    /**
     * Copies the configuration file in the working directory to "<recordingFilename>.psav" in 1 KB
     * chunks. The loop stops when read returns -1 at end of stream, and try-with-resources closes
     * both streams.
     */
    private void createPsavFile(String recordingFilename, String recordingFolder, String configFileName)
            throws IOException {

        String inputConfigFile = recordingFolder + "/" + configFileName;
        String outConfigFile = recordingFolder + "/" + recordingFilename + ".psav";
        try (FileInputStream inputStream = new FileInputStream(new File(inputConfigFile));
             FileOutputStream outputStream = new FileOutputStream(new File(outConfigFile))) {
            byte[] buffer = new byte[1024];
            int length = 0;

            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        }
        catch (IOException e) {
            LOG.error("IOexception occurred "+ e.getMessage());
        }
    }
    public void closeRecFile(){
        try {
            // The first IOException ends the loop, so any later recordings in the session stay
            // open.
            for (final Recording rec : powerBalanceImpl.getSession().getRecordingsFromCurrentSession()) {
                rec.close();
            }
        } catch (IOException e) {
            LOG.error("Error closing recording"+e.getMessage());
        }
    }
}
