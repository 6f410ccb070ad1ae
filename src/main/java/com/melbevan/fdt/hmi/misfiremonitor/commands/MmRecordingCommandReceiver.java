/*
 * Rebuilds a misfire monitor recording from files on disk. openRecording resolves the recording
 * directory, loads the saved comms configuration and recording file through
 * createStreamFromRecording, replays every comms sample of the resulting stream into a cylinder
 * data buffer, and wraps that buffer with a screen configuration and a trigger time. Instance
 * fields carry state between these steps, so openRecording must set recordingDir,
 * originalFiringOrder and commsRecording before the helpers that read them run. The Comms service
 * is looked up lazily and cached. Most failures are logged rather than thrown, so a recording
 * object is still returned holding whatever data could be read.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.misfiremonitor.MMScreenConfiguration;
import com.melbevan.fdt.hmi.misfiremonitor.recording.MisfireMonitorRecording;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.BufferOverflowException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.RecordedConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.ConfigurationSerializerImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.pojo.PlaybackConfiguration;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MmRecordingCommandReceiver implements MisfireMonitorRecordingMangementCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(MmRecordingCommandReceiver.class);
    /**
     * Buffer handed to the returned recording; each openRecording call replaces it, first with an
     * empty buffer and then with the signal processor's buffer.
     */
    private MMDataBuffer mmDataBufferRec;
    /**
     * Cached by getCommsService; stays null until a lookup succeeds.
     */
    private Comms commsService = null;
    /**
     * Playback base directory set by getRecordingDirectory; starts empty and keeps its last value
     * when a lookup fails.
     */
    private String recordingDir = "";
    /**
     * Set only when createStreamFromRecording loads the recording file; openRecording clears it
     * first so a failed load attaches null rather than a previous recording.
     */
    private Recording commsRecording;
    /**
     * Comma-separated cylinder numbers such as "1,3,4,2"; set by openRecording and read later by
     * createScreenConfiguration.
     */
    private String originalFiringOrder;
    static final int PCM_NODE_ADDRESS = 0x7E0;
    /**
     * Appended to the playback directory when archive playback is selected, e.g. "C:\rec" becomes
     * "C:\rec\archive".
     */
    private static final String ARCHIVE_PATH = "\\archive";


    /**
     * opens a recording
     *
     * @param recordingMetadata contains all details of a recording
     * @return the opened misfire monitor recording
     */

    @Override
    public MisfireMonitorRecording openRecording(RecordingMetadata recordingMetadata) {
        // Must run before createStreamFromRecording, which reads recordingDir and may add the
        // archive suffix to its own copy. If the lookup fails, the previous value is kept (initially empty).
        getRecordingDirectory();
        commsRecording = null;

        int seconds = 0;

        // The system id is used as the firing order and its entry count gives the cylinder count,
        // e.g. "1,3,4,2" gives 4.
        this.originalFiringOrder = recordingMetadata.getLiveDisplayConfiguration().getSystemId();
        String[] numOfCylinder = originalFiringOrder.split(",");

        final int numOfCylndr = numOfCylinder.length;

        // Starts empty so that if reading fails below, the returned recording still gets a
        // non-null buffer instead of one left over from an earlier open.
        mmDataBufferRec = new MMDataBuffer();

        try {
            /* Create a stream reader from the recorded Configuration and recording file */
            final Stream stream = createStreamFromRecording(recordingMetadata);
            // Turns a failed load into an IOException so the outer catch skips replay and the
            // trigger point stays 0.
            if (stream == null) {
                throw new IOException("Recording stream could not be created");
            }

            StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));

            SystemSelectHMI systemSelect = new SystemSelectHMI(originalFiringOrder);

            // Module processing failures are only logged; the signal list is then whatever
            // getFinalSignals returns.
            try {
                systemSelect.processModule();
            } catch (VehicleServiceException | ComplexToolException | FdtCommsException e1) {
                LOG.error(e1.getMessage());
            }
            List<Signal> signalsListWrapper = systemSelect.getFinalSignals();

            // The processor reads signal values through streamVariable and is fed each comms
            // sample by the loop below.
            ProcessMisfireMonitorSignalsHMI processSignals = new ProcessMisfireMonitorSignalsHMI(
                    signalsListWrapper, streamVariable, numOfCylndr, originalFiringOrder);

            // The buffer reference is taken before replay; the first and last lookups after the
            // loop read this same reference.
            mmDataBufferRec = processSignals.getMMDataBuffer();
            DaqEvent daqEvent;
            VehicleCommsSample vehicleCommsSample;
            // Drains the stream, rechecking availability after every read; events other than
            // COMMS_SAMPLE are logged and skipped.
            int streamAvailable = stream.getAvailable();
            while (streamAvailable > 0) {
                try {// read all the comms samples
                    daqEvent = stream.read();
                    if (daqEvent.getType() == EventType.COMMS_SAMPLE) {
                        vehicleCommsSample = (VehicleCommsSample) daqEvent;
                        processSignals.processCommsSample(vehicleCommsSample);
                    } else {
                        LOG.error("Playback - UNKNOWN streamAvailable = " + streamAvailable);
                    }
                } catch (BufferOverflowException e) {
                    // A buffer overflow loses only the current event; the loop goes on with the
                    // next one.
                    LOG.error("Failed to proecess a DaqEvent", e);
                }
                streamAvailable = stream.getAvailable();
            }
            // Both default to 0, so if the first lookup fails (empty buffer or no cylinder data)
            // the trigger point below comes out as 0.
            int recordingFirstSampleTimestampMs = 0;
            int recordingLastSampleTimestampMs = 0;
            try {
                MMCylinderData firstMmCylinderData = mmDataBufferRec.getFirst();
                // Each sample's time is taken from its first cylinder entry only, cast to int.
                recordingFirstSampleTimestampMs =
                        (int) firstMmCylinderData.getCylinderData().get(0).getTimestamp();
                LOG.info("First: recordingFirstSampleTimestampMs: " + recordingFirstSampleTimestampMs);
                MMCylinderData lastMmCylinderData = mmDataBufferRec.getLast();
                recordingLastSampleTimestampMs =
                        (int) lastMmCylinderData.getCylinderData().get(0).getTimestamp();
                LOG.info("Last: recordingLastSampleTimestampMs: " + recordingLastSampleTimestampMs);
            } catch (NoSuchElementException e) {
                LOG.error("No samples found in data buffer!", e);
            } catch (IndexOutOfBoundsException e) {
                LOG.error("No cylinder data found in sample!", e);
            }

            // trigger point at 60% of the recorded time range
            seconds = recordingLastSampleTimestampMs - recordingFirstSampleTimestampMs;
            // Example: first 1000 and last 6000 give a range of 5000, 5000 * 6 / 10 = 3000, plus
            // 1000 = 4000; integer division truncates, so a range of 7 gives 4 before the offset.
            seconds = ((seconds * 6) / 10) + recordingFirstSampleTimestampMs;

        } catch (IOException e) {
            LOG.error("Failed to process recordings", e);
        }

        // Runs even after a failed read, since originalFiringOrder was set before the try.
        MMScreenConfiguration mmConfig = createScreenConfiguration(numOfCylndr);
        LOG.info("Initial MMCylinderData set....");
        final MisfireMonitorRecording recording =
                new MisfireMonitorRecording(mmConfig, mmDataBufferRec, seconds);
        // Null when the recording file could not be loaded.
        recording.setCommsRecording(commsRecording);
        // Reached after both successful and failed reads, because IOException is caught above.
        Common.clearMdxHelperCache();
        return recording;
    }

    /**
     * Creates ScreenConfiguration object with essential config params
     *
     * @param numOfCylndr is the cylinder count
     * @return MMScreenConfiguration with the given params
     */

    public MMScreenConfiguration createScreenConfiguration(int numOfCylndr) {

        // Relies on originalFiringOrder having been set by openRecording; on a fresh instance that
        // field is still null.
        final MMScreenConfiguration mmScreenConfiguration = new MMScreenConfiguration();
        List<Integer> cylNumbers = new ArrayList<Integer>();
        /*set cyl numbers*/
        String[] cylFiringOrdr = originalFiringOrder.split(",");
        for (String firingOrder : cylFiringOrdr) {
            // Entries must be plain integers: Integer.parseInt rejects surrounding spaces, so "1,
            // 3" throws NumberFormatException; order is kept, so "1,3,4,2" yields [1, 3, 4, 2].
            cylNumbers.add(Integer.parseInt(firingOrder));
        }
        mmScreenConfiguration.setCylinderNumbers(cylNumbers);
        // Fixed acceleration range of -2.0 to +2.0, the same for every recording.
        mmScreenConfiguration.setMaxAcceleration(+2.0d);
        mmScreenConfiguration.setMinAcceleration(-2.0d);

        return mmScreenConfiguration;
    }

    /**
     * Asks the user service, through the shared command invoker, for the recording working
     * directory; a UserServiceException or a null invoker or result is logged and leaves
     * recordingDir unchanged.
     */
    private void getRecordingDirectory() {
        try {
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            final File recDir = commandInvoker.invoke(new GetRecordingWorkingDirectory());
            this.recordingDir = recDir.getPath();
        } catch (UserServiceException | NullPointerException e) {
            LOG.info("Failed to get recording working directory!", e);
        }
    }

    /**
     * Loads the saved configuration from recordingDir (plus the archive suffix when selected),
     * then uses it to load the recording file; returns null at any failed step.
     */
    private Stream createStreamFromRecording(RecordingMetadata recordingMetadata) {

        final String configurationFileName = recordingMetadata.getCommsConfigurationFileName();
        LOG.info("MisfireMonitor : Loading Converters From RecordedConfig : " + configurationFileName);
        String playbackDir = this.recordingDir;

        /* Open RecordedConfiguration file containing the details of the data in recording file*/
		/*If archive recording is enabled directly play archive recordings,
		* set the new recording path and isArchiveRecordingLoaded = true
		*/
        if (PlaybackFileManagerEvent.isArchiveRecording()) {
            // The comms service is told on both branches whether an archive recording is loaded,
            // before any file is opened.
            playbackDir = playbackDir + ARCHIVE_PATH;
            getCommsService().isArchiveRecordingLoaded(true);
        } else {
            getCommsService().isArchiveRecordingLoaded(false);
        }

        RecordedConfigurationImpl impl = null;
        FileInputStream savedFile = null;
        try {
            // Only FileNotFoundException is caught here; the finally block closes the file whether
            // or not loading succeeds.
            savedFile = new FileInputStream(playbackDir + File.separator + configurationFileName);
            final ConfigurationSerializerImpl serial = new ConfigurationSerializerImpl();
            final PlaybackConfiguration playbackConfiguration = serial.load(savedFile);
            impl = new RecordedConfigurationImpl(playbackConfiguration);
        } catch (FileNotFoundException e1) {
            LOG.error("exception", e1);
        } finally {
            if (savedFile != null) {
                try {
                    savedFile.close();
                } catch (IOException e) {
                    LOG.error("close config file", e);
                }
            }
        }
        // A missing configuration file leaves impl null and ends the load here.
        if (impl == null) {
            LOG.error("MisfireMonitor : Could not read RecordedConfiguration : " +
                    "RecordedConfiguration returned null ");
            return null;
        }

        // The .msav suffix is checked only after the file has already been parsed.
        if (!configurationFileName.endsWith(".msav")) {
            LOG.error("Config File not found");
            return null;
        }
        // The name before its first dot plus .mrec, e.g. "run1.dat" becomes "run1.mrec" and
        // "a.b.c" becomes "a.mrec"; it is looked up in the same directory as the configuration.
        String recordingFile = recordingMetadata.getRecordingFileName().split("\\.")[0] + ".mrec";
        File globalCaptureFile = new File(playbackDir, recordingFile);

        /* Load the recording file using RecordedConfiguration object */
        try {
            final Recording restoredGlobalCaptureBuffer =
                    ((RecordedConfiguration) impl).load(globalCaptureFile);
            // Kept so openRecording can attach the raw comms recording to its result.
            this.commsRecording = restoredGlobalCaptureBuffer; //save off comms recording
            return restoredGlobalCaptureBuffer.createStreamView();
        } catch (IOException e) {
            LOG.error("load record file exception: ", e);
        }

        return null;
    }

    @Override
    public void abortRecord() {
    }

    /**
     * Resolves the Comms service through the service manager on first use and caches it; a failed
     * lookup is logged, returns null and is retried on the next call.
     */
    public Comms getCommsService() {
        if (this.commsService == null) {
            try {
                this.commsService = ServiceManagerFactory.getInstance()
                        .getServiceManager().getService(Comms.class);
            } catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
                LOG.error("getCommsService failed", e);
            }
        }
        return this.commsService;
    }
}
