/*
 * Rebuilds a power balance playback from a saved recording. openRecording resolves the user's
 * recording directory, loads the comms configuration and the matching recording file into a
 * stream, and feeds each comms sample to a signal processor that fills a cylinder data buffer. It
 * then derives a trigger position and a screen configuration and wraps them in a
 * PowerBalanceRecording. Fields carry state between these steps: the firing order, additional
 * index and deactivation flag read from the metadata are reused by createScreenConfiguration,
 * which therefore needs openRecording to run first. commsRecording is set as a side effect of
 * building the stream, and the comms service is looked up lazily and cached.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.PBScreenConfiguration;
import com.melbevan.fdt.hmi.powerbalance.recording.PowerBalanceRecording;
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

/**
 * PowerBalanceRecordingMangementCommandReceiver implementation Class.
 * <p>
 * This class is the receiver to handle Recording Lifecycle Management Commands for the PowerBalance Tool.
 * </p>
 *
 */
public class PbRecordingCommandReceiver implements PowerBalanceRecordingMangementCommandReceiver
{
	// local instance of Logger
    private static final Logger LOG = LoggerFactory.getLogger(PbRecordingCommandReceiver.class);

    /**
     * Holds the cylinder data for the current playback; on success it is replaced by the
     * processor's own buffer, so the returned recording shares the buffer the samples were written
     * into.
     */
    private PBDataBuffer pbDataBufferRec;

    /**
     * Null until getCommsService first succeeds; a failed lookup leaves it null, so the next call
     * tries again.
     */
    private Comms commsService = null;

    /**
     * Keeps its previous value, initially empty, when the directory lookup fails; the
     * configuration path is then just the separator and the file name.
     */
    private String recordingDir = "";
    
    /** Comms recording associated to this PB recording */
    private Recording commsRecording;

    /**
     * Group id text from the live display configuration; it is parsed to an int in both
     * openRecording and createScreenConfiguration, and 0 is used when it is not numeric.
     */
    private String addIdxVal = "";

    /**
     * Comma-separated firing order; the element count gives the cylinder count, so "1,3,4,2" means
     * 4 cylinders.
     */
    private String originalFiringOrder;
    
    /** index of PCM node */
    static final int PCM_NODE_ADDRESS = 0x7e0;

	/** The Constant PBD_MAX_CYL_VAL. */
	static final int PBD_MAX_CYL_VAL_4 = 50;
	/**
	 * Graph upper bounds per cylinder count; createScreenConfiguration falls back to the
	 * 8-cylinder value for any count other than 4, 6 or 10.
	 */
	static final int PBD_MAX_CYL_VAL_6 = 50; 
	static final int PBD_MAX_CYL_VAL_8 = 40;
	static final int PBD_MAX_CYL_VAL_10 = 40;

	/** The Constant PBD_MIN_CYL_VAL. */
	static final int PBD_MIN_CYL_VAL_4 = -75;
	/**
	 * Graph lower bounds, paired with the upper bounds of the same cylinder count.
	 */
	static final int PBD_MIN_CYL_VAL_6 = -75;
	static final int PBD_MIN_CYL_VAL_8 = -60;
	static final int PBD_MIN_CYL_VAL_10 = -60;

	/** constant for archived recording path */
	private static final String ARCHIVE_PATH = "\\archive";

	/**
	 * True when the VIN description in the metadata is non-null; passed on as the cylinder
	 * deactivation widget setting.
	 */
	private boolean cylDe = false;
    
    /* (non-Javadoc)
     * @see com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceRecordingMangementCommandReceiver
     * #openRecording(com.melbevan.otx.services.vehicle.model.RecordingMetadata)
     */
    @Override
    public PowerBalanceRecording openRecording(RecordingMetadata recordingMetadata)
    {

    	// get the recording working directory for the user
        getRecordingDirectory();
        // Cleared first so a failed load does not attach the previous playback's comms recording
        // to the new result.
        commsRecording = null;

        // Original firing order from recording metadata live display
        originalFiringOrder = recordingMetadata.getLiveDisplayConfiguration().getSystemId();

        // additional index from recording metadata live display
    	addIdxVal = recordingMetadata.getLiveDisplayConfiguration().getGroupId();

        // get the information regarding the cylinder de-activation feature
        cylDe = (recordingMetadata.getVin().getDescription() == null) ? false : true;

        // Stays 0 when the stream cannot be built, because the IOException path skips the trigger
        // calculation.
        int trigPos = 0;
        
        // get the number of cylinders from recording
        int numOfCylndr = originalFiringOrder.split(",").length;

        // A fresh empty buffer is set first so the returned recording still has one if stream
        // creation fails.
        pbDataBufferRec = new PBDataBuffer();
        try
        {
            Stream stream = createStreamFromRecording(recordingMetadata);
            if (stream == null)
            {
                // Thrown only to reach the catch below, which logs it and skips all sample
                // processing.
                throw new IOException("Recording stream could not be created");
            }
            StreamWrapper streamWrapper = new StreamWrapper(stream);
            StreamVariable variable = new StreamVariable(streamWrapper);

            // Failures in processModule are only logged, so getFinalSignals is still read
            // afterwards with whatever signals it holds.
            SystemSelectHMI systemSelect = new SystemSelectHMI(originalFiringOrder, addIdxVal);
            try
            {
                // call the processModule method of system select modules.
                systemSelect.processModule();
            } catch (VehicleServiceException e1)
            {
                LOG.error(e1.getMessage());
            } catch (ComplexToolException e1)
            {
                LOG.error(e1.getMessage());
            } catch (FdtCommsException e1)
            {
                LOG.error(e1.getMessage());
            }    
     
            List<Signal> signalsListWrapper = systemSelect.getFinalSignals();


            int addIdx;
            try
            {
                addIdx = Integer.parseInt(addIdxVal);
            } catch (NumberFormatException e)
            {
                LOG.error("Failed to convert the value of addIdxVal to a number!", e);
                addIdx = 0;
            }

            // The processor owns the buffer it fills; taking that buffer right after construction
            // means every processed sample lands in pbDataBufferRec.
            ProcessPowerBalanceSignalsHMI pbSignalLiveProcessor = new ProcessPowerBalanceSignalsHMI(signalsListWrapper, variable, addIdx,
                    numOfCylndr, originalFiringOrder);
            
            pbDataBufferRec = pbSignalLiveProcessor.getPBDataBuffer();
            
            // Reads until getAvailable reports zero; non-sample events are logged and dropped, and
            // a BufferOverflowException on one read is logged before the count is refreshed and
            // the loop goes on.
            int streamAvailable = stream.getAvailable();

            // process the stream of data
            while (streamAvailable > 0)
            {
                try
                {
                    DaqEvent daqEvent = stream.read();
                    if (daqEvent.getType() == EventType.COMMS_SAMPLE)
                    {
                        VehicleCommsSample vehicleCommsSample = (VehicleCommsSample) daqEvent;
                        // call the processCommsSample method
                        pbSignalLiveProcessor.processCommsSample(vehicleCommsSample);
                    }
                    else
                    {
                        LOG.error("Playback - UNKNOWN streamAvailable = " + streamAvailable);
                    }
                    
                } 
                catch (BufferOverflowException e)
                {
                    LOG.error("Failed to proecess a DaqEvent", e);
                }
                streamAvailable = stream.getAvailable();
            }
            // Find and record timestamps for the first and last sample
            int recordingFirstSampleTimestampMs = 0;
            int recordingLastSampleTimestampMs = 0;
            try{
                // Both timestamps come from the first cylinder entry of the first and last
                // buffered samples, cast to int; an empty buffer throws NoSuchElementException and
                // leaves both at 0.
                final PBCylinderData firstPbCylinderData = pbDataBufferRec.getFirst();
                recordingFirstSampleTimestampMs = (int) firstPbCylinderData
                        .getCylinderData().get(0).getTimestamp();
                LOG.info("recordingFirstSampleTimestampMs: " + recordingFirstSampleTimestampMs);
                
                final PBCylinderData lastPbCylinderData = pbDataBufferRec.getLast();
                recordingLastSampleTimestampMs = (int) lastPbCylinderData
                        .getCylinderData().get(0).getTimestamp();
                LOG.info("recordingLastSampleTimestampMs: " + recordingLastSampleTimestampMs);
            } catch (NoSuchElementException e) {
                LOG.error("No samples found in data buffer!", e);
            } catch (IndexOutOfBoundsException e) {
                LOG.error("No cylinder data found in sample!", e);
            }
            
            
            // Calculate Trigger position at 60% of the recording duration
            final int dur = recordingLastSampleTimestampMs - recordingFirstSampleTimestampMs;
            // Places the trigger 60% of the way through, using integer division: first 1000 and
            // last 11000 give a duration of 10000 and a trigger at 7000.
            trigPos = recordingFirstSampleTimestampMs + ((dur * 6)/10);
            
        } catch (IOException e)
        {
            LOG.error("Failed to process recordings", e);
        }
        
        // Create screen configuration
        PBScreenConfiguration pbConfig = createScreenConfiguration(numOfCylndr);
        LOG.info("Initial PBCylinderData set....");
        PowerBalanceRecording recording = new PowerBalanceRecording(pbConfig, pbDataBufferRec,trigPos);
        // Null here when the recording file could not be loaded.
        recording.setCommsRecording(this.commsRecording);
        // Clear local file cache
        Common.clearMdxHelperCache();
        return recording;
    }

    /**
     * Creates the screen configuration.
     *
     * @param numOfCylndr the number of cylinders
     * @return the PB screen configuration.
     */
    public PBScreenConfiguration createScreenConfiguration(int numOfCylndr)
    {
        // Reads cylDe, addIdxVal and originalFiringOrder as left by openRecording; calling this
        // earlier fails on the null firing order.
        PBScreenConfiguration pbScreenConfiguration = new PBScreenConfiguration();
        pbScreenConfiguration.setCylinderDeactivationWidget(cylDe);

        int addIdx;
		try
		{
			addIdx = Integer.parseInt(getAddIdxVal());
		} catch (NumberFormatException e)
		{
			LOG.error("Failed to convert the value of addIdxVal to a number!", e);
			addIdx = 0;
		}
        pbScreenConfiguration.setAddIdx(addIdx);


        // get the cylinder numbers from cylinder firing order received from recording parameters
        List<Integer> cylNumbers = new ArrayList<>();
        
        // Each element must parse as an int without surrounding spaces, otherwise
        // NumberFormatException propagates to the caller, because nothing here catches it.
        String[] cylFiringOrdr = originalFiringOrder.split(",");
        for (String firingOrder : cylFiringOrdr)
        {
            cylNumbers.add(Integer.parseInt(firingOrder));
        }

        // first and last cylinder numbers right and left will be added to the graph to display
        final int lastCylinder = cylNumbers.get(cylNumbers.size() - 1);
        final int prevCylinder = cylNumbers.get(0);
        cylNumbers.add(0, lastCylinder);
        cylNumbers.add(prevCylinder);

        pbScreenConfiguration.setCylinderNumbers(cylNumbers);

        // set maximum and  minimum cylinder values for graph
        int maxValue = 0;
        int minValue = 0;
        // 4 and 6 cylinders use 50 and -75, and 10 cylinders uses 40 and -60; every other count,
        // including 8, gets 40 and -60.
        if (numOfCylndr == 4)
        {
            maxValue = PBD_MAX_CYL_VAL_4;
            minValue = PBD_MIN_CYL_VAL_4;
        } else if (numOfCylndr == 10)
        {
            maxValue = PBD_MAX_CYL_VAL_10;
            minValue = PBD_MIN_CYL_VAL_10;
        } else if (numOfCylndr == 6)
        {
            maxValue = PBD_MAX_CYL_VAL_6;
            minValue = PBD_MIN_CYL_VAL_6;
        } else // 8 cylinder and any other count
        {
            maxValue = PBD_MAX_CYL_VAL_8;
            minValue = PBD_MIN_CYL_VAL_8;
        }
        pbScreenConfiguration.setMaxCylDiff(maxValue);
        pbScreenConfiguration.setMinCylDiff(minValue);
        return pbScreenConfiguration;
    }

    /**
     * Gets the recording directory and stores it in recordingDir.
     */
    private void getRecordingDirectory()
    {
        // get the recording working directory from user service
        try
        {
            // A null invoker or a null returned directory raises NullPointerException, which is
            // caught with the service error, logged, and leaves recordingDir unchanged.
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            final File recDir = commandInvoker.invoke(new GetRecordingWorkingDirectory());
            recordingDir = recDir.getPath();
        } catch (UserServiceException | NullPointerException e)
        {
            LOG.info("Failed to get recording working directory!", e);
        }
    }

    /**
     * Creates the stream from recording.
     *
     * @param recordingMetadata the metadata of recording
     * @return the stream
     */
    private Stream createStreamFromRecording(RecordingMetadata recordingMetadata)
    {
        Stream stream = null;

        //  Get info necessary to create DaqEventConverters and associated StreamVariables from RecordingMetaData
        String configurationFileName  = recordingMetadata.getCommsConfigurationFileName();

        RecordedConfigurationImpl impl = null;
        LOG.info("PowerBalance : Loading Converters From RecordedConfig : " + configurationFileName);
        // Archived recordings are read from a sub-directory; in both branches the comms service is
        // told which kind of recording is being loaded.
        String playbackDir = this.recordingDir;
        
        // archived recordings are located in a sub-directory of the recording directory
        if(PlaybackFileManagerEvent.isArchiveRecording()){
        	playbackDir = playbackDir + ARCHIVE_PATH;
        	getCommsService().isArchiveRecordingLoaded(true);
        }
        else{
        	getCommsService().isArchiveRecordingLoaded(false);
        }
        
        FileInputStream savedFile = null;
        try {
            // The configuration path is playbackDir, then the platform separator, then the file
            // name from the metadata.
            savedFile = new FileInputStream(playbackDir + File.separator + configurationFileName);
            ConfigurationSerializerImpl serial = new ConfigurationSerializerImpl();

            // If the file is missing, impl stays null and the method returns null below; the
            // finally block closes the input stream whatever happens.
            PlaybackConfiguration playbackConfiguration = serial.load(savedFile);
            impl = new RecordedConfigurationImpl(playbackConfiguration);
        } catch (FileNotFoundException e1) {
            LOG.error("exception", e1);
        } finally {
            if (null != savedFile) {
                try {
                    savedFile.close();
                } catch (IOException e) {
                    LOG.error("close config file", e);
                }
            }
        }
        /**
         * Translate Recording file to Stream
         */
        if (null == impl) {
            LOG.error("PowerBalance : Could not read RecordedConfiguration : RecordedConfiguration returned null ");
        } else {
            // Only configuration names ending in ".psav" are accepted; any other name returns null
            // even though the configuration loaded.
            if(!(configurationFileName.endsWith(".psav"))) {
                LOG.error("Config File not found");
                return null;
            }
            // Keeps the text before the first dot and adds ".prec", so "run1.dat" becomes
            // "run1.prec" and "a.b.rec" becomes "a.prec", resolved inside playbackDir.
            String recordingFile = recordingMetadata.getRecordingFileName().split("\\.")[0]+".prec";
            File globalCaptureFile = new File(playbackDir, recordingFile);
            try {
                // The loaded Recording is kept as commsRecording so openRecording can attach it,
                // and the returned stream is a view over it; on IOException the stream is null.
                final Recording restoredGlobalCaptureBuffer = ((RecordedConfiguration) impl).load(globalCaptureFile);
                this.commsRecording = restoredGlobalCaptureBuffer;
                stream = restoredGlobalCaptureBuffer.createStreamView();
            } catch (IOException e) {
            	LOG.error("load record file exception: ", e);
            	stream = null;
            }
        }
        return stream;
    }

    /**
     * Gets the Comms service.
     *
     * @return the Comms service
     */
    public Comms getCommsService() {
        // Lazy lookup through the service manager; the result is cached only when the lookup
        // succeeds.
        if (this.commsService == null) {
            try {
                this.commsService = ServiceManagerFactory.getInstance().getServiceManager().getService(Comms.class);
            } catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
                LOG.error("getCommsService failed", e);
            }
        }
        return this.commsService;
    }

    /**
     * Intentionally empty; playback loading here has no abort handling.
     */
    @Override
    public void abortRecord()
    {
        // do nothing
    }
    
    /**
	 * This method returns the value of addIdxVal.
	 * @return addIdxVal
	 */
	public String getAddIdxVal()
	{
		// Read by createScreenConfiguration, so it reflects the group id from the last
		// openRecording call.
		return addIdxVal;
	}

}
