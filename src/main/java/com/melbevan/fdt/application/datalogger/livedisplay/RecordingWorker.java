package com.melbevan.fdt.application.datalogger.livedisplay;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreType;
import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.servicelet.odx.Odx;
import com.melbevan.etis.runtime.services.vehicle.comms.servicelet.odx.OdxService;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.application.datalogger.helpers.DataloggerUtil;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerRecordingStoppedCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.mdx.pojo.impl.AbstractMdxObject;
import com.melbevan.fdt.mdx.pojo.impl.AsciiParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.BcdParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.DataDefinitionImpl;
import com.melbevan.fdt.mdx.pojo.impl.DidImpl;
import com.melbevan.fdt.mdx.pojo.impl.EnumMemberImpl;
import com.melbevan.fdt.mdx.pojo.impl.EnumeratedParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.NumericParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.NumericRangesImpl;
import com.melbevan.fdt.mdx.pojo.impl.ResolutionImpl;
import com.melbevan.fdt.mdx.pojo.impl.SubFieldImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.NoSuchRecordingException;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.measure.Quantity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

/**
 * Performs datalogger recordings.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class RecordingWorker implements Runnable {

    private static final transient Logger LOG = LoggerFactory.getLogger(RecordingWorker.class);

    // Recording worker thread
    private Thread thread = null;

    // Owning datalogger
    private DataLoggerImpl dataLogger;

    /**
     * This is set by the worker thread in dlManualRecording and cancelled and cleared by stop()
     * from the calling thread.
     */
    private volatile LiveRecording liveRecording = null;

    private LiveDisplayConfiguration liveDisplayConfiguration;

    /**
     * Prepares the datalogger to start recording signals on demand.
     *
     */
    public RecordingWorker(DataLoggerImpl dataLogger, LiveDisplayConfiguration ldc) {
        this.dataLogger = dataLogger;
        this.liveDisplayConfiguration = ldc;
    }

    /**
     * Spawns the recording worker thread, unless one is already running.
     */
    public void start() {
        // A Java Thread can be started only once, so a finished worker is dropped here and
        // replaced by a new one below.
        if (thread != null && !thread.isAlive()) {
            thread = null;
        }
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Stops any live recordings .
     */
    public void stop() {
        // The interrupt ends the sleep in dlSimulatedRecording early. join then waits until the
        // worker has returned, so no worker outlives stop() and liveRecording is set if started.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException ex) { // NOSONAR Safe to ignore
            }
        }
        // CANCEL CURRENT RECORDING, DO NOT WAIT FOR RECORDING TO FINISH!
        // ONLY IF NOT FAKE CONNECTION OTHERWISE "RecordingStoppedException" ERROR MESSAGE FROM CLIENT
        if (!Common.checkFakeConnection()) {
            try {
                // The pretrigger buffer is cleared before the live recording is cancelled. This
                // runs even when no recording is live.
                clearPriggerDataAfterRecording();
                if (liveRecording != null && liveRecording.isLive()) {
                    LOG.trace("Datalogger : Attempting to manually stop current live recording : {}", liveRecording.getName());
                    liveRecording.cancel();
                    LOG.trace("Datalogger : Live recording stopped...");
                    liveRecording = null;
                }
            } catch (IOException | IllegalStateException | RecordingStoppedException | NoSuchRecordingException e) {
                LOG.error("Datalogger : Couldnt stop the recording session....", e);
            }
        }
        // This is reset even if join was interrupted, so a later start() always creates a new
        // thread.
        thread = null;
    }

    private void clearPriggerDataAfterRecording() throws IOException {
        if (null != dataLogger.getSession()) {
            LOG.info("Datalogger : Clearing pretrigger buffer to prevent recording overlap...");
            dataLogger.getSession().clearPretriggerBuffer();
        }
    }

    /**
     * Returns true if a recording is in process.
     *
     * @return True if a recording is in process.
     */
    public boolean isRecording() {
        // This reports whether the worker thread is alive, not whether the session is still
        // recording. dlManualRecording returns right after starting the recording, so this turns
        // false while the session recording goes on.
        return (thread != null && thread.isAlive());
    }

    /**
     * Main method of Recording worker thread. Worker thread which runs during the data logger
     * screen, recordings are performed only if the thread is active.
     */
    @Override
    public void run() {
        LOG.trace("Datalogger : Recording thread started...");
        // NOTE this runs in the worker thread created by start()
        if (Common.checkFakeConnection()) {
            dlSimulatedRecording();
        } else {
            dlManualRecording();
        }
        LOG.trace("Datalogger : Recording thread ended.");
    }

    // As the app shows off the simulated Recording View only, the fake connection will only
    // sleep for the duration of the recorded signals/metadata and then send a 'Recording Finished'
    // status.
    private void dlSimulatedRecording() {
        // Seconds are converted to milliseconds. The 1000L factor keeps the product long, for
        // example 30 s becomes 30000 ms.
        long playbackDurationMs = liveDisplayConfiguration.getPlaybackDuration() * 1000L;
        long preTriggerDurationMs = liveDisplayConfiguration.getPreTriggerDuration() * 1000L;
        LOG.trace("Datalogger : Simulated recording playbackduration: {}   preTriggerDuration: {}", playbackDurationMs,
                preTriggerDurationMs);

        try {
            // An interrupt from stop() cuts the sleep short. The stopped command below is still
            // sent in that case.
            Thread.sleep(playbackDurationMs); // NOSONAR is required to simulate the recording playback time
        } catch (InterruptedException e) { // NOSONAR Safe to ignore
        }

        CommandUtil.invokeCommandAsync(new DataLoggerRecordingStoppedCommand());
    }

    // Each time a manual trigger or a time trigger is fired, a new recording is created.
    private void dlManualRecording() {
        try {
            String recordingFileName = DataloggerUtil.getNextRecordingName();

            long playbackDurationMs = liveDisplayConfiguration.getPlaybackDuration() * 1000L;
            long preTriggerDurationMs = liveDisplayConfiguration.getPreTriggerDuration() * 1000L;

            LOG.trace("Datalogger : Session recording playbackduration: {}   preTriggerDuration: {}", playbackDurationMs,
                    preTriggerDurationMs);

            LOG.debug("Datalogger :  Starting recording  name {}:", recordingFileName);

            // Disable all triggers before we record
            LOG.trace("Datalogger : Disabling all triggers...");
            // Triggers are disabled before the recording starts, and this method never enables
            // them again.
            dataLogger.getSession().setTriggerEnabled(false);

            // The recording length excludes the pretrigger part. For example, 30 s playback with
            // 10 s pretrigger gives a Time of 20000 ms.
            liveRecording = dataLogger.getSession().record(recordingFileName,
                    System.currentTimeMillis(), new Time(playbackDurationMs - preTriggerDurationMs, TimeUnit.MILLISECONDS));

            // Measurement capture is set up only when measurement signals exist. Auto recording on
            // trigger is turned off first, so capture happens only through the manual call below.
            if (!dataLogger.getMeasurementSignals().isEmpty()) {
                dataLogger.getSession().setAutoRecordOnTrigger(false);
                // The capture time is the full playback duration, not the shortened recording
                // length.
                dataLogger.getSession().getConfiguration().setMeasurementCaptureTime(
                        NumberQuantity.of(playbackDurationMs, TimeUnits.Time_ms));
                dataLogger.getSession().manualMeasurementCapture();
                // The log shows the capture time in whole seconds, for example 30000 ms logs as
                // 30.
                LOG.info(
                        "Datalogger : VCMM manualMeasurementCapture() called! [Duration : {} S]",
                        dataLogger.getSession().getConfiguration().getMeasurementCaptureTime()
                                .to(TimeUnits.Time_s).getValue().longValue());
            }
        } catch (IOException e) {
            // Failures are only logged. The worker thread then ends, and liveRecording keeps its
            // previous value if record() did not return.
            LOG.error("Datalogger : dlManualRecording failed", e);
        } catch (Exception e) {
            LOG.error("Datalogger : dlManualRecording failed due to an exception ", e);
        }
    }

    /**
     * Once the rec is finished in the fake mode, this will create a record in the RecordingUtils
     * so the application can present a recording history to the user.
     *
     * @param liveDisplayConfig  The configuration of the live display screen
     * @return RecordingMetadata for simulation
     */
    public RecordingMetadata saveSimulatedRecordingMetadata(LiveDisplayConfiguration liveDisplayConfig) {

        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();
        Date recordingDate = new Date();
        // A null configuration name is replaced by an empty string before it is used as the source
        // file name.
        String savedConfig = dataLogger.getCommsService().retrieveCurrentConfiguration() != null
                ? dataLogger.getCommsService().retrieveCurrentConfiguration() : "";

        // Simulated recordings get a name prefix that includes the VIN.
        String recordingFilename = Common.generateRecordingFilename("dl-rec-fake-" + vin.getVin() + "-");
        List<com.melbevan.otx.services.vehicle.model.System> systemsList = dataLogger.getModulesAndSystems().getSystems();
        RecordingMetadata recordingMetadata = new RecordingMetadata(recordingDate, liveDisplayConfig,
                vin, savedConfig, systemsList, recordingFilename);
        // This adds the metadata to the simulated history only. No files are written here.
        RecordingUtils.addSimulatedRecordingMetadata(recordingMetadata);
        return recordingMetadata;
    }

    /**
     * Once the rec is finished, this saves its configuration and metadata files
     * and registers them for archiving.
     *
     * @param recordingFilename   File name of the recording
     * @param liveDisplayConfig  The live display Configuration
     * @return the saved recording metadata
     * @throws VehicleServiceException if the vehicle service fails
     */
    public RecordingMetadata saveRecordingMetadata(String recordingFilename, LiveDisplayConfiguration liveDisplayConfig)
            throws VehicleServiceException {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();

        Date recordingDate = new Date();
        String savedConfig = dataLogger.getCommsService().retrieveCurrentConfiguration() != null
                ? dataLogger.getCommsService().retrieveCurrentConfiguration() : "";
        // All files of one recording share the recording name as base and differ only in
        // extension.
        String savedConfigForRecording = recordingFilename + ".dsav";
        String metaDataFileName = recordingFilename + ".djson";

        List<com.melbevan.otx.services.vehicle.model.System> systemsList = dataLogger.getModulesAndSystems().getSystems();
        // The metadata stores the derived .dsav and .djson names, not the current configuration
        // name.
        RecordingMetadata recordingMetadata = new RecordingMetadata(recordingDate, liveDisplayConfig, vin,
                savedConfigForRecording, systemsList, metaDataFileName);

        // Copy the current configuration to a file named after the recording
        try {
            // A failed copy is logged and the metadata is still saved.
            createDsavFile(recordingFilename, dataLogger.getRecordingFolder(), savedConfig);
        } catch (IOException e) {
            LOG.error("Error writing file {}", e.getMessage());
        }

        // Each entry pairs a class with a mix-in class whose Jackson annotations go with it when
        // the metadata is written. The mix-in field names must match the fields of the paired
        // class.
        Map<Class<?>, Class<?>> mixInsMap = new HashMap<>();
        mixInsMap.put(DidImpl.class, LiveDisplaySignalConfig.RndDidImplIgnore.class);
        mixInsMap.put(SubFieldImpl.class, LiveDisplaySignalConfig.RndSubFieldImplIgnore.class);
        mixInsMap.put(DataDefinitionImpl.class, LiveDisplaySignalConfig.RndDataDefinitionImplIgnore.class);
        mixInsMap.put(NumericParametersImpl.class, LiveDisplaySignalConfig.RndNumericImplIgnore.class);
        mixInsMap.put(EnumeratedParametersImpl.class, LiveDisplaySignalConfig.RndEnumeratedImplIgnore.class);
        mixInsMap.put(AsciiParametersImpl.class, LiveDisplaySignalConfig.RndAsciiImplIgnore.class);
        mixInsMap.put(BcdParametersImpl.class, LiveDisplaySignalConfig.RndBcdImplIgnore.class);
        mixInsMap.put(ResolutionImpl.class, LiveDisplaySignalConfig.RndResolutionImplIgnore.class);
        mixInsMap.put(EnumMemberImpl.class, LiveDisplaySignalConfig.RndEnumMemberImplIgnore.class);
        mixInsMap.put(NumericRangesImpl.class, LiveDisplaySignalConfig.RndNumericRangesImplIgnore.class);

        // Keep these out of the Jackson serialisation
        mixInsMap.put(OdxService.class, OdxServiceIgnore.class);
        mixInsMap.put(MdxResolver.class, MdxResolverIgnore.class);
        mixInsMap.put(CommsSignalImpl.class, CommsSignalImplIgnore.class);
        mixInsMap.put(ChannelConfigurationImpl.class, ChannelConfigurationImplIgnore.class);
        mixInsMap.put(AbstractMdxObject.class, AbstractMdxObjectIgnore.class);

        // Add the recording data to the archive service
        addRecordingInfo(vin, recordingFilename);

        RecordingMetadataHelper.saveMetadata(metaDataFileName, recordingMetadata, mixInsMap);

        // close all recordings
        try {
            // This closes every recording of the current session, not just this one. An
            // IOException stops the loop and leaves the remaining recordings open.
            for (Recording rec : dataLogger.getSession().getRecordingsFromCurrentSession()) {
                rec.close();
            }
        } catch (IOException e) {
            LOG.error("Error closing recording" + e.getMessage());
        }

        return recordingMetadata;
    }

    private void addRecordingInfo(Vin vin, String recordingFilename) {
        String recordingFolder = dataLogger.getRecordingFolder();

        List<File> recordingFiles = new ArrayList<>();
        // Paths are built with "/" as separator. The .drec and .direc files are listed whether or
        // not they exist.
        File metaDataFile = new File(recordingFolder + "/" + recordingFilename + ".djson");
        File configFile = new File(recordingFolder + "/" + recordingFilename + ".dsav");
        File recFile = new File(recordingFolder + "/" + recordingFilename + ".drec");
        File direcFile = new File(recordingFolder + "/" + recordingFilename + ".direc");

        recordingFiles.add(metaDataFile);
        recordingFiles.add(configFile);
        recordingFiles.add(recFile);
        recordingFiles.add(direcFile);

        ArchiveRecordingInfo infoToArchive = new ArchiveRecordingInfo(vin.getVin(), "", recordingFiles);
        dataLogger.setArchiveRecordingInfo(infoToArchive);
    }

    // Need to rename/copy the dsav file to include the recordingFilename
    private void createDsavFile(String recordingFilename, String recordingFolder, String configFileName) throws IOException {
        // The current configuration file is copied under the recording name in the same folder.
        String inputConfigFile = recordingFolder + "/" + configFileName;
        String outConfigFile = recordingFolder + "/" + recordingFilename + ".dsav";

        try (FileInputStream inputStream = new FileInputStream(new File(inputConfigFile));
                FileOutputStream outputStream = new FileOutputStream(new File(outConfigFile))) {

            // buffer size used for reading and writing
            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream, which ends the loop. Only the bytes actually read
            // are written.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) { // NOSONAR Safe to ignore
            // Errors from opening, reading or writing are logged here and not passed to the
            // caller.
            LOG.error("IOexception occurred " + e.getMessage());
        }
    }

    // ******************************************************************
    // IGNORE MIXIN CLASSES BELOW!
    // ******************************************************************

    @JsonIgnoreType
    public static class IgnoreType {
    }

    /**
     * Mix-in classes are never instantiated, only read for their annotations, so they are
     * abstract.
     */
    public abstract static class OdxServiceIgnore {
        @JsonIgnore
        private Odx parent;
    }

    /**
     * Field names and types here must match those in MdxResolver, or Jackson will not apply the
     * ignore to them.
     */
    public abstract static class MdxResolverIgnore {
        @JsonIgnore
        protected Map<String, List<? extends MdxObject>> cache;
        @JsonIgnore
        private Map<String, List<? extends MdxObject>> numberCache;
        @JsonIgnore
        private Map<String, List<? extends MdxObject>> nameCache;
        @JsonIgnore
        private Object odx;
        @JsonIgnore
        private URL odxURL;
    }

    public abstract static class CommsSignalImplIgnore {
        @JsonIgnore
        private MdxResolver resolver;
    }

    public abstract static class AbstractMdxObjectIgnore {
        @JsonIgnore
        private MdxResolver mdxResolver;
    }

    @SuppressFBWarnings("URF_UNREAD_FIELD")
    abstract static class DBStoreIgnore<T> {
        @JsonIgnore
        private Map<String, List<T>> lookupCache = new HashMap<>();
        @JsonIgnore
        private Map<String, T> objectCache = new HashMap<>();
        @JsonIgnore
        private ClassLoader classLoader = null;
    }

    /**
     * This keeps both sample period quantities out of the written metadata.
     */
    abstract static class ChannelConfigurationImplIgnore {
        @JsonIgnore
        private Quantity samplePeriod;
        @JsonIgnore
        private Quantity liveSamplePeriod;
    }
}
