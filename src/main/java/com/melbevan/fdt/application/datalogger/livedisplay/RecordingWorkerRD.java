/*
 * Runs a data-logger recording on its own thread and saves the files and metadata that describe
 * it. `start` launches `run`, which either fakes a recording by sleeping (simulated connection) or
 * disables triggers, starts a live recording on the session and, when measurement signals exist,
 * starts a manual capture. `stop` shares `thread` and `liveRecording` with the worker: it clears
 * the pre-trigger buffer, cancels the live recording, then interrupts and joins the thread. The
 * save methods copy the comms configuration, write JSON metadata through Jackson mix-ins, register
 * archive info and close the session's recordings.
 */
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
import com.melbevan.fdt.application.datalogger.helpers.DataloggerUtil;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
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

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class RecordingWorkerRD implements Runnable {

    private static final transient Logger LOG = LoggerFactory.getLogger(RecordingWorkerRD.class);
    /**
     * Null when no worker has been started, and reset to null by `stop`; `start` also drops it
     * once the thread has died.
     */
    private Thread thread = null;
    private DataLoggerRDImpl dataLogger;
    /**
     * Set by `dlManualRecording` on the worker thread and cancelled and cleared by `stop`; stays
     * null in simulated mode or when starting the recording throws.
     */
    private LiveRecording liveRecording = null;

    /**
     * Supplies the playback and pre-trigger durations, which are multiplied by 1000L and so
     * treated as seconds.
     */
    private LiveDisplayConfiguration liveDisplayConfiguration;

    public RecordingWorkerRD(DataLoggerRDImpl dataLogger, LiveDisplayConfiguration liveDisplayConfiguration) {
        this.dataLogger = dataLogger;
        this.liveDisplayConfiguration = liveDisplayConfiguration;
    }

    /**
     * Calling again while the worker is alive does nothing. A dead thread is replaced rather than
     * restarted, because a Java `Thread` cannot be started twice.
     */
    public void start() {
        
        // Validate thread status
        if (null != thread && !thread.isAlive()) {
            thread = null;
        }

        // Start a new thread if none is running
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Session work is skipped on a fake connection. Interrupting the simulated worker cuts its
     * sleep short, but it still fires the stopped command. The join has no timeout, so this blocks
     * until `run` returns. If the join is interrupted, the thread reference is still cleared.
     */
    public void stop() {

        // Stop the recording, but fail gracefully if no session has been created yet (e.g. no signals have been selected)
        if (!Common.checkFakeConnection()) {
            try {
                // Clear the pretrigger buffer
                clearPriggerDataAfterRecording();

                // Only a recording that is still live is cancelled. Nulling it means a second
                // `stop` will not cancel it again.
                if (null != liveRecording && liveRecording.isLive()) {
                    LOG.trace("Datalogger : Attempting to manually stop current live recording : {}", liveRecording.getName());
                    liveRecording.cancel();
                    LOG.trace("Datalogger : Live recording stopped...");
                    liveRecording = null;
                }

            } catch (IOException | IllegalStateException | RecordingStoppedException | NoSuchRecordingException e) {
                LOG.error("Datalogger : Couldnt stop the recording session....", e);
            }
        }

        if (thread != null && thread.isAlive()) {
            // If active, interrupt recording thread
            thread.interrupt();
            try {
                // Wait for the thread to finish
                thread.join();

            } catch (InterruptedException e) {
                // Ignore
            }
        }

        // Ensure cleared thread reference
        thread = null;
    }

    /**
     * Does nothing when the data logger has no session, for example before any signals were
     * selected.
     */
    private void clearPriggerDataAfterRecording() throws IOException {

        if (null != dataLogger.getSession()) {
            LOG.info("Datalogger : Clearing pretrigger buffer to prevent recording overlap...");
            dataLogger.getSession().clearPretriggerBuffer();
        }
    }

    /**
     * True only while the worker thread is alive. In manual mode `run` returns as soon as the
     * capture is started, so this turns false long before the recorded data is complete.
     */
    public boolean isRecording() {

        boolean isRecording = false;
        if (null != thread && thread.isAlive()) {
            isRecording = true;
        }
        return isRecording;
    }

    @Override
    public void run() {

        LOG.trace("Datalogger : Recording thread started...");

        // Rechecked on every run, so one worker can take either path depending on the connection
        // at that moment.
        if (Common.checkFakeConnection()) {
            // SIL simulated recording
            dlSimulatedRecording();
        } else {
            dlManualRecording();
        }

        LOG.trace("Datalogger : Recording thread ended.");
    }

    /**
     * Example: a playback duration of 30 gives a 30000 ms sleep. The pre-trigger duration is only
     * logged here.
     */
    private void dlSimulatedRecording() {

        // Get duration from the session configuration
        final long playbackDurationMs = liveDisplayConfiguration.getPlaybackDuration() * 1000L;
        final long preTriggerDurationMs = liveDisplayConfiguration.getPreTriggerDuration() * 1000L;

        LOG.trace("Datalogger : Simulated recording playbackduration: {}   preTriggerDuration: {}", playbackDurationMs, preTriggerDurationMs);

        // Fake the recording by sleeping for the configured duration
        try {
            Thread.sleep(playbackDurationMs);

        } catch (InterruptedException e) {
            // Do nothing
        }

        // Invoke the recording stopped command
        CommandUtil.invokeCommandAsync(new DataLoggerRecordingStoppedCommand());
    }

    /**
     * With playback 30 and pre-trigger 5, the session recording is given 30000 - 5000 = 25000 ms,
     * while the manual capture time is the full 30000 ms and is logged back as 30 s. All
     * exceptions are logged and not rethrown, so the thread simply ends.
     */
    private void dlManualRecording() {

        try {
            String recordingFileName = DataloggerUtil.getNextRecordingName();

            // Get duration from the configuration
            long playbackDurationMs = liveDisplayConfiguration.getPlaybackDuration() * 1000L;
            long preTriggerDurationMs = liveDisplayConfiguration.getPreTriggerDuration() * 1000L;

            LOG.trace("Datalogger : Session recording playbackduration: {}   preTriggerDuration: {}", playbackDurationMs, preTriggerDurationMs);

            LOG.debug("Datalogger :  Starting recording  name {}", recordingFileName);

            LOG.trace("Datalogger : Disabling all triggers...");
            // Triggers are disabled before `record` is called so that only the manual capture
            // below starts data collection.
            dataLogger.getSession().setTriggerEnabled(false);

            liveRecording = dataLogger.getSession().record(
                    recordingFileName, System.currentTimeMillis(), new Time(playbackDurationMs - preTriggerDurationMs, TimeUnit.MILLISECONDS));

            // Trigger the data captures manually while in manual recording mode
            if (false == dataLogger.getMeasurementSignals().isEmpty()) {
                dataLogger.getSession().setAutoRecordOnTrigger(false);

                //  Configure the data collection duration for the samples to be collected after Manual trigger. Before calling this, user has to call setAutoRecordOnTrigger(...) with value false for the collection to work.
                dataLogger.getSession().getConfiguration().setMeasurementCaptureTime(NumberQuantity.of(playbackDurationMs, TimeUnits.Time_ms));
                dataLogger.getSession().manualMeasurementCapture();

                LOG.info("Datalogger : VCMM manualMeasurementCapture() called! [Duration : {} S]", dataLogger.getSession().getConfiguration().getMeasurementCaptureTime().to(TimeUnits.Time_s).getValue()
                        .longValue());
            }

        } catch (IOException e1) {
            LOG.error("Datalogger : dlManualRecording failed", e1);
        } catch (Exception e2) {
            LOG.error("Datalogger : dlManualRecording failed due to an exception ", e2);
        }
    }

    /**
     * Writes no files. The metadata carries the comms configuration string itself and a generated
     * name that embeds the VIN. It is handed to `RecordingUtils` rather than written as JSON.
     */
    public RecordingMetadata saveSimulatedRecordingMetadata(LiveDisplayConfiguration liveDisplayConfig) {

        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();
        Date recordingDate = new Date();
        String savedConfig = "";

        // Read saved config from the commsService if not null
        if (null != dataLogger.getCommsService().retrieveCurrentConfiguration()) {

            savedConfig = dataLogger.getCommsService().retrieveCurrentConfiguration();
        }
        String recordingFilename = Common.generateRecordingFilename("dl-rec-fake-" + vin.getVin() + "-");
        List<com.melbevan.otx.services.vehicle.model.System> systemsList = dataLogger.getModulesAndSystems().getSystems();
        RecordingMetadata recordingMetadata = new RecordingMetadata(recordingDate, liveDisplayConfig, vin, savedConfig, systemsList, recordingFilename);

        // Save metadata to persistent store
        RecordingUtils.addSimulatedRecordingMetadata(recordingMetadata);
        return recordingMetadata;
    }

    /**
     * Unlike the simulated variant, the metadata records the derived names
     * `<recordingFilename>.dsav` and `.djson` instead of the comms configuration string. The steps
     * run in order: copy the configuration, build the mix-ins, register archive info, write the
     * JSON, then close the session's recordings. A failed copy or close is logged, and the
     * metadata is still returned.
     */
    public RecordingMetadata saveRecordingMetadata(String recordingFilename, LiveDisplayConfiguration liveDisplayConfig) throws VehicleServiceException {

        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();
        Date recordingDate = new Date();
        String savedConfig = "";

        // Read saved config from the commsService if not null
        if (null != dataLogger.getCommsService().retrieveCurrentConfiguration()) {

            savedConfig = dataLogger.getCommsService().retrieveCurrentConfiguration();
        }
        // Example: "rec01" gives "rec01.dsav" for the configuration copy and "rec01.djson" for the
        // metadata file.
        String savedConfigForRecording = recordingFilename + ".dsav";
        String metaDataFileName = recordingFilename + ".djson";

        List<com.melbevan.otx.services.vehicle.model.System> systemsList = dataLogger.getModulesAndSystems().getSystems();

        RecordingMetadata recordingMetadata = new RecordingMetadata(recordingDate, liveDisplayConfig, vin, savedConfigForRecording, systemsList, metaDataFileName);

        try {
            // The retrieved configuration is treated as a file name inside the recording folder,
            // and its contents are copied to the .dsav file.
            createDsavFile(recordingFilename, dataLogger.getRecordingFolder(), savedConfig);
        } catch (IOException e) {
            LOG.error("Error writing file: ", e);
        }

        // FDT Core runtime classes have circular reference and hence if try to serialise will end up in an infinite loop. Creating and sending the ignores map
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
        mixInsMap.put(OdxService.class, OdxServiceIgnore.class);
        mixInsMap.put(MdxResolver.class, MdxResolverIgnore.class);
        mixInsMap.put(CommsSignalImpl.class, CommsSignalImplIgnore.class);
        mixInsMap.put(ChannelConfigurationImpl.class, ChannelConfigurationImplIgnore.class);
        mixInsMap.put(AbstractMdxObject.class, AbstractMdxObjectIgnore.class);

        // Archive info is registered before the JSON is written, and it lists the files by name
        // only.
        addRecordingInfo(vin, recordingFilename);

        // Save metadata to Json file
        RecordingMetadataHelper.saveMetadata(metaDataFileName, recordingMetadata, mixInsMap);

        //close the recording session to flush the file.
        try {
            // Every recording of the current session is closed, not just the one this worker
            // started.
            for (Recording rec : dataLogger.getSession().getRecordingsFromCurrentSession()) {
                rec.close();
            }
        } catch (IOException e) {
            LOG.error("Error closing recording: ", e);
        }

        return recordingMetadata;
    }

    /**
     * Lists four files in a fixed order: .djson, .dsav, .drec and .direc, all under the recording
     * folder. None of them is checked for existence. The second argument to `ArchiveRecordingInfo`
     * is passed empty.
     */
    private void addRecordingInfo(Vin vin, String recordingFilename) {
        String recordingFolder = dataLogger.getRecordingFolder();
        List<File> recordingFiles = new ArrayList<File>();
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

    /**
     * Copies `recordingFolder/configFileName` to `recordingFolder/recordingFilename.dsav` in
     * 1024-byte chunks, replacing any existing output file. Open, read, write and close failures
     * are all caught and logged inside this method.
     */
    private void createDsavFile(String recordingFilename, String recordingFolder, String configFileName) throws IOException {
        String inputConfigFile = recordingFolder + "/" + configFileName;
        String outConfigFile = recordingFolder + "/" + recordingFilename + ".dsav";

        try (FileInputStream inputStream = new FileInputStream(new File(inputConfigFile));
             FileOutputStream outputStream = new FileOutputStream(new File(outConfigFile))) {
            int length;
            byte[] buffer = new byte[1024];
            // `read` returns -1 at end of stream, so any value that is not positive ends the copy.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            LOG.error("IOexception occurred : ", e);
        }
    }

    /**
     * Jackson mix-in that ignores the parent reference of the ODX service.
     */
    public static abstract class OdxServiceIgnore {

        /**
         * Jackson applies a mix-in field annotation only when the field name matches a field of
         * the target class, so renaming a target field silently disables the ignore.
         */
        @JsonIgnore
        private Odx parent;
    }

    /**
     * Jackson mix-in that ignores the caches and ODX references of the MDX resolver.
     */
    public static abstract class MdxResolverIgnore {

        /**
         * The resolver's lookup caches and its ODX references are left out, so serialising a
         * signal does not pull in the whole resolver.
         */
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

    /**
     * Jackson mix-in that ignores the resolver of a comms signal.
     */
    public static abstract class CommsSignalImplIgnore {

        /**
         * Cuts the link from each comms signal to its MDX resolver.
         */
        @JsonIgnore
        private MdxResolver resolver;
    }

    /**
     * Jackson mix-in that ignores the resolver of an MDX object.
     */
    public static abstract class AbstractMdxObjectIgnore {

        /**
         * Cuts the resolver link on every MDX object that extends `AbstractMdxObject`.
         */
        @JsonIgnore
        private MdxResolver mdxResolver;
    }

    /**
     * This is a generic SpotBugs suppression for Jackson Mix-ins
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("URF_UNREAD_FIELD")
    abstract static class DBStoreIgnore<T> {

        /**
         * A generic mix-in that marks a lookup cache, an object cache and a class loader as
         * ignored; the field initialisers only matter to satisfy the declared types.
         */
        @JsonIgnore
        private Map<String, List<T>> lookupCache = new HashMap<String, List<T>>();

        @JsonIgnore
        private Map<String, T> objectCache = new HashMap<String, T>();

        @JsonIgnore
        private ClassLoader classLoader = null;
    }

    /**
     * Jackson mix-in that ignores the sample periods of a channel configuration.
     */
    static abstract class ChannelConfigurationImplIgnore {

        /**
         * Both sample-period quantities are left out of the serialised channel configuration.
         */
        @JsonIgnore
        private Quantity samplePeriod;

        @JsonIgnore
        private Quantity liveSamplePeriod;
    }

    /**
     * This is a generic Jackson Ignore Type
     */
    @JsonIgnoreType
    public static class IgnoreType {

        // Nothing to do
    }
}
