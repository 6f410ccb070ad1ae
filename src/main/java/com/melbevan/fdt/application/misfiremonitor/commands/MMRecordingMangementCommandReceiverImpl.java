/*
 * Opens misfire monitor recordings for playback, lists the recordings offered for the current
 * vehicle, and aborts a live recording. When the FAKE_CONNECTION system property parses as true, a
 * simulated buffer is used. Otherwise the .msav configuration and .mrec capture are loaded, and
 * every comms sample in the stream is run through ProcessMisfireMonitorSignals into a data buffer.
 * Both paths put the trigger timestamp at a fixed fraction of the span between the first and last
 * sample. createStreamFromRecording sets the shared commsRecording and recordingDir fields, and
 * openRecording reads commsRecording once the chosen path returns.
 */
package com.melbevan.fdt.application.misfiremonitor.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;
import com.melbevan.fdt.application.misfiremonitor.select.ProcessMisfireMonitorSignals;
import com.melbevan.fdt.application.misfiremonitor.select.SystemSelect;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.misfiremonitor.MMScreenConfiguration;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MisfireMonitorRecordingMangementCommandReceiver;
import com.melbevan.fdt.hmi.misfiremonitor.recording.MisfireMonitorRecording;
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

public class MMRecordingMangementCommandReceiverImpl implements MisfireMonitorRecordingMangementCommandReceiver
{
    private final static Logger LOG = LoggerFactory.getLogger(MMRecordingMangementCommandReceiverImpl.class);
    private final MisfireMonitorImpl misfireMonitor;
    private MMDataBuffer mmDataBufferRec;
    /**
     * Filled by getRecordingDirectory in the constructor and again on each stream load; if the
     * lookup fails, the previous value, or the empty string, is kept.
     */
    private String recordingDir = ""; //NOPMD
    /**
     * Cleared at the start of each open and set only when a recording file loads successfully.
     * openRecording hands on whatever value is held at that moment.
     */
    private Recording commsRecording;
    
    
    /**
     * Appended as plain text to recordingDir for archive recordings; the base is re-read just
     * before, so the suffix lands on a fresh directory.
     */
    private static final String ARCHIVE_PATH = "\\archive";

    public MMRecordingMangementCommandReceiverImpl(MisfireMonitorImpl misfireMonitor)
    {
        this.misfireMonitor = misfireMonitor;
        getRecordingDirectory();
    }

    @Override
    public MisfireMonitorRecording openRecording(RecordingMetadata recordingMetadata)
    {
        //Open appropriate type of recording based on whether fake mode or not
        MisfireMonitorRecording recording;
        // Without this reset, a failed load or a simulated open would pass on the recording from
        // an earlier open; only createStreamFromRecording sets it again.
        commsRecording = null;
        if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)))
        {
            recording = openSimulatedRecording(recordingMetadata);
        }
        else
        {
            recording = openRealRecording(recordingMetadata);
        }

        // Null in fake mode, and whenever the real load failed before recordedConfiguration.load
        // succeeded.
        recording.setCommsRecording(commsRecording);

        return recording;
    }

    /**
     * Open a simulated recording, which uses a simulated data buffer.
     * @param recordingMetadata required for recording
     * @return the recording
     */
    private MisfireMonitorRecording openSimulatedRecording(RecordingMetadata recordingMetadata)
    {
        //Create required config & buffer of simulated data for the simulated recording
        MMDataBuffer mmDataBuffer = MMManualRecordingWorker.getSimulatedRecordingDataBuffer(recordingMetadata);
        // The screen configuration comes from the monitor's simulated setup, not from the
        // metadata.
        MMScreenConfiguration mmScreenConfiguration = misfireMonitor.createSimulatedScreenConfiguration();

        //Create initial timestamp (2/3 through the simulated recording)
        int recordingFirstSampleTimestampMs = 0;
        // Both bounds stay 0 if the buffer or sample is empty, so the trigger falls back to 0.
        int recordingLastSampleTimestampMs = 0;
        try
        {
            // An empty buffer makes getFirst throw NoSuchElementException, and a sample with no
            // cylinder entries makes get(0) throw IndexOutOfBoundsException; both are caught
            // below.
            MMCylinderData firstMmCylinderData = mmDataBuffer.getFirst();
            recordingFirstSampleTimestampMs = (int) firstMmCylinderData.getCylinderData().get(0).getTimestamp(); //Entire data buffer uses same timestamps so any cyl data point can be used to find starting time

            MMCylinderData lastMmCylinderData = mmDataBuffer.getLast();
            recordingLastSampleTimestampMs = (int) lastMmCylinderData.getCylinderData().get(0).getTimestamp(); //Entire data buffer uses same timestamps so any cyl data point can be used to find ending time
        }
        catch (NoSuchElementException e)
        {
            LOG.error("No samples found in data buffer!", e);
        }
        catch (IndexOutOfBoundsException e)
        {
            LOG.error("No cylinder data found in sample!", e);
        }
        int range = recordingLastSampleTimestampMs - recordingFirstSampleTimestampMs;
        // Integer maths, multiplied before dividing: first 1000 and last 4000 give range 3000,
        // 3000*2/3 = 2000, trigger 3000.
        int simulatedTriggerTimestamp = (range * 2/3) + recordingFirstSampleTimestampMs;

        //Return recording
        return new MisfireMonitorRecording(mmScreenConfiguration, mmDataBuffer, simulatedTriggerTimestamp);
    }

    /**
     * Open a real recording using the exported .msav and .mrec files
     * @param recordingMetadata recording metadata which holds the file name to search for
     * @return the misfire monitor recording
     */
    private MisfireMonitorRecording openRealRecording(RecordingMetadata recordingMetadata)
    {
        LOG.info("MM playback.");

        //Show busy screen
        BusyScreen busyScreen = new BusyScreen(misfireMonitor.getComplexToolApplication());
        // The busy screen stays open during loading and is closed before the method returns,
        // including after an IOException.
        busyScreen.showBusyScreen(Translator.getMessage("misfiremonitor.title"), Translator.getMessage("datalogger.busy.loadrecord"));

        //Generate firing order (from cylinder config) and calculate number of cylinds
        misfireMonitor.setFiringOrder(recordingMetadata.getLiveDisplayConfiguration().getSystemId());
        // Counts the comma-separated entries of the firing order, for example "1,3,4,2" gives 4
        // cylinders for the signal processor.
        int numOfCylndr = misfireMonitor.getFiringOrder().split(",").length;
        int triggerTimestamp = 0;

        //Configure manual mode for processing recording
        mmDataBufferRec = new MMDataBuffer();
        try
        {
            //Load the recording
            Stream stream = createStreamFromRecording(recordingMetadata);
            if (stream == null)
            {
                // Sends the null-stream case to the IOException handler, which leaves the trigger
                // at 0.
                throw new IOException("Recording stream could not be created");
            }
            StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));

            //Retrieve signals
            List<Signal> signalsListWrapper = null;
            SystemSelect systemSelect = misfireMonitor.getSystemSelect();
            // Saved signals are read first; a NullPointerException while reading them starts a
            // full recalculation instead.
            try
            {
                LOG.info("MM load playback signals.");
                signalsListWrapper = systemSelect.getFinalSignals();
                if (signalsListWrapper == null)
                {
                    LOG.info("signalsListWrapper is null");
                }
            }
            catch (NullPointerException e)
            {
                //If we cannot load the saved warmup ltm signals, recalculate them
                try
                {
                    // Reruns monitor setup and processing so that getSystemSelect holds freshly
                    // computed signals; if any of these calls throws, signalsListWrapper stays
                    // null and is still passed to the processor.
                    misfireMonitor.setupFire(true);
                    misfireMonitor.setTest(true);
                    misfireMonitor.processMisfireMonitor();

                    systemSelect = misfireMonitor.getSystemSelect();
                    signalsListWrapper = systemSelect.getFinalSignals();
                }
                catch (VehicleServiceException | ComplexToolException | FdtCommsException e1)
                {
                    LOG.info("failed");
                }
            }

            //Create converters using signals
            ProcessMisfireMonitorSignals processSignals = new ProcessMisfireMonitorSignals(misfireMonitor, signalsListWrapper, streamVariable, numOfCylndr);
            processSignals.setPlaybackModeTrue();
            // The reference is taken before the read loop, and the timestamps below are read from
            // this same reference once all samples are processed.
            mmDataBufferRec = processSignals.getMMDataBuffer();

            int streamAvailable = stream.getAvailable();
            // Drains the stream until getAvailable reports nothing left; each event is read once.
            while (streamAvailable > 0)
            {
                //Process the next sample/event from the recording
                try
                {
                    DaqEvent daqEvent = stream.read();

                    //Process the comms sample
                    if (daqEvent.getType() == EventType.COMMS_SAMPLE)
                    {
                        // Only comms samples feed the buffer; any other event type is logged and
                        // skipped.
                        VehicleCommsSample vehicleCommsSample = (VehicleCommsSample) daqEvent;
                        processSignals.processCommsSample(vehicleCommsSample);
                    }
                    else
                    {
                        LOG.error("Playback - UNKNOWN streamAvailable = " + streamAvailable);
                    }
                }
                catch (BufferOverflowException e)
                {
                    // An overflow drops only the current event, and the loop goes on with the
                    // next.
                    LOG.error("Failed to proecess a DaqEvent", e);
                }

                //Check for more to process
                streamAvailable = stream.getAvailable();
            }
            
            //Create initial timestamp
            int recordingFirstSampleTimestampMs = 0;
            int recordingLastSampleTimestampMs = 0;

            try
            {
                MMCylinderData firstMmCylinderData = mmDataBufferRec.getFirst();
                recordingFirstSampleTimestampMs = (int) firstMmCylinderData.getCylinderData().get(0).getTimestamp(); //Entire data buffer uses same timestamps so any cyl data point can be used to find starting time

                LOG.info("First: recordingFirstSampleTimestampMs: " + recordingFirstSampleTimestampMs);

                MMCylinderData lastMmCylinderData = mmDataBufferRec.getLast();
                recordingLastSampleTimestampMs = (int) lastMmCylinderData.getCylinderData().get(0).getTimestamp(); //Entire data buffer uses same timestamps so any cyl data point can be used to find ending time

                LOG.info("Last: recordingLastSampleTimestampMs: " + recordingLastSampleTimestampMs);
            }
            catch (NoSuchElementException e)
            {
                LOG.error("No samples found in real data buffer!", e);
            }
            catch (IndexOutOfBoundsException e)
            {
                LOG.error("No cylinder data found in sample!", e);
            }
            int range = recordingLastSampleTimestampMs - recordingFirstSampleTimestampMs;
            // Sixty percent through the recording: first 1000 and last 6000 give range 5000,
            // 5000*6/10 = 3000, trigger 4000.
            triggerTimestamp = (range * 6/10) + recordingFirstSampleTimestampMs;
        }
        catch (IOException e)
        {
            // The busy screen is closed here as well, before the error is logged.
            busyScreen.closeBusyScreen();
            LOG.error("Failed to process recordings", e);
        }

        //Close busy screen
        busyScreen.closeBusyScreen();
        
        //Configure MM screen configuration
        MMScreenConfiguration mmConfig = misfireMonitor.createScreenConfiguration();

        LOG.info("initial MMCylinderData set....");

        //Return recording
        return new MisfireMonitorRecording(mmConfig, mmDataBufferRec, triggerTimestamp);
    }

    /**
     * Returns simulated metadata in fake mode; otherwise returns the stored misfire monitor
     * recordings that match the current VIN. The result may be empty and is never null.
     */
    public Set<RecordingMetadata> getAvailableRecordings()
    {
        Set<RecordingMetadata> mmRecordingMetadataSet = new HashSet<RecordingMetadata>();

        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        // The VIN is read before the mode check, so a vehicle must be current even in fake mode.
        String vin = vehicleData.getVehicle().getVin().getVin();

        if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)))
        {
            mmRecordingMetadataSet = MMManualRecordingWorker.getSimulatedRecordingMetadataSet();
        }
        else
        {
            Set<RecordingMetadata> allRecordingMetadataSet = new HashSet<RecordingMetadata>();
            // Fills the passed set with all metadata stored for the MF tool type and this vehicle.
            RecordingMetadataHelper.loadMetadata(ToolType.MF, allRecordingMetadataSet, vehicleData);

            if (!allRecordingMetadataSet.isEmpty())
            {
                for (RecordingMetadata recordingMetadata : allRecordingMetadataSet)
                {
                    //Only include recordings which end in .msav and match the vin specified
                    if (recordingMetadata.getRecordingFileName().contains(vin + "_")
                            && recordingMetadata.getCommsConfigurationFileName().endsWith(".msav"))
                    {
                        mmRecordingMetadataSet.add(recordingMetadata);
                    }
                }
            }
        }

        return mmRecordingMetadataSet;
    }

    /**
     * Returns a stream over the matching .mrec capture, or null if the configuration is missing,
     * does not end in .msav, or cannot be loaded. As a side effect it sets recordingDir, the
     * archive flag on the comms service and, on success, commsRecording.
     */
    private Stream createStreamFromRecording(RecordingMetadata recordingMetadata)
    {
        String configurationFileName = recordingMetadata.getCommsConfigurationFileName();
        LOG.info("MisfireMonitor : Loading Converters From RecordedConfig : " + configurationFileName);

        if (PlaybackFileManagerEvent.isArchiveRecording())
        {
            // Tells the comms service that an archive recording is being read before the
            // configuration is fetched from it.
            misfireMonitor.getCommsService().isArchiveRecordingLoaded(true);
            getRecordingDirectory();
            recordingDir = recordingDir + ARCHIVE_PATH;
        }
        else
        {
            if (misfireMonitor.isArhiveRecordingInfoEmpty())
            {
                // Drops the last five characters as the extension, so "run1.msav" gives "run1".
                // This runs before the .msav check below.
                String recName = recordingMetadata.getCommsConfigurationFileName();
                recName = recName.substring(0, recName.length() - 5);
                ArchiveRecordingInfo archiveRecordingInfo = MMManualRecordingWorker.addRecordingInfo(recordingMetadata.getVin(), recName);
                misfireMonitor.setArchiveRecordingInfo(archiveRecordingInfo);
            }

            misfireMonitor.getCommsService().isArchiveRecordingLoaded(false);
            getRecordingDirectory();
        }

        // The configuration is fetched by file name before the extension is checked.
        RecordedConfiguration recordedConfiguration = misfireMonitor.getCommsService().getRecordedConfiguration(configurationFileName);
        if (recordedConfiguration == null)
        {
            LOG.error("MisfireMonitor : Could not read RecordedConfiguration : RecordedConfiguration returned null ");
            return null;
        }
        if (!configurationFileName.endsWith(".msav"))
        {
            LOG.error("Config File not found");
            return null;
        }

        // Keeps the text before the first dot: "ABC_001.x.msav" gives "ABC_001.mrec". A name with
        // no dot is used whole, with ".mrec" added.
        String recordingFile = recordingMetadata.getRecordingFileName().split("\\.")[0] + ".mrec"; //Remove extension from recording file name and replace with .mrec
        File globalCaptureFile = new File(recordingDir, recordingFile);
        try
        {
            Recording restoredGlobalCaptureBuffer = recordedConfiguration.load(globalCaptureFile);
            // Set only after a successful load, so openRecording passes on null for every failure
            // path here.
            this.commsRecording = restoredGlobalCaptureBuffer;
            return restoredGlobalCaptureBuffer.createStreamView();
        }
        catch (IOException e)
        {
            LOG.error("load record file exception: ", e);
            return null;
        }
    }

    /**
     * Replaces recordingDir with the user's recording working directory. On UserServiceException
     * or NullPointerException the failure is logged and the old value stays.
     */
    private void getRecordingDirectory()
    {
        try
        {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            File recDir = commandInvoker.invoke(new GetRecordingWorkingDirectory());
            recordingDir = recDir.getPath();
        }
        catch (UserServiceException | NullPointerException e)
        {
            LOG.info("Failed to get recording working directory!", e);
        }
    }

    @Override
    public void abortRecord()
    {
        // The delete flag is set in both modes; only real mode also cancels the live record.
        misfireMonitor.setDeleteRecording(true);
        if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)))
        {
            try
            {
                // Any of the three listed cancel failures is only logged, so abortRecord returns
                // normally.
                misfireMonitor.getLiveRecord().cancel();
            }
            catch (RecordingStoppedException | NoSuchRecordingException | IOException e)
            {
                LOG.info("backup Recording failed to delete");
            }
        }
        else
        {
            LOG.info("This is fake mode");
        }
    }

}
