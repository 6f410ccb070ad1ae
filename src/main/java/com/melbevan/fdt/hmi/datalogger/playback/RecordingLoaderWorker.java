/*
 * Loads one recording on a separate HMI thread and pushes its contents to registered listeners
 * through callbacks. run() first waits, under a class-wide lock, while the static playback state
 * shared by all instances is LOADING. It then announces the start and fetches the recording
 * through the command invoker. Depending on the fake-connection check and the file name, it shows
 * an error, generates a simulated sine wave, or drains the recording's event stream into two
 * lazily started parallel loader workers. Trigger events update a trigger-id map that is handed to
 * listeners. Both branches of run() end by sending listeners a completion callback with a success
 * flag.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.commands.CFRRecordingGetRecordingCommand;
import com.melbevan.fdt.hmi.datalogger.commands.RecordingGetRecordingCommand;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.MeasurementModuleDataParser;
import com.melbevan.fdt.hmi.datalogger.playback.parallelloader.LinkSignalParallelLoaderWorker;
import com.melbevan.fdt.hmi.datalogger.playback.parallelloader.MeasurementSignalParallelLoaderWorker;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;
import com.melbevan.fdt.hmi.datalogger.recording.RecordingData;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopup;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopupHelper;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerUtils;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MetaDataEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.BufferOverflowException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.TriggerCollectionEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.TriggerCollectionEventType;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance carries one recording's metadata plus per-load state such as the trigger map and
 * the parallel workers, which run() fills and clears.
 */
public class RecordingLoaderWorker implements Runnable {
	private static final Logger LOG = LoggerFactory.getLogger(RecordingLoaderWorker.class);
	/**
	 * Recording file names with this suffix have a companion measurement module data file, found
	 * by swapping the suffix for ".direc".
	 */
	private static final String DL_REC_METADATA_EXT = ".djson";		

	/**
	 * This same list object is passed to each parallel loader worker's constructor, and those
	 * workers deliver the sample callbacks.
	 */
	private List<RecordingLoaderWorkerListener> listeners = new ArrayList<RecordingLoaderWorkerListener>();
	private RecordingMetaVehicleFile recordingData;

	/**
	 * Maps trigger id to a map of signal id to the last trigger time. It is seeded from the signal
	 * configurations before streaming and overwritten on each ADDED trigger event.
	 */
	private Map<Integer, Map<String, Long>> triggerSignalMap = new HashMap<Integer,Map<String, Long>>();

	// parallel stream workers
	private LinkSignalParallelLoaderWorker linkSignalParallelLoaderWorker;
	/**
	 * Each worker is created on the first stream event of its kind and set back to null once the
	 * stream is drained. A recording with no measurement samples therefore never starts the
	 * measurement worker.
	 */
	private MeasurementSignalParallelLoaderWorker measurementSignalParallelLoaderWorker;
	
	/**
	 * Replaced in run() by the recording's own configurations before getMeasurementModuleDataFile
	 * reads it for the VCMM signal check.
	 */
	private Map<Signal,SignalLiveDisplayConfiguration> signalConfigMap = new HashMap<Signal, SignalLiveDisplayConfiguration>();

	/**
	 * Static, so every loader instance sees one shared state. Volatile, so a write from one
	 * loader's thread is seen by another loader polling it in run().
	 */
	private static volatile PlaybackState playbackState = PlaybackState.UNLOADED;
	/**
	 * Class-wide monitor, so only one worker at a time runs the wait-and-announce block at the
	 * start of run().
	 */
	private static final Object LOAD_LOCK = new Object();

	public RecordingLoaderWorker(RecordingMetaVehicleFile recordingData) {
		this.recordingData = recordingData;
	}

	public void addRecordingLoaderWorkerListener(RecordingLoaderWorkerListener recordingLoaderWorkerListener) {
		listeners.add(recordingLoaderWorkerListener);
	}

	public void removeRecordingLoaderWorkerListener(RecordingLoaderWorkerListener recordingLoaderWorkerListener) {
		listeners.remove(recordingLoaderWorkerListener);
	}

	/**
	 * The state is set to LOADING inside the loop, so it changes only when at least one listener
	 * is registered.
	 */
	private void notifyLoadingStarted() {
		for (RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
			
			playbackState = PlaybackState.LOADING;
			recordingLoaderWorkerListener.loadingStarted(this.recordingData.getMetaData().getRecordingFileName());
		}
	}

	private void notifyPrepareHmi(Recording recording) {
		for (RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
			recordingLoaderWorkerListener.prepareHmi(recording,recordingData.getMetaData().getLiveDisplayConfiguration());
		}
	}

	private void notifySimulatedUpdateHmiData(long timestamp, SignalId signalId, ByteCollection rawValue) {
		for (RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
			recordingLoaderWorkerListener.updateSimulatedHmiData(timestamp, signalId, rawValue);
		}
	}
	
	private void notifyUpdateMeasurementModuleDataParser(MeasurementModuleDataParser measurementModuleDataParser) {
		for (RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
			recordingLoaderWorkerListener.updateMeasurementModuleDataParser(measurementModuleDataParser);
		}
	}
		
	/**
	 * Each listener gets the same success flag and recording. Setting PAUSED moves the state off
	 * LOADING, which lets a worker waiting in run() proceed, but only when at least one listener
	 * is registered.
	 */
	private void notifyLoadingComplete(boolean success, RecordingMetaVehicleFile recordingData, Recording recording) {
		for (RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
			recordingLoaderWorkerListener.loadingComplete(success, recordingData, recording);
			
			playbackState = PlaybackState.PAUSED;
			
		}
	}

	/**
	 * Passes the worker's own map rather than a copy, so a listener holding it sees later trigger
	 * updates.
	 */
	public void notifyUpdateHmiTriggerInformation() {
		for (RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
			recordingLoaderWorkerListener.updateHmiTriggerInformation(triggerSignalMap);
		}
	}
	
	/**
	 * Any nonzero value of the property enables the high resolution lookup, for example 1 or -1. A
	 * value of 0, which is also passed as the fallback, disables it.
	 */
	private boolean isUseHighResolutionRecordingFileEnabled() {
		boolean isHighResolutionRecordingFileIsEnabled = false;
		
		int isEnabled = PropertyManager.getIntProperty("DataLoggerPlayback.useHighResolutionRecordingFile",0);
		
		if (isEnabled != 0) {
			isHighResolutionRecordingFileIsEnabled = true;
		}

		return isHighResolutionRecordingFileIsEnabled;
	}	

	/**
	 * Returns at once; results reach the caller only through the listener callbacks issued on the
	 * new thread.
	 */
	public void start() {
		Thread thread = new HmiThread(this, "RecordingLoaderWorker");
		thread.start();
	}

	@SuppressFBWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON")
	@Override
	public void run() {

		Recording recording = null;

		// Make sure the recording we are trying to load is not currently loading
		synchronized (LOAD_LOCK) {
		// Polls every 250 ms while another load holds the LOADING state; other new workers block
		// on LOAD_LOCK meanwhile. An interrupt is only logged, and the loop keeps waiting.
		while(playbackState.equals(PlaybackState.LOADING)) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				LOG.error("", e);
			}
		}
		
		LOG.debug("Recording loader worker has started.");

		// Clears the high resolution flag up front; it is set back to true only when a measurement
		// module data parser is created below.
		PlaybackFileManagerPopup.setHighResRec(false);

		// Called while still holding the lock, so LOADING is set before the next waiting worker
		// can check the state.
		notifyLoadingStarted();
		}

		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			try {
				
				// A "csav" comms configuration file name selects the CFR variant of the fetch
				// command. The same test later sets isCFRMode for the busy screen.
				if(recordingData.getMetaData().getCommsConfigurationFileName().contains("csav")) {
					
					recording =  commandInvoker.invoke(new CFRRecordingGetRecordingCommand(recordingData));
					
				}
				else {
					recording = commandInvoker.invoke(new RecordingGetRecordingCommand(recordingData));
				}
			} catch (CommandInvokerException e) {
				LOG.error("Failed to load recording", e);
			}
		}

		// Stays false on the simulation-mode error path and when the recording stream is null.
		boolean success = false;
		// If the command failed or no invoker was found, nothing below runs and a failed completion
		// is sent to listeners.
		if (recording != null) {

			LOG.debug("Recording Playback...about to prepare the hmi..");
			// Listeners receive the live display configuration from this worker's metadata, not
			// from the fetched recording.
			notifyPrepareHmi(recording);
			// Must come before streaming, so ADDED trigger events find their trigger ids, and
			// before getMeasurementModuleDataFile, which reads signalConfigMap.
			signalConfigMap = recording.getRecordingData().getSignalConfigurations();
			initializeTriggerSignalMap(signalConfigMap);

			// Under a fake connection, a file name containing neither "fake" nor ".c" gets an
			// error popup and fails. A name with either string gets simulated data, and any name
			// such as "trip.csv" matches through ".c". Without a fake connection, the real stream
			// is used.
			if (Common.checkFakeConnection() && (!recordingData.getMetaData().getRecordingFileName().contains("fake")) && (!recordingData.getMetaData().getRecordingFileName().contains(".c"))) {

				// Fake playback for non fake recording
				PlaybackFileManagerPopupHelper.showSimulationModeErrorPopup();

			} else if (Common.checkFakeConnection() && (recordingData.getMetaData().getRecordingFileName().contains("fake") || recordingData.getMetaData().getRecordingFileName().contains(".c"))) {
				
				// Fake playback
				generateSimulatedFakeData(recording.getRecordingData());

				success = true;

			} else { // Use actual signal values

				// reset MeasurementModuleDataParser
				MeasurementModuleDataParser measurementModuleDataParser = null;
				
				// If enabled, look for the high def data file (DIREC) that belongs to the recording file
				if(isUseHighResolutionRecordingFileEnabled()){
					
					// Null when the file is missing, the name lacks ".djson", or the working
					// directory lookup failed.
					File mmDataFile = getMeasurementModuleDataFile();
					
					// Read the PVT_FILTER_ON system property - this determines whether the high def data should be used
					String pvtFilterOn = SystemProperties.getProperty(SystemPropertyType.PVT_FILTER_ON);
					
					// High resolution data is skipped only when the file exists, PVT_FILTER_ON
					// equals "true" ignoring case, and a configured signal id contains "PVT".
					if (mmDataFile != null && pvtFilterOn.equalsIgnoreCase("true") && isPvtSignalFound(this.recordingData)) {
							LOG.info(String.format("Found measurement module data file \"%s\"", mmDataFile.getPath()));
							LOG.info("PVT_FILTER_ON system property is set to true, so skipping high resolution data for playback.");
					}
					else if(mmDataFile != null) {
						
						LOG.info(String.format("Found measurement module data file \"%s\"", mmDataFile.getPath()));
						LOG.info("PVT_FILTER_ON system property is set to false or no PVT signal was found, so using high resolution data for playback.");
					
					    // The parser reaches listeners before streaming, but its parsing starts
					    // only after the stream is processed.
					    measurementModuleDataParser = new MeasurementModuleDataParser(mmDataFile);
						notifyUpdateMeasurementModuleDataParser(measurementModuleDataParser);
						
						PlaybackFileManagerPopup.setHighResRec(true);
						

					}
				}				

				// Signal values are delivered only by draining this stream, not from the recording
				// data.
				Stream stream = recording.getStream();
				if (stream != null) {
					
					boolean isCFRMode = recordingData.getMetaData().getCommsConfigurationFileName().contains("csav");
					
					// The busy screen stays up for the whole synchronous drain of the stream.
					DetermineHmiRDStrategy.getStrategy(isCFRMode).showBusyScreen(true,isCFRMode);
					
					parallelStreamProcessor(stream);
					
					DetermineHmiRDStrategy.getStrategy(isCFRMode).showBusyScreen(false,isCFRMode);

					success = true;
					
				} else {
					LOG.error("Recording stream is null!");
				}
				
				// Start parsing the measurement module data asynchronously
				if(measurementModuleDataParser != null) {
					// Runs after the stream is drained and both parallel workers are stopped.
					measurementModuleDataParser.initialiseParserAsync();
				}
			}

			// Listeners get the recording before it is disposed on the next line.
			notifyLoadingComplete(success, this.recordingData, recording);
			
			recording.dispose();
			
			HmiConfigurations.setunSimilarRecordings(true); 
			LOG.debug("Recording loader worker has ended.");
		} else {
			// Reached when no invoker was found or the fetch failed or returned null.
			notifyLoadingComplete(false, this.recordingData, null);
		}
	}
	
	// Checks whether any of the playback signal ids contains "PVT"
	private boolean isPvtSignalFound(RecordingMetaVehicleFile recordingData) {
		
		boolean pvtSignalFound = false;
		
		Map<Signal,SignalLiveDisplayConfiguration> sigMap = recordingData.getMetaData().getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations();
		
		// the search is done by string comparison of the signal id
		
		Iterator<Map.Entry<Signal, SignalLiveDisplayConfiguration>> signalsIterator = sigMap.entrySet().iterator();		
		while (signalsIterator.hasNext()) {
			Map.Entry<Signal, SignalLiveDisplayConfiguration> signal = signalsIterator.next();
			
			if(signal.getKey().getSignalId().contains("PVT")) {
				LOG.info("PVT signal found in list of playback signals: {}",signal.getKey().getSignalId());
				
				pvtSignalFound=true;
				return pvtSignalFound;
			}
		}
		return pvtSignalFound;
	}
	

	/**
	 * Process Datalogger stream and optimise for reading the recording DAQ file
	 */
	private void parallelStreamProcessor(Stream stream) {

		LOG.debug("***********************************");
		LOG.debug("* USING PARALLEL STREAM PROCESSOR *");
		LOG.debug("***********************************");

		long startMilliSeconds = System.currentTimeMillis();
		int availableSamples = stream.getAvailable();
		while (availableSamples > 0) {
			try {
                DaqEvent daqEvent =  stream.read();
				
				if (daqEvent.getType() == EventType.COMMS_SAMPLE) {
					
					VehicleCommsSample vehicleCommsSample = (VehicleCommsSample)daqEvent;
					// Comms samples with a negative timestamp are dropped.
					if (vehicleCommsSample.getTimestamp() >= 0) {
						delegateVehicleCommsSampleToParallelWorker(vehicleCommsSample);
					}
				} else if (daqEvent.getType() == EventType.MEASUREMENT_SAMPLE) {
					MeasurementSample measurementSample = (MeasurementSample)daqEvent;
					delegateMeasurementSampleToWorker(measurementSample);
				}
				 else if (daqEvent.getType() == EventType.TRIGGER_COLLECTION_CHANGE) {
						
						TriggerCollectionEvent triggerEvent = (TriggerCollectionEvent) daqEvent;									
						// Only ADDED trigger events are used. Each one pushes the whole trigger
						// map to listeners again.
						if (triggerEvent.getEventType() == TriggerCollectionEventType.ADDED) {					
							updateTriggerSignalMap(triggerEvent.getTimestamp(), triggerEvent.getTriggerId());
							notifyUpdateHmiTriggerInformation();
						}
				}

				else if (daqEvent.getType() == EventType.METADATA_EVENT) {
					MetaDataEvent metaDataEvent = (MetaDataEvent)daqEvent;
					delegateDataMetaDataEventToParallelWorker(metaDataEvent);
				}
				else {
					LOG.debug("Recording Loading - UNKNOWN streamAvailable = " + availableSamples);
				}
			} catch (BufferOverflowException | IOException e) {
				LOG.error("Failed to proecess a DaqEvent", e);
			}
			availableSamples = stream.getAvailable();
			LOG.debug("Playback - availableSamples = " + availableSamples);
		}

		waitForParallelLoaderWorkersToComplete();

		long endMilliSeconds = System.currentTimeMillis();
		long deltaMilliSeconds = endMilliSeconds - startMilliSeconds;
		LOG.debug("*********************************");
		LOG.debug("* END PARALLEL STREAM PROCESSOR * : " + deltaMilliSeconds + " MilliSeconds");
		LOG.debug("*********************************");
	}
	
	// drain queues and destroy workers
	private void waitForParallelLoaderWorkersToComplete() {
		
		// stopOnEmptyQueue comes before dispose, and each field is set back to null so a later
		// load creates a fresh worker.
		if (linkSignalParallelLoaderWorker != null) {
			linkSignalParallelLoaderWorker.stopOnEmptyQueue();
			linkSignalParallelLoaderWorker.dispose();
			linkSignalParallelLoaderWorker = null;
		}
		
		if (measurementSignalParallelLoaderWorker != null) {
			measurementSignalParallelLoaderWorker.stopOnEmptyQueue();
			measurementSignalParallelLoaderWorker.dispose();
			measurementSignalParallelLoaderWorker = null;
		}
	}
	
	private void delegateVehicleCommsSampleToParallelWorker(VehicleCommsSample vehicleCommsSample) {
		if (linkSignalParallelLoaderWorker == null) {
			linkSignalParallelLoaderWorker = new LinkSignalParallelLoaderWorker(listeners);
			linkSignalParallelLoaderWorker.start();
		}
		linkSignalParallelLoaderWorker.add(vehicleCommsSample);
	}	
	
	/**
	 * Metadata events go to the same link-signal worker as comms samples rather than a worker of
	 * their own.
	 */
	private void delegateDataMetaDataEventToParallelWorker(MetaDataEvent metaDataEvent) {
		if (linkSignalParallelLoaderWorker == null) {
			linkSignalParallelLoaderWorker = new LinkSignalParallelLoaderWorker(listeners);
			linkSignalParallelLoaderWorker.start();
		}
		linkSignalParallelLoaderWorker.add(metaDataEvent);
	}
	
	private void delegateMeasurementSampleToWorker(MeasurementSample measurementSample) {
		if (measurementSignalParallelLoaderWorker == null) {
			measurementSignalParallelLoaderWorker = new MeasurementSignalParallelLoaderWorker(listeners);
			measurementSignalParallelLoaderWorker.start();
		}
		measurementSignalParallelLoaderWorker.add(measurementSample);
	}

	// Generates a sine wave value for every signal of the recording
	private void generateSimulatedFakeData(RecordingData recordingData) {

		LOG.info("RecordingLoaderWorker: simulating fake data for playback...");

		long startTimeUs = recordingData.getRecordFirstSampleTime();
		long lastSampleTimeUs = recordingData.getRecordLastSampleTime();

		final double updatePeriodUs = 8000.0;
		final double updatePeriodS = updatePeriodUs / 1000000.0;
		final double numSamplesPerS = 1.0 / updatePeriodS;
		final double angleDiff = 0.96;

		double angle = 0.0;

		List<SignalId> signalIds = recordingData.getSignalIds();
		for (long sampleTimeUs = startTimeUs; sampleTimeUs <= lastSampleTimeUs; sampleTimeUs += updatePeriodUs) {

			// Ranges from 0 to 100 before truncation to a byte. For example, angle 90 gives 100,
			// angle 0 gives 50, and angle 270 gives 0.
			double generatedValue = 50.0 + 50.0 * Math.sin(Math.toRadians(angle));
			byte generatedByteValue = (byte)generatedValue;

			for (SignalId signalId : signalIds) {

				ByteCollection rawValueBc = new ByteCollection(1);
				rawValueBc.setByte(0, generatedByteValue);

				notifySimulatedUpdateHmiData(sampleTimeUs, signalId , rawValueBc);
			}

			angle += angleDiff;
		}
	}

	/**
	 * Each trigger id gets one map holding every signal configured with that trigger id.
	 */
	public void initializeTriggerSignalMap(Map<Signal,SignalLiveDisplayConfiguration> signalConfigMap) {

		for(Entry<Signal, SignalLiveDisplayConfiguration> e1 : signalConfigMap.entrySet()) {

			Signal signal = e1.getKey();
			SignalLiveDisplayConfiguration config = e1.getValue();

			int triggerId = config.getTriggerId();

			Map<String, Long> signalTriggerTime = triggerSignalMap.get(triggerId);
			if (signalTriggerTime == null) {
				signalTriggerTime = new HashMap<String, Long>();
			}
			signalTriggerTime.put(signal.getSignalId(), 0L <<56);

			triggerSignalMap.put(triggerId, signalTriggerTime);
		}
	}

	/**
	 * Sets every signal under the trigger id to triggerTime, and unknown trigger ids are ignored.
	 * For example, trigger 3 holding signals A and B, fired at 5000, gives A=5000 and B=5000.
	 */
	public void updateTriggerSignalMap(long triggerTime, int triggerId) {		

		if(triggerSignalMap.containsKey(triggerId)) {

			for(String signalId : triggerSignalMap.get(triggerId).keySet()) 

				triggerSignalMap.get(triggerId).put(signalId, triggerTime);		
		}
	}

	/**
	 * Builds the ".direc" path from the recording working directory and the file name. It returns
	 * null for names without the ".djson" suffix, for a missing file, and when the directory
	 * lookup throws UserServiceException.
	 */
	private File getMeasurementModuleDataFile() {
		
		File mmDataFile = null;
		
		try {
			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
			File recDir = commandInvoker.invoke(new GetRecordingWorkingDirectory());
			
			String recFileName = recordingData.getMetaData().getRecordingFileName();
			
			if (recFileName.endsWith(DL_REC_METADATA_EXT)) {
				
				if(PlaybackFileManagerEvent.isArchiveRecording()) {
					// Archived recordings are looked up in an "archive" subfolder joined with a
					// backslash. String.replace swaps every ".djson", so "a.djson" becomes
					// "a.direc".
					mmDataFile = new File(recDir + "\\archive", recFileName.replace(".djson", ".direc"));
				}
				else {
					mmDataFile = new File(recDir, recFileName.replace(".djson", ".direc"));
				}
				
				LOG.debug(String.format("Looking for file: \"%s\"", mmDataFile.toString()));

				if (mmDataFile.exists()) {
					LOG.info("Measurement module data file found!");
				}
				else {
					mmDataFile = null;
					
					// The missing-file popup appears only when the configured signals include VCMM
					// signals.
					if(PlaybackFileManagerUtils.checkForVCMMSignals(this.signalConfigMap)) {
						NotifierDialogPopup.notifyMain(Translator.getMessage("high.def.data.not.available"),
								Translator.getMessage("only.low.def.data.available") + "\n\n" + 
								Translator.getMessage("high.def.no.longer.available") + "\n\n" +
							    Translator.getMessage("transfer.did.not.happen.when.rec.created") + "\n\n" + 
						        Translator.getMessage("or.export.and.send.to.ford.do.not.include"),800,175);
					}
				}
			}
		} catch (UserServiceException e) {
			LOG.info("Failed to get recording working directory!", e);
		}
	
		return mmDataFile;
	}
}
