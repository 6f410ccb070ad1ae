package com.melbevan.fdt.application.cfr.upload.playback;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.mux.msg.MuxMessage;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.DidLookup;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.RecordedConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.EventFactory;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.VehicleCommsSampleImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.filebuffer.ReadableFileBuffer;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.filebuffer.SingleBufferRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.ConfigurationSerializerImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.pojo.PlaybackConfiguration;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.utils.io.json.JsonSerializerDeserializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class creates recording file using CFR csv file. File names get parsed to get device name and vin.
 * Comm signal is obtained from configuration files and metadata file which was parsed from CFR csv file is used to obtain the Signal objects.
 * After comm samples are created, recording is written using comm samples. 
 * 
 *
 */
public class CFRRecordingConverter 
{
	private static final String METADATA_FILE_EXT = ".cjson";
	private static final String REC_CONFIG_FILE_EXT = ".csav";
	private static final String RECORDING_FILE_EXT = ".crec";
    private final List<CFRRecordingImpl> openRecordings;
    private final ReentrantLock liveRecordingsLock = new ReentrantLock(false);
	private final ReentrantLock closedRecordingsLock = new ReentrantLock(false);
	private static final Logger LOG = LoggerFactory.getLogger(CFRRecordingConverter.class);
	private final File directory;
	private final ReentrantLock fileLock = new ReentrantLock();
	private String recordingExtension;
	private final ReentrantLock metaDataEventFileLock = new ReentrantLock(false);
	/** This map holds comms samples based on it's time stamp */
    private Map<Long,ArrayList<VehicleCommsSampleImpl>> commsSamples;
    /** This variable holds recorded configuration object which gives signal and did details */
    private RecordedConfigurationImpl recordedConfiguration;
    /** Recording meta data */
    private RecordingMetadata recordingMetadata;
    /** Recording file name */
    private String recordingName;
    /** Recording module */
	private String currentModuleName;
	/** Recording Vin */
	private String uploadVin;
	
    /**
     * Create CFR Recording Converter
     * @param recordingDirectory
     *            The current directory to be used for logging
     */
    public CFRRecordingConverter(File recordingDirectory)
    {
        this.directory = recordingDirectory;
        openRecordings = new ArrayList<CFRRecordingImpl>(2);
        recordingExtension = RECORDING_FILE_EXT;
    }
    
    
    /**
     * This will initialize CFR recording converter . It would obtain Recording Configuration object using csav file and obtains CFR recording metadata
     * and also create list of commsSamples
     * Parse vin from orignal file name , used for getting csav file and recording metadata
     * Recording csav file name can be retrieved from orignal file name and can be used for getting csav file to parse did and comm signal details
     * This will find a metadata file that has the CSAV file associated with the csav files present in the directory
     * @param recordingOriginalName
     * @param recordingDeviceName
     * @param name
     */
    public void initilizeRecordingConverter(String recordingOriginalName, String recordingDeviceName, String name) 
    {
    	// The VIN is the text before the first underscore of the original name, e.g. "V1_x" gives
    	// "V1". A name without an underscore makes indexOf return -1, and substring then throws.
    	uploadVin = recordingOriginalName.substring(0, recordingOriginalName.indexOf('_'));
    	recordingName = name;
    	try 
    	{
    		// The configuration is read from this converter's directory as the original name plus
    		// ".csav".
    		recordedConfiguration = getRecordConfiguration(recordingOriginalName + REC_CONFIG_FILE_EXT);
    		// Must run after uploadVin is set, because the metadata lookup filters by that VIN.
    		recordingMetadata = getCFRRecordMetadata(recordingDeviceName);
    		// A TreeMap keeps samples sorted by timestamp, so createRecording writes them in
    		// ascending time order. If either load above throws, this map is not replaced.
    		commsSamples = new TreeMap<Long,ArrayList<VehicleCommsSampleImpl>>();
    	} 
    	catch (IOException e) 
    	{
    		LOG.error("exception" + e);
		}
    }

    /**
     * This will load all the metadata files present in the directory and returns metadata file which has csav file same as the one present in the directory
     * This would parse all the meta data file and gets list of all metadata objects
     * For each metadata object do following
     * 1) get the previously parsed vin and compare with cfr metadata vin
     * 2) Read the csav file name from metadata object and compare with passed csav file name
     * 3) if step 1 and 2 are equal return the corresponding metadata object
     * @param strDeviceCSavFileName
     * @return RecordingMetadata
     */
	private RecordingMetadata getCFRRecordMetadata(String strDeviceCSavFileName) 
	{
		Set<RecordingMetadata> allRecordingMetadataSet = new HashSet<RecordingMetadata>();
		// uploadVin is passed as the filter here, so it has to be parsed before this call.
		RecordingMetadataHelper.loadMetadataWithVin(ToolType.CFR,allRecordingMetadataSet, uploadVin, GetCurrentVehicle.getCurrentVehicle());
		for (RecordingMetadata recMetadata : allRecordingMetadataSet) 
		{
			// The first matching element wins. HashSet iteration order is unspecified, so with
			// several matches the choice is not fixed. With none, null is returned and every later
			// signal lookup finds nothing.
			if (recMetadata.getCommsConfigurationFileName().contains(strDeviceCSavFileName) && recMetadata.getCommsConfigurationFileName().endsWith(REC_CONFIG_FILE_EXT)) 
			{
				return recMetadata;
			}
		}
		return null;
	}
    
	/**
	 * This will write comms samples into recording file
	 * @param name - Name which will be used to create recording filename
	 * @throws IOException
	 * @throws RecordingStoppedException
	 */
    public void createRecording(String name) throws IOException, RecordingStoppedException
    {
    	// The file is created even when there are no samples, so an empty recording can result.
    	CFRRecordingImpl recording = createRecordingFile(recordedConfiguration,
				name);
    	if (commsSamples != null) 
    	{
    		// Timestamps come out ascending. Samples with the same timestamp keep the order in
    		// which they were added.
    		try
    		{
    			for (Map.Entry<Long, ArrayList<VehicleCommsSampleImpl>> entry : commsSamples.entrySet()) 
    			{
    				for (VehicleCommsSampleImpl vehicleCommsSampleImpl : entry.getValue()) 
    				{
    					recording.writeEvent(vehicleCommsSampleImpl, entry.getKey());
    				}
    			}
    		}
    		finally
    		{
    			recording.stop();
    			recording.close();
    		}
    		return;
    	}
    	recording.stop();
		recording.close();    	
    }
    
    /**
    * This will convert the comm signals into comm sample and store it by timestamp   
    * @param nTimeStamp  - Timestamp of the actual data
    * @param szSigName   - Signal name
    * @param nData	     - Data value
    */
	public void addCommsSample(long nTimeStamp, String szSigName, long nData)
	{
		// Signals missing from the metadata or the configuration are dropped without a log entry.
		CommsSignal commsSignal = getSignalObject(szSigName);
		if (commsSignal != null) 
		{
			// This uses the same name and module match that getSignalObject just succeeded with,
			// so the -1 fallback is not expected here.
			long requestAddress = findModuleAddressFromSignal(szSigName);
			SubField subField = commsSignal.getSubField();
			Did did = commsSignal.getDid();
			Map<Did, ByteCollection> data = new HashMap<Did, ByteCollection>();
			// The value is laid out little-endian and then byte-swapped. The two steps belong
			// together; changing only one alters the recorded byte order.
			ByteCollection byteColData = ByteCollection.createFrom(writeToByteBuffer(nData, subField, did.getByteSize()));
			byteColData.swapByteOrder();
			data.put(did, byteColData);
			// Every signal sharing this DID at this address goes into the sample, not only the one
			// named.
			List<CommsSignal> signals = recordedConfiguration.getSignalsFor(requestAddress, did);
			createCommsSample(nTimeStamp, requestAddress, data, signals);
		}
	}
	
   /**
    * This will convert Byte buffer comm signal into comm sample and store it by timestamp   
    * @param nTimeStamp  - Timestamp of the actual data
    * @param szSigName   - Signal name
    * @param byteData    - Byte Buffer data
    */
	public void addCommsSample(long nTimeStamp, String szSigName, ByteBuffer byteData)
	{
		CommsSignal commsSignal = getSignalObject(szSigName);
		if (commsSignal != null) 
		{
			long requestAddress =  findModuleAddressFromSignal(szSigName);
			Did did = commsSignal.getDid();
			Map<Did, ByteCollection> data = new HashMap<Did, ByteCollection>();
			// The buffer is used as given, with no sizing or byte swap, unlike the long overload.
			data.put(did, ByteCollection.createFrom(byteData));
			List<CommsSignal> signals = recordedConfiguration.getSignalsFor(requestAddress,did);
			createCommsSample(nTimeStamp, requestAddress, data, signals);
		}
	}

	/**
	 * This will create CommsSample
	 * Using Java reflection get VehicleCommsSampleImpl  class constructors and pass the decode DMR signals to that constructor which would help in
	 * constructing the CommsSample 
	 * @param nTimeStamp
	 * @param requestAddress
	 * @param data
	 * @param signals
	 */
	private void createCommsSample(long nTimeStamp, long requestAddress, Map<Did, ByteCollection> data, List<CommsSignal> signals)
	{
		// Uses the first non-private constructor with four parameters. getDeclaredConstructors has
		// no defined order, so if several have four parameters the one picked is not fixed. If
		// none qualifies, no sample is stored and nothing is logged.
		Constructor<?>[] constructors = VehicleCommsSampleImpl.class.getDeclaredConstructors();
        for (Constructor<?> constructor : constructors)
        {
            if (!Modifier.isPrivate(constructor.getModifiers()))
            {
                // Needed because the chosen constructor may not be public.
                constructor.setAccessible(true);
                Class<?>[] paramTypes = constructor.getParameterTypes();
                if (paramTypes.length == 4) 
                {
                	updateVehicleCommsSampleImplData(nTimeStamp, requestAddress, data, signals, constructor);
                	break;
                }
            }
        }
	}

	/**
	 * This will update VehicleCommsSampleImpl data with time stamp, DID, data and signal
	 * @param nTimeStamp
	 * @param requestAddress
	 * @param data
	 * @param signals
	 * @param constructor
	 */
	private void updateVehicleCommsSampleImplData(long nTimeStamp, long requestAddress, Map<Did, ByteCollection> data, List<CommsSignal> signals, Constructor<?> constructor) 
	{
		// The sample's timestamp travels in this proxy message, since the constructor takes a
		// MuxMessage first.
		MuxMessage muxMsg = new VehicleCommsSampleProxy.PassThrMsgProxy(nTimeStamp);
        try 
        {
        	// Arguments must follow the constructor's parameter order: message, address, data map,
        	// signals. A mismatch ends in the catch below and the sample is dropped.
        	Object ob = constructor.newInstance(muxMsg,requestAddress,data , signals);
        	if (ob instanceof VehicleCommsSampleImpl) 
        	{
        		VehicleCommsSampleImpl outObj = (VehicleCommsSampleImpl) ob;
        		// Several samples can share one timestamp; each is appended to that timestamp's
        		// list.
        		if (!commsSamples.containsKey(nTimeStamp)) 
        		{
        			commsSamples.put(nTimeStamp, new ArrayList<VehicleCommsSampleImpl>());
				}
        		commsSamples.get(nTimeStamp).add(outObj);
        	}
	    } catch (InstantiationException|IllegalAccessException|IllegalArgumentException | InvocationTargetException e) 
		{
	    	LOG.error(e.getMessage(),e);
		}
	}
	
	/**
	 * This will find the signal from signal name and current Module
	 * @param sigName
	 * @return
	 */
	private Signal findSignalWithName(String sigName)
	{
		if (recordingMetadata != null) 
		{
			for (Signal currentSignal : recordingMetadata.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations().keySet()) 
			{
				String outStr = currentSignal.getSignalId();
				// Both the signal id and the module acronym are compared ignoring case.
				// currentModuleName must be set through setCurrentModule first; while it is null
				// nothing matches.
				if (sigName.equalsIgnoreCase(outStr) && currentSignal.getModule().getAcronym().equalsIgnoreCase(currentModuleName)) 
				{
					return currentSignal;
				}			
			}
		}

		return null;
	}
      
	/**
	 * Find the Module from the module name 
	 * If METADATA doesnt have any PCM signal selected and the module name is PCM then a default PCM module is created and passed.
	 * @param moduleName
	 * @return
	 */
	public Module findModuleFromSignal(String moduleName)
	{
		boolean isPCMSignalSelected = false;
		Module outputModule = null;
		if (recordingMetadata != null) 
		{
			for (Signal currentSignal : recordingMetadata.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations().keySet()) 
			{
				if (currentSignal.getModule().getAcronym().equalsIgnoreCase(moduleName)) 
				{
					// The lookup ignores case, but this check and the one below compare "PCM"
					// exactly.
					isPCMSignalSelected = moduleName.equals("PCM");
					outputModule = currentSignal.getModule();
					break;
				}
			}
			// With no PCM signal in the metadata, a module built from fixed values is returned.
			// Other unmatched names, or missing metadata, yield null.
			if ("PCM".equals(moduleName) && !isPCMSignalSelected) 
			{
				Module module = new Module(2016, moduleName);
				module.setSpec("GGDS");
				Signal pcmIgnSw = new Signal(235,42079,"IGN_SW",26,26,"GGDS",module,null,"Ignition switch",null);
				outputModule = pcmIgnSw.getModule();
			}
		}
		return outputModule;
	}
	
	/**
	 * Based on signal module name find the request node address
	 * @param sigName
	 * @return
	 */
	private int findModuleAddressFromSignal(String sigName) 
	{
		// No null check here; this is reached only after getSignalObject found a signal, which
		// requires metadata.
		for (Signal currentSignal : recordingMetadata.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations().keySet()) 
		{
			String outStr = currentSignal.getSignalId();
			if (sigName.equalsIgnoreCase(outStr) && currentSignal.getModule().getAcronym().equalsIgnoreCase(currentModuleName)) 
			{
				return currentSignal.getModule().getNodeAddress();
			}			
		}
		// -1 means no signal with this name exists for the current module.
		return -1;
	}

	/**
	 * Parse did and comm signal of that did and if the signal match with the passed signal then 
	 * returns that signal
	 * @param mdlSignal
	 * @return
	 */
	private CommsSignal getCommsSignal(Signal mdlSignal) 
	{
        // Several signals can share one DID. The LSB/MSB pair picks out this one, and null is
        // returned if no bit range matches.
        Did did = recordedConfiguration.getDid(mdlSignal.getNodeAddress(), mdlSignal.getName());
        List<CommsSignal> list = recordedConfiguration.getSignalsFor(mdlSignal.getNodeAddress(), did);
		for (CommsSignal commsSignal : list) 
		{  
			if (mdlSignal.getLsb() == commsSignal.getSubField().getLeastSigBit()
					&& mdlSignal.getMsb() == commsSignal.getSubField().getMostSigBit())
			{
				return commsSignal;				
			}
		}
		return null;		
	}

	/**
	 * This will compute size of the data based on LSB and MSB and write the data value at that position.
	 * @param nData
	 * @param subField
	 * @param nSigLen
	 * @return ByteBuffer
	 */
	private ByteBuffer writeToByteBuffer(long nData, SubField subField,
			long nSigLen) 
	{
		// A 3-byte DID gets 4 bytes so the putInt below fits. For example, LSB 0 and MSB 23 give
		// index 0 and size 3, and putInt writes bytes 0..3.
		ByteBuffer buffer = ByteBuffer.allocate((int) (nSigLen));
		if (nSigLen == 3)
			buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);		
		
		// The byte offset is LSB/8 and the size is the number of bytes the bit range spans. For
		// example, LSB 8 and MSB 23 give index 1 and size 2, so a short is written at byte 1.
		// Sizes above 4 write nothing and leave zeros. The casts keep only the low bytes of nData.
		int index = (int) (subField.getLeastSigBit() / 8);
		long dataSize = (subField.getMostSigBit() / 8 - index) + 1;
		
		if (dataSize == 2)
        {
            buffer.putShort(index, (short) nData);
        }
        
        if (dataSize == 4)
        {
            buffer.putInt(index, (int) nData);
        }
        
        if (dataSize == 3)
        {
            buffer.putShort(index, (short) nData);
            buffer.put(index + 2, (byte) (nData >> 16));
        }
        
        if (dataSize == 1)
        {
            buffer.put(index, (byte) nData);
        }
		
		return buffer;
	}

	/**
	 * Create Recording Configuration object using the given file 
	 * @param metadataFileName
	 * @return RecordedConfigurationImpl
	 * @throws IOException
	 */
	private RecordedConfigurationImpl getRecordConfiguration(
			String metadataFileName) throws IOException 
	{
		// The stream is closed in the finally block even when load throws.
		FileInputStream inputStream = null;
		try
        {
			File configSaveFile = new File(directory, metadataFileName);
			inputStream = new FileInputStream(configSaveFile);
			ConfigurationSerializerImpl configurationSerializer = new ConfigurationSerializerImpl();
            PlaybackConfiguration playbackConfiguration = configurationSerializer.load(inputStream);
            return new RecordedConfigurationImpl(playbackConfiguration);
        }
        finally
        {
            if (inputStream != null)
            {
                inputStream.close();
            }
        }
	}
	
	/**
     * Set the recording extension.
     * 
     * @param extension
     *            the extension for recording files
     */
    public void setRecordingExtension(String extension)
    {
        // A null extension falls back to ".rrec", not the ".crec" set in the constructor.
        if (extension != null)
        {
            this.recordingExtension = extension;
        }
        else
        {
            this.recordingExtension = ".rrec";
        }
    }
	
	/**
	 * Creates recording
	 * @param lookup
	 * @param name
	 * @return CFRRecordingImpl
	 * @throws IOException
	 */
    public CFRRecordingImpl createRecordingFile(DidLookup lookup, String name) throws IOException
    {
        // Lock order here is liveRecordingsLock, then metaDataEventFileLock, then fileLock inside
        // createRecording.
        liveRecordingsLock.lock();
        try
        {
            CFRRecordingImpl newRecording;
            String fileName = name + recordingExtension;
            final File file = new File(directory, fileName);
            metaDataEventFileLock.lock();
            try
            {
                newRecording = createRecording(lookup, name, file);
                
                LOG.debug(".crec file has created in directory: {}", file);
            }
            finally
            {
                metaDataEventFileLock.unlock();
            }
            // Registered so closeRecordings can stop it later.
            openRecordings.add(newRecording);

            return newRecording;
        }
        finally
        {
            liveRecordingsLock.unlock();
        }
    }
    
    /**
     * Creates CFRRecordingImpl
     * @param lookup
     * @param name
     * @param file
     * @return CFRRecordingImpl
     * @throws IOException
     */
    private CFRRecordingImpl createRecording(DidLookup lookup, String name, File file) throws IOException
    {
        fileLock.lock();
        try
        {
            return new CFRRecordingImpl(this, lookup, name, file);
        }
        finally
        {
            fileLock.unlock();
        }
    }
    
    /**
	 * Stops the given CFR recording
	 * @param liveRecording
	 * @throws IOException
	 */
	public void stop(CFRRecordingImpl liveRecording) throws IOException 
	{
		// Both locks are reentrant, so closeRecordings can call this while already holding
		// liveRecordingsLock. stopImpl throws IllegalStateException if the recording is already
		// stopped.
		liveRecordingsLock.lock();
		try 
		{
			closedRecordingsLock.lock();
			liveRecording.stopImpl();
			liveRecording.close();
			openRecordings.remove(liveRecording);
		} 
		finally 
		{
			closedRecordingsLock.unlock();
			liveRecordingsLock.unlock();
		}
	}
    
    /**
     * This will close the recording
     */
    public void closeRecordings()
    {
        liveRecordingsLock.lock();
        try
        {
            // iterate over a copy, since stop() also removes from openRecordings
            Iterator<CFRRecordingImpl> iter = new ArrayList<CFRRecordingImpl>(openRecordings).iterator();
            while (iter.hasNext())
            {
               CFRRecordingImpl rec = iter.next();
                try
                {
                    // Only live recordings are stopped; ones already stopped are just
                    // unregistered.
                    if (rec.isLive())
                    {
                        stop(rec);
                    }
                    // For a live recording stop has already removed it, so this remove finds
                    // nothing.
                    openRecordings.remove(rec);
                }
                catch (IOException e)
                {
                    LOG.error("IOException: ", e);
                }
            }
        }
        finally
        {
            liveRecordingsLock.unlock();
        }
    }
    
    /**
     * Opens the recording file helps in reading 
     * @param lookup
     * @return List
     * @throws IOException
     */
    public List<Recording> getAllRecordings(DidLookup lookup) throws IOException
    {
        liveRecordingsLock.lock();
        try
        {
            // only get files that match the recording extension.
            File[] recordingFiles = directory.listFiles(new FilenameFilter() 
            {
                @Override
                public boolean accept(File dir, String name) 
                {
                    // Files whose names start with "RB-channel" are skipped even when the
                    // extension matches.
                    return (!name.startsWith("RB-channel") && name.endsWith(recordingExtension));
                }
            });

            ArrayList<Recording> result = new ArrayList<Recording>();
            
            // listFiles returns null if the directory is missing or cannot be read.
            if(recordingFiles != null)
            {
                for (File rec : recordingFiles) 
                {
                	if (rec != null) 
                	{
                		ReadableFileBuffer buffer = new ReadableFileBuffer(rec);
                		result.add(new SingleBufferRecording(rec.getName(), EventFactory.SINGLETON, buffer, lookup));
                	}
                }
            }
            return result;
        }
        finally
        {
            liveRecordingsLock.unlock();
        }
    }
    
    /**
	 * update the Trigger time stamp of recording configuration metadata.
	 * 
	 * @param mnVDRTriggerTimestamp
	 */
    public void updateTriggerTimeStamp(long mnVDRTriggerTimestamp)
    {
		if (recordingMetadata != null)
		{
			recordingMetadata.getLiveDisplayConfiguration().setRecordingStartTime(mnVDRTriggerTimestamp);
		}
    }
    
    /**
	 * update the  last time stamp of recording configuration metadata.
	 * 
	 * @param nLastTimeStamp
	 */
	public void updateRecordingLastTimeStamp(long nLastTimeStamp)
	{
		if (recordingMetadata != null)
		{
			recordingMetadata.getLiveDisplayConfiguration().setRecordingEndTime(nLastTimeStamp);
		}
	}
    
    /**
	 * update the  FirstTimeStamp of recording configuration metadata.
	 * 
	 * @param nFirstTimeStamp
	 */
    public void updateRecordingFirstTimeStamp(long nFirstTimeStamp)
    {
		if (recordingMetadata != null)
		{
			recordingMetadata.getLiveDisplayConfiguration().setFirstSampleTime(nFirstTimeStamp);
		}
    }
	
	/**
	 * updates the metadata file.
	 * 
	 * @param szCsavFileName
	 */
	public void updateMetadataFile(String szCsavFileName)
	{
		if (recordingMetadata != null)
		{
			// The loaded metadata, including any times set by the update methods, is written back
			// to its own file first.
			File metadataFile = new File(directory, recordingMetadata.getRecordingFileName());
			JsonSerializerDeserializer serializerDeserializer = new JsonSerializerDeserializer();
			try 
			{
				serializerDeserializer.writeValue(metadataFile, recordingMetadata);
			}
			catch (IOException e)
			{
				LOG.error(e.getMessage(), e);
			}
			
			// A second metadata file is then written under the new recording name. For example,
			// "R1" gives "R1.cjson" pointing to "R1.csav". It shares the same live display
			// configuration object. It is also kept as the vehicle's recording metadata, which
			// lists the recording for playback.
			String newMetaFileName = recordingName + METADATA_FILE_EXT;
			String newCSAVFileName = recordingName + REC_CONFIG_FILE_EXT;
			// May be null if the name does not parse.
			Date date = getDate(szCsavFileName);
			RecordingMetadata newrecordingMetaData = new RecordingMetadata(newMetaFileName, 
					date, recordingMetadata.getLiveDisplayConfiguration(), recordingMetadata.getVin(), 
					newCSAVFileName, recordingMetadata.getSystems(), newMetaFileName);
			File newmetadataFile = new File(directory, newMetaFileName);
			JsonSerializerDeserializer newserializerDeserializer = new JsonSerializerDeserializer();
			try 
			{
				newserializerDeserializer.writeValue(newmetadataFile, newrecordingMetaData);
			}
			catch (IOException e)
			{
				LOG.error(e.getMessage(), e);
			}
			RecordingMetadataHelper.saveMetadata(newMetaFileName, newrecordingMetaData,
					new HashMap<Class<?>, Class<?>>());
		}
	}
	
	/**
	 * Parses the date/time part of the given file name and returns it 
	 * @param fileName
	 * @return
	 */
	private Date getDate(String fileName) {
		// The date/time is the text between the first and the last underscore, with inner
		// underscores removed; "V_d1_d2_x" gives "d1d2". A name with fewer than two underscores
		// makes the start index pass the end index, and subSequence throws.
		String dateAndTimeValue = fileName.subSequence(fileName.indexOf('_')+1, fileName.lastIndexOf('_')).toString();
		String dateTime = dateAndTimeValue.replace("_", "");
		Locale userLocale = Translator.getLocale();
		// Expects 14 digits, split into year, month, day, hour, minute and second fields.
		DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", userLocale);
		formatter.setTimeZone(TimeZone.getDefault());
		try 
		{
			return formatter.parse(dateTime);
		} 
		catch (ParseException e) 
		{
			LOG.error("Parsing date");
		}
		return null;
	}
	
	/**
	 * Get CommsSignal from signal name
	 * @param szSigName
	 * @return
	 */
	public CommsSignal getSignalObject(String szSigName)
	{
		// null when the name is not in the metadata for the current module.
		Signal findSig = findSignalWithName(szSigName);
		if (findSig == null) {
			return null;
		}
		return getCommsSignal(findSig);
	}
	
	/**
	 *  Get Signal  from signal name
	 * @param szSigName
	 * @return
	 */
	public Signal getSignalObjectForGetConverterValue(String szSigName)
	{
		return findSignalWithName(szSigName);
	}
	
	/**
	 * Set current Module name using the given value
	 * @param szModuleName - Current Module name.
	 */
	public void setCurrentModule(String  szModuleName)
	{
		currentModuleName = szModuleName;
	}
}
