/*
 * Loads a saved recording on its own thread and passes its contents to registered listeners for
 * display. run fetches the recording through a command, has the listeners prepare the HMI, and
 * indexes signals by trigger id. It then either emits a synthetic sine wave, when the fake
 * connection is active and the file name contains "fake" or ".c", or reads the event stream. From
 * the stream, comms and metadata events go to a link worker and measurement samples go to a
 * measurement worker. The link worker is drained before the measurement worker starts, and each
 * hand-off copies the link worker's comms time range into the measurement worker. The volatile
 * isLoading flag lets other threads poll progress, and stop interrupts and joins the loader
 * thread.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.recording;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.tools.common.CommsTimeStampConverterFactory;
import com.melbevan.fdt.hmi.tools.common.CommsTimestampConverter;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopup;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopupHelper;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerUtils;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.RecordingGetRecordingCommand;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.MeasurementModuleDataParser;
import com.melbevan.fdt.hmi.transmissionclutch.common.parallelloader.LinkSignalParallelLoaderWorker;
import com.melbevan.fdt.hmi.transmissionclutch.common.parallelloader.MeasurementSignalParallelLoaderWorker;
import com.melbevan.fdt.hmi.transmissionclutch.common.strategy.DetermineTransmissionClutchExecStrategy;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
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
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingLoaderWorker implements Runnable {
	
	private static final Logger LOG = LoggerFactory.getLogger(RecordingLoaderWorker.class);
	
	/**
	 * Computed when the worker is made, so the strategy must already be resolvable by then.
	 */
	private final String TRANSMISSION_CLUTCH_REC_METADATA_EXT = "." + DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix() + "json";
	
	/**
	 * The same list is passed to each parallel worker when it is created, and every notify method
	 * below iterates it.
	 */
	private List<RecordingLoaderWorkerListener> listeners = new ArrayList<>();
	private RecordingMetaVehicleFile recordingData;
	
	/**
	 * Maps a trigger id to a map of signal id to the timestamp of that trigger's last ADDED event;
	 * initializeTriggerSignalMap starts every signal at 0.
	 */
	private Map<Integer, Map<String, Long>> triggerSignalMap = new HashMap<>();
	
	/**
	 * Both workers are created lazily on the first event of their kind and set back to null once
	 * drained, so each stream pass gets new ones.
	 */
	private LinkSignalParallelLoaderWorker linkSignalParallelLoaderWorker;	
	private MeasurementSignalParallelLoaderWorker measurementSignalParallelLoaderWorker;	
	
	
	/**
	 * run replaces this with the recording's own configurations before
	 * getMeasurementModuleDataFile reads it to check for VCMM signals.
	 */
	private Map<Signal, SignalLiveDisplayConfiguration> signalConfigMap = new HashMap<Signal, SignalLiveDisplayConfiguration>();
	
	private Signal commandingSignal;
	/**
	 * Starts true, so isLoading() reports a load in progress even before start is called; both
	 * branches at the end of run set it back to false.
	 */
	private volatile boolean isLoading = true;
	/**
	 * Handed to the link worker; vcmmConverter goes to the measurement worker instead.
	 */
	private Converter<?> converter;
	private Converter<?> vcmmConverter;
	private Thread thread;
	
	/**
	 * Running totals and their counts, starting at zero; within this class they change only
	 * through the setters below, and this instance is passed to the measurement worker.
	 */
	private double totalPreRampValue = 0d;
	private int totalPreRampCount = 0;
	
	private double totalAppliedValue = 0d;
	private int totalAppliedCount = 0;
	
	/**
	 * Used only to turn stream timestamps into device timestamps for the time range log lines.
	 */
	private CommsTimestampConverter timestampConverter = CommsTimeStampConverterFactory.getTimestampConverter(true);
	
	public boolean isLoading() {
		return isLoading;
	}
	
	/**
	 * The interrupt makes the stream loop in parallelStreamProcessor stop at its next check; if
	 * the caller is itself interrupted while joining, its interrupt flag is restored and the
	 * thread field is left set.
	 */
	public void stop() {
		
		if (thread != null && thread.isAlive()) {
            // Stop the loading thread.
            thread.interrupt();
            try {
                // Wait for the thread to stop.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
		
		thread = null;
		
	}
	
	/**
	 * converter serves comms and metadata events through the link worker, and vcmmConverter serves
	 * measurement samples; recordingData supplies the command input, the file name and the live
	 * display configuration.
	 */
	public RecordingLoaderWorker(RecordingMetaVehicleFile recordingData, Signal signal, Converter<?> converter, Converter<?> vcmmConverter) {
		this.recordingData = recordingData;
		this.commandingSignal = signal;
		this.converter = converter;
		this.vcmmConverter = vcmmConverter;
	}

	public void addRecordingLoaderWorkerListener(RecordingLoaderWorkerListener recordingLoaderWorkerListener) {		
		listeners.add(recordingLoaderWorkerListener);		
		
	}
	
	public void removeRecordingLoaderWorkerListener(RecordingLoaderWorkerListener recordingLoaderWorkerListener) {		
		listeners.remove(recordingLoaderWorkerListener);		
		
	}
	
	/**
	 * Only sets the isLoading flag.
	 */
	private void notifyLoadingStarted() {

		isLoading = true;
		
	}
	
	private void notifyPrepareHmi(Recording recording) {
		
		for(RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
			
			recordingLoaderWorkerListener.prepareHmi(recording, recordingData.getMetaData().getLiveDisplayConfiguration());
			
		}
		
		
	}
	
	/**
	 * generateSimulatedFakeData calls this once per signal for each generated time step.
	 */
	private void notifySimulatedUpdateHmiData(long timestamp, SignalId signalId, ByteCollection rawValue) {
		
		for(RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
			
			recordingLoaderWorkerListener.updateSimulatedHmiData(timestamp, signalId, rawValue);
			
		}
		
	}
	
	private void notifyUpdateMeasurementModuleDataParser(MeasurementModuleDataParser measurementModuleDataParser) {
		
		for(RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
			
			recordingLoaderWorkerListener.updateMeasurementModuleDataParser(measurementModuleDataParser);
			
		}
		
	}	

	/**
	 * Clears isLoading, which ends the state that callers poll through isLoading().
	 */
	private void notifyLoadingComplete(boolean success, RecordingMetaVehicleFile recordingData, Recording recording) {

		isLoading = false;

	}
	
	/**
	 * Passes the field itself, so listeners that keep the reference see later changes made by
	 * updateTriggerSignalMap.
	 */
	public void notifyUpdateHmiTriggerInformation() {
		
		for(RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
			
			recordingLoaderWorkerListener.updateHmiTriggerInformation(triggerSignalMap);
			
		}
		
		
	}

	/**
	 * Any nonzero value of the property enables the high-resolution path; when the property is
	 * absent it defaults to 0, which disables it.
	 */
	private boolean isUseHighResolutionRecordingFileEnabled()
	{
		return PropertyManager.getIntProperty("DataLoggerPlayback.useHighResolutionRecordingFile", 0) != 0;
	}
	
	/**
	 * Each call creates a new thread and overwrites the field, so stop reaches only the most
	 * recent one.
	 */
	public void start() {
		
		thread = new HmiThread(this, "RecordingLoaderWorker");
		thread.start();
		
	}
	
	@Override
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public void run() {
		
		LOG.debug("Recording loader worker has started.");
		Recording recording = null;
		// Reset at the start of every load so that a previous recording's high-resolution state
		// does not persist; only a found data file sets it back to true.
		PlaybackFileManagerPopup.setHighResRec(false);
			
			notifyLoadingStarted();	

			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

			// Without an invoker the recording stays null and run() ends with no listener callback;
			// the flag is still cleared.
			if (commandInvoker != null) {
				try {
					recording = commandInvoker.invoke(new RecordingGetRecordingCommand(recordingData));

				} catch (CommandInvokerException ex) {
					// On failure the recording stays null and run takes the unsuccessful branch
					// below.
					LOG.error("Failed to load recording", ex);
				}
			}
		
		boolean success = false;
		if (recording != null) {
			
			LOG.debug("Recording Playback...about to prepare the hmi..");
			// Listeners receive the recording and its live display configuration before any data
			// is delivered.
			notifyPrepareHmi(recording);
			
			signalConfigMap = recording.getRecordingData().getSignalConfigurations();
			
			// Built before the stream is read so that trigger events already find their signals;
			// updateTriggerSignalMap ignores trigger ids that are not present here.
			initializeTriggerSignalMap(signalConfigMap);
			
			// A fake connection with a file name containing neither "fake" nor ".c" shows an error
			// popup and leaves success false. For example, "run1.json" lands here, while
			// "run1_fake.json" goes to the simulated branch.
			if(Common.checkFakeConnection() && 
					(!recordingData.getMetaData().getRecordingFileName().contains("fake")) && (!recordingData.getMetaData().getRecordingFileName().contains(".c"))) {
				
				PlaybackFileManagerPopupHelper.showSimulationModeErrorPopup();
				
			} else if(Common.checkFakeConnection() && 
					(recordingData.getMetaData().getRecordingFileName().contains("fake") || recordingData.getMetaData().getRecordingFileName().contains(".c"))) {
				
				generateSimulatedFakeData(recording.getRecordingData());
				success = true;
				
			} else {
				MeasurementModuleDataParser measurementModuleDataParser = null;

				// The parser is created and announced to listeners before the stream is read, but
				// it is initialised only after stream processing ends.
				if (isUseHighResolutionRecordingFileEnabled())
				{
					File mmDataFile = getMeasurementModuleDataFile();

					if (mmDataFile != null)
					{
						LOG.info(String.format("Found measurement module data file \"%s\"", mmDataFile.getPath()));
						measurementModuleDataParser = new MeasurementModuleDataParser(mmDataFile);
						notifyUpdateMeasurementModuleDataParser(measurementModuleDataParser);
						PlaybackFileManagerPopup.setHighResRec(true);
					}
				}
				
				Stream stream = recording.getStream();
				
				if (stream != null) {
					// success depends only on there being a stream, not on every event being read
					// without error.
					parallelStreamProcessor(stream, commandingSignal, converter);
					success = true;
				} 
				else {
					LOG.error("Recording stream is null!");
				}
				
				if (measurementModuleDataParser != null)
				{
					// Starts only after all stream events have been dispatched and both workers
					// have drained.
					measurementModuleDataParser.initialiseParserAsync();
				}				
			}
			
			
			
			// Loading is marked complete before the recording is disposed.
			notifyLoadingComplete(success, recordingData, recording);
			recording.dispose();
			LOG.debug("Recording loader worker has ended.");
		} else {
			notifyLoadingComplete(false, recordingData, null);
		}
	}	
	
	/**
	 * The stream is read on this thread and dispatched by type: comms and metadata events go to
	 * the link worker, measurement samples go to the measurement worker, and trigger events are
	 * handled inline. The loop ends when getAvailable() reports 0 or less, or the thread is
	 * interrupted.
	 */
	private void parallelStreamProcessor(Stream stream, Signal signal, Converter<?> converter) {
		
		LOG.debug("***********************************");
		LOG.debug("* USING PARALLEL STREAM PROCESSOR *");
		LOG.debug("***********************************");		
		
		long startMilliSeconds = System.currentTimeMillis();		
		
		int streamAvailable = stream.getAvailable();
		
		
		// Ends when getAvailable reports nothing left or when stop has interrupted the thread;
		// events already handed to the workers are still drained afterwards.
		while(streamAvailable > 0 && !Thread.currentThread().isInterrupted()) {
			
			try {

				DaqEvent daqEvent = stream.read();

				if (daqEvent.getType() == EventType.COMMS_SAMPLE) {

					VehicleCommsSample vehicleCommsSample = (VehicleCommsSample)daqEvent;					

					// Comms samples with negative timestamps are dropped without being forwarded.
					if(vehicleCommsSample.getTimestamp() >= 0) {

						// Delegate the processing of Vehicle Comms Samples to another worker, and allow this method 
						// to continue to process Measurement Samples..
						delegateVehicleCommsSampleToParallelWorker(vehicleCommsSample, signal, converter);

					}

				} else if (daqEvent.getType() == EventType.MEASUREMENT_SAMPLE) {

					MeasurementSample measurementSample = (MeasurementSample)daqEvent;
					
					// Delegate processing Measurement Samples to another worker..
					delegateMeasurementSampleToWorker(measurementSample, signal);								

				} 
				else if(daqEvent.getType() == EventType.TRIGGER_COLLECTION_CHANGE) {
					
					TriggerCollectionEvent triggerEvent = (TriggerCollectionEvent)daqEvent;
					
					// Only ADDED trigger events update the map and notify listeners; other trigger
					// event types are ignored.
					if(triggerEvent.getEventType() == TriggerCollectionEventType.ADDED) {
					
					updateTriggerSignalMap(triggerEvent.getTimestamp(), triggerEvent.getTriggerId());
					
					notifyUpdateHmiTriggerInformation();
					
					}
					
				} else if (daqEvent.getType() == EventType.METADATA_EVENT) {
					
					MetaDataEvent metaDataEvent = (MetaDataEvent)daqEvent;
					
					// Delegate the processing of Meta Data Events to another worker, and allow this method 
					// to continue to process Measurement Samples..					
					delegateDataMetaDataEventToParallelWorker(metaDataEvent, signal);					

				} 
				else {
					LOG.debug("Recording Loading - UNKNOWN streamAvailable = " + streamAvailable);
				}

			} catch (BufferOverflowException | IOException e) {
				// A failed read is logged and the loop carries on, re-checking getAvailable.
				LOG.error("Failed to proecess a DaqEvent", e);
			}

			streamAvailable = stream.getAvailable();
			LOG.debug("Playback - availableSamples = " + streamAvailable);				

		} // end while

		
		if (linkSignalParallelLoaderWorker != null) {
			
			// The link worker fills these time range keys once it has drained its queue; any key
			// that is absent is skipped.
			linkSignalParallelLoaderWorker.stopOnEmptyQueue();
			if (linkSignalParallelLoaderWorker.getCommsTimeRange().get("preRampStartTime") != null) {
				
				LOG.info("preramp Start Timestamp : {}", timestampConverter.streamToDeviceTimestamp((long)linkSignalParallelLoaderWorker.getCommsTimeRange().get("preRampStartTime")));
			    LOG.info("preramp End Timestamp  : {}", timestampConverter.streamToDeviceTimestamp((long)linkSignalParallelLoaderWorker.getCommsTimeRange().get("preRampEndTime")));
			    
			}
			
			if (linkSignalParallelLoaderWorker.getCommsTimeRange().get("appliedStartTime") != null) {
				
				LOG.info("Applied Start Timestamp : {}", timestampConverter.streamToDeviceTimestamp((long)linkSignalParallelLoaderWorker.getCommsTimeRange().get("appliedStartTime")));
				
			}
			
			if (linkSignalParallelLoaderWorker.getCommsTimeRange().get("appliedEndTime") != null) {
			
				LOG.info("Applied End Timestamp  : {}", timestampConverter.streamToDeviceTimestamp((long)linkSignalParallelLoaderWorker.getCommsTimeRange().get("appliedEndTime")));
				
			}
		}		
		
		
		waitForParallelLoaderWorkersToComplete();
		
		long endMilliSeconds = System.currentTimeMillis();		
		// Wall-clock duration of the whole pass, including the wait for both workers.
		long deltaMilliSeconds = endMilliSeconds - startMilliSeconds;
		
		
		LOG.debug("*********************************");	
		LOG.info("* END PARALLEL STREAM PROCESSOR * : " + deltaMilliSeconds + " MilliSeconds");	
		LOG.debug("*********************************");	
		
	}
	
	/**
	 * The link worker is drained first, then the measurement worker is started on its queued
	 * samples, so that each sample is judged against complete time windows; the fields are nulled
	 * so a later pass creates fresh workers.
	 */
	private void waitForParallelLoaderWorkersToComplete() {
		
		if(linkSignalParallelLoaderWorker != null) {
			
			linkSignalParallelLoaderWorker.stopOnEmptyQueue();
			
			linkSignalParallelLoaderWorker.dispose();
			
			linkSignalParallelLoaderWorker = null;
			
		}
		
		if(measurementSignalParallelLoaderWorker != null) {
			
			// Unlike the link worker, this worker is not started when it is created, so its
			// samples have only been queued until this point.
			measurementSignalParallelLoaderWorker.start();
			
			measurementSignalParallelLoaderWorker.stopOnEmptyQueue();
			
			measurementSignalParallelLoaderWorker.dispose();
			
			measurementSignalParallelLoaderWorker = null;
			
		}		
		
		
		
	}

	/**
	 * Creates and starts the link worker on first use, then copies its current comms time range to
	 * the measurement worker, if one exists, before queueing the sample.
	 */
	private void delegateVehicleCommsSampleToParallelWorker(VehicleCommsSample vehicleCommsSample, Signal signal, Converter<?> converter) {
		
		if(linkSignalParallelLoaderWorker == null) {
			
			linkSignalParallelLoaderWorker = new LinkSignalParallelLoaderWorker(listeners, signal, converter);
			
			linkSignalParallelLoaderWorker.start();
			
		}
		
		// Update the Measurement Loading Worker with the latest time range values..
		if(measurementSignalParallelLoaderWorker != null) {
		
			measurementSignalParallelLoaderWorker.setCommsTimeRange(linkSignalParallelLoaderWorker.getCommsTimeRange());			
			
		}
		
		linkSignalParallelLoaderWorker.add(vehicleCommsSample);		
		
	}
	
	/**
	 * Uses the same lazy set-up as comms samples, with the converter field, so metadata events and
	 * comms samples go to the one link worker.
	 */
	private void delegateDataMetaDataEventToParallelWorker(MetaDataEvent metaDataEvent, Signal signal) {		
		
		if(linkSignalParallelLoaderWorker == null) {
			
			linkSignalParallelLoaderWorker = new LinkSignalParallelLoaderWorker(listeners, signal, converter);
			
			linkSignalParallelLoaderWorker.start();
			
		}	
		
		// Update the Measurement Loading Worker with the latest time range values..
		if(measurementSignalParallelLoaderWorker != null) {
		
			measurementSignalParallelLoaderWorker.setCommsTimeRange(linkSignalParallelLoaderWorker.getCommsTimeRange());
			
		}		
		
		linkSignalParallelLoaderWorker.add(metaDataEvent);
		
	}	
	
	/**
	 * The worker is created but not started here, with vcmmConverter and this loader. The link
	 * worker's time range, if that worker exists, is copied in before each sample is queued.
	 */
	private void delegateMeasurementSampleToWorker(MeasurementSample measurementSample, Signal signal) {
		
		if (measurementSignalParallelLoaderWorker == null) {
		
		measurementSignalParallelLoaderWorker = new MeasurementSignalParallelLoaderWorker(listeners, signal, vcmmConverter, this);
		
		}
		
		// Update the Measurement Loading Worker with the latest time range values..		
		if(linkSignalParallelLoaderWorker != null) {
			
			measurementSignalParallelLoaderWorker.setCommsTimeRange(linkSignalParallelLoaderWorker.getCommsTimeRange());			
			
		}		

		measurementSignalParallelLoaderWorker.add(measurementSample);	
		
	}	
	
	/**
	 * Emits one byte per signal at each time step, following a sine wave around 50, through
	 * notifySimulatedUpdateHmiData.
	 */
	private void generateSimulatedFakeData(RecordingData recordingData) {
				
		LOG.info("RecordingLoaderWorker: simulating fake data for playback...");
			
		long startTimeUs = recordingData.getRecordFirstSampleTime();
		long lastSampleTimeUs = recordingData.getRecordLastSampleTime();		
		
		double updatePeriodUs =  8000.0;
		// 8000 divided by 1000000 gives a period of 0.008, or 125 steps per unit.
		double updatePeriodS = updatePeriodUs / 1000000.0;
		double numSamplesPerS = 1.0 / updatePeriodS;
		
		// Angle step per sample of the generated sine wave, in degrees
		double dAngle = 0.96;		
		
		List<SignalId> signalIds = recordingData.getSignalIds();
		
		double angle = 0.0;
		
		// The loop steps by 8000 from the first to the last sample time, inclusive; for example, a
		// first time of 0 and a last time of 20000 give times 0, 8000 and 16000. At 0.96 degrees
		// per step, one full cycle takes 375 steps.
		for(long timeUs = startTimeUs; timeUs <= lastSampleTimeUs; timeUs += updatePeriodUs) {
			
			double sineValue = 50.0 + (50.0 * Math.sin(Math.toRadians(angle)));
			// The value lies between 0 and 100 and the cast truncates it. At angles 0, 0.96 and
			// 1.92 degrees the results are 50, 50.84 and 51.68, stored as 50, 50 and 51.
			byte sineByteValue = (byte) sineValue;
			
			for (SignalId signalId : signalIds) {
				
				// A new one-byte collection is made for each signal, so every listener call gets
				// its own object.
				ByteCollection rawValueBc = new ByteCollection(1);
				rawValueBc.setByte(0, sineByteValue);
				notifySimulatedUpdateHmiData(timeUs, signalId, rawValueBc);
				
			}
			
			angle += dAngle;
						
		}
				
	}

	/**
	 * For example, signals A and B on trigger 1 and C on trigger 2 give {1={A=0, B=0}, 2={C=0}}. A
	 * second signal with the same id under one trigger overwrites the first, and entries from
	 * earlier calls are kept.
	 */
	public void initializeTriggerSignalMap(Map<Signal, SignalLiveDisplayConfiguration> signalConfigMap) {

		for(Map.Entry<Signal, SignalLiveDisplayConfiguration> AnEntry : signalConfigMap.entrySet()) {
			
			Signal signal = AnEntry.getKey();
			SignalLiveDisplayConfiguration config = AnEntry.getValue();
			int triggerId = config.getTriggerId();   

			Map<String, Long> signalTriggerTime = triggerSignalMap.get(triggerId);
			if (signalTriggerTime == null) {
				signalTriggerTime = new HashMap<String, Long>();
				triggerSignalMap.put(triggerId, signalTriggerTime);
			}
			signalTriggerTime.put(signal.getSignalId(), 0L);
			
		}		
	}
	
	/**
	 * Continuing the example, updateTriggerSignalMap(5000, 1) sets A and B to 5000 and leaves
	 * trigger 2 alone; an unknown trigger id changes nothing.
	 */
	public void updateTriggerSignalMap(long triggerTime, int triggerId) {
		
		if(triggerSignalMap.containsKey(triggerId)) {
			
			for(String signalId : triggerSignalMap.get(triggerId).keySet()) {			
				
				triggerSignalMap.get(triggerId).put(signalId, triggerTime);
				
			}
			
		}
		
	}

	/**
	 * Try to find the measurement module data file
	 * @return Measurement module data file, or null if it wasn't found.
	 */
	private File getMeasurementModuleDataFile()
	{
		File mmDataFile = null;

		try
		{
			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
			File recDir = commandInvoker.invoke(new GetRecordingWorkingDirectory());
			String recFileName = recordingData.getMetaData().getRecordingFileName();

			// Only names ending in the metadata extension are mapped. Every occurrence of that
			// extension is replaced by the same prefix plus "irec"; for example, with prefix "x",
			// "run1.xjson" becomes "run1.xirec" in the recording working directory.
			if (recFileName.endsWith(TRANSMISSION_CLUTCH_REC_METADATA_EXT))
			{
				// Measurement module data file is in the same directory.
				mmDataFile = new File(recDir, recFileName.replace(TRANSMISSION_CLUTCH_REC_METADATA_EXT,
						"." + DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix() + "irec"));
				
				LOG.debug(String.format("Looking for file: \"%s\"", mmDataFile.toString()));
				
				// When the file is missing, null is returned; the VCMM check only decides whether
				// to log that high-definition data is absent.
				if(mmDataFile.exists()) {
					LOG.info("Measurement module data file found!");
				} else {
					mmDataFile = null;
					if(PlaybackFileManagerUtils.checkForVCMMSignals(signalConfigMap)) {
						LOG.info("High Definition Data Not available");
					}
				}
			}
		}
		catch (UserServiceException e)
		{
			// The failure is logged at info level and null is returned, so playback continues
			// without high-resolution data.
			LOG.info("Failed to get recording working directory!", e);
		}

		return mmDataFile;
	}


	/**
	 * Nothing in this class changes these totals except the setters.
	 */
	public double getTotalPreRampValue() {
		return totalPreRampValue;
	}

	public void setTotalPreRampValue(double totalPreRampValue) {
		this.totalPreRampValue = totalPreRampValue;
	}

	public int getTotalPreRampCount() {
		return totalPreRampCount;
	}

	public void setTotalPreRampCount(int totalPreRampCount) {
		this.totalPreRampCount = totalPreRampCount;
	}

	public double getTotalAppliedValue() {
		return totalAppliedValue;
	}

	public void setTotalAppliedValue(double totalAppliedValue) {
		this.totalAppliedValue = totalAppliedValue;
	}

	public int getTotalAppliedCount() {
		return totalAppliedCount;
	}

	public void setTotalAppliedCount(int totalAppliedCount) {
		this.totalAppliedCount = totalAppliedCount;
	}

}
