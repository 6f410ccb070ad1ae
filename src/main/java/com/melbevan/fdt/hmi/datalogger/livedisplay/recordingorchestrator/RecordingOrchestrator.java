/*
 * Coordinates data-logger recording between the user interface, the application's acquisition
 * commands and DAQ/VCMM device events. Public calls and event handlers add operations to a shared
 * list, and one background thread removes them in order and runs them; while a recording is in
 * progress and the list is empty, that thread also polls progress every 30 ms. Commands go out
 * through the command invoker, and GUI callbacks are passed to the display thread with asyncExec
 * or syncExec. Sample, recording and trigger events update shared flags and DAQ timestamps, which
 * are written into the current LiveDisplayConfiguration before a stop command is sent. A
 * recording-count limit check runs after stops and before a manual start.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay.recordingorchestrator;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.commands.AcquisitionControlEnableTriggersCommand;
import com.melbevan.fdt.hmi.datalogger.commands.AcquisitionControlRecordCancelCommand;
import com.melbevan.fdt.hmi.datalogger.commands.AcquisitionControlRecordCommand;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerRecordingCloseCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerRecordingStartedCommand;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerRecordingStatusReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerRecordingStoppedCommand;
import com.melbevan.fdt.hmi.datalogger.commands.RecordingLimitConfigureCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsCommand;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerState;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.VcmmEvent;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that as the name suggests orchestrates the process of recording, it
 * contains all interactions with the core that carries out the recording. It is not 
 * responsible to displaying anything to the user, instead it calls methods on the 
 * {@link RecordingGui} object that is defined upon creation.
 * 
 * This class:
 *  - Sends all recording related commands
 *  - Listens for all recording related messages from the core
 *  - Orchestrates the beginning of recording from either the user clicking the 
 *    "Start Recording" button OR from hardware triggers from the VCMM
 * 
 */
public class RecordingOrchestrator
{
	private static final Logger LOG = LoggerFactory.getLogger( RecordingOrchestrator.class );

	/**
	 * Converts the pre-trigger duration from seconds into event-timestamp units, one million per
	 * second, when the first sample time is derived.
	 */
	private static final int MICRO_SECONDS = 1000000;

	/**
	 * Most calls on gui are passed through DisplayUtils, but the DAQ and VCMM event handlers call
	 * setRecordingStartTimestamp directly on the thread that delivers the event.
	 */
	private RecordingGui gui;

	/* State */
	private volatile boolean disposed = false;
	/**
	 * Set true after a stop, either from the progress timeout or from a device stop event; nothing
	 * in this class sets it back to false.
	 */
	private boolean isCurrentRecording = false;
	/**
	 * Set true by the record command's success callback or by a device start event. Set false by
	 * abort, device stop, record errors and the application's stopped notification. It is read by
	 * several threads without locking.
	 */
	private boolean recordingInProgress = false;
	/**
	 * Null until the first started RecordingEvent arrives. It is used as the name for stop and
	 * cancel commands and is never cleared here.
	 */
	private String currentRecordingName = null;
	/**
	 * Non-zero once a trigger has reached FIRING. While it is non-zero, RecordingEvents drive
	 * start and stop through the queue and VCMM data-collection-complete events are ignored. A
	 * device stop resets it to 0.
	 */
	private int firedDaqTriggerId = 0;
	/**
	 * Marks that a start is pending, so the next sample or VCMM trigger timestamp is taken as the
	 * DAQ start time and the flag is cleared.
	 */
	private boolean recordingEventFound = false;

	/*
	 * When the timer is started we have to wait at least 1 second before sending the 
	 * stop record command
	 */
	private boolean oneSecGuardPassed = false;
	/**
	 * Wall-clock milliseconds at the start, used for both the progress bar and the one-second
	 * guard against a second manual press.
	 */
	private long recordingStartTime;

	/**
	 * Derived as the DAQ start time minus the pre-trigger window; see updateRecordingTimestamps.
	 */
	private long recordingFirstSampleTime = 0;
	private long recordingStartTimeDaq = 0;
	/**
	 * Follows the latest sample timestamp while recordingInProgress is true.
	 */
	private long recordingEndTimeDaq = 0;
	/**
	 * Once a VCMM trigger has set the start time, this blocks later events from overwriting it
	 * until a stop or abort clears it.
	 */
	private boolean vcmmTriggerSubEventProcessed = false;

	/* Operations */
	private LinkedList<RecordingOrchestratorThreadOperation> operations = new LinkedList<RecordingOrchestratorThreadOperation>();

	/* Recording variables mutex protection */
	private Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles = Collections.emptySet();
	private RecordingMetaVehicleFile lastRecordingMetaVehicleFile;
	/**
	 * Guards allAvailableRecordingMetaVehicleFiles and lastRecordingMetaVehicleFile so readers
	 * always see a consistent pair of values.
	 */
	private Object recordingFileLock = new Object();

	/**
	 * Only true if the current recording was manually started
	 */
	private boolean isManualRecording = false;

	private HmiApplication hmiApplication;
	
	/**
	 * While true, device start skips GUI notification, device stop skips re-enabling triggers, and
	 * DAQ recording events do not queue operations.
	 */
	private boolean isVCMMUploadInProgress;	

	/**
	 * Receivers are registered here, so their callbacks can arrive before
	 * startRecordingOrchestrator runs. Operations queued before then wait in the list.
	 */
	public RecordingOrchestrator(RecordingGui gui, HmiApplication hmiApplication)
	{
		this.gui = gui;
		this.hmiApplication = hmiApplication;
		registerCommandReceivers();
		registerRecordingLimitConfigureCommandReceiver();	
	}

	/**
	 * Function that starts the recording orchestrator, this function should only be called once, and
	 * should be called directly after construction.
	 */
	public void startRecordingOrchestrator()
	{
		// The thread runs threadProc until disposed is set. An InterruptedException from the idle
		// sleep ends the loop and is only logged.
		HmiThread thread = new HmiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					threadProc();
				}
				catch ( InterruptedException e )
				{
					LOG.error("Datalogger : startRecordingOrchestrator failed", e);
				}
			}
		}, "RecordingOrchestrator");
		thread.start();
	}

	public boolean isRecordingInProgress()
	{
		return recordingInProgress;
	}

	public boolean isCurrentRecording()
	{
		return isCurrentRecording;
	}

	public String getCurrentRecordingName()
	{
		return currentRecordingName;
	}

	/**
	 * Copies the set under the lock into a new TreeSet, so the caller gets a snapshot in natural
	 * ordering that later refreshes do not change.
	 */
	public Set<RecordingMetaVehicleFile> getAllAvailableRecordingMetaVehicleFiles()
	{
		Set<RecordingMetaVehicleFile> copyOfAllAvailableRecordingMetaVehicleFiles;
		synchronized (this.recordingFileLock)
		{
			copyOfAllAvailableRecordingMetaVehicleFiles = new TreeSet<RecordingMetaVehicleFile>(allAvailableRecordingMetaVehicleFiles);
		}
		return copyOfAllAvailableRecordingMetaVehicleFiles;
	}

	/**
	 * Function that starts a manual recording, this method should be called directly
	 * when the start recording button is clicked in the user interface, a single recording may be started with this method
	 */
	public void startManualRecording()
	{
		// Only queues the request; the worker thread does the work later in
		// startManualRecordingThreadOperation.
		addThreadOperation(RecordingOrchestratorThreadOperation.START_MANUAL_RECORDING);
	}

	/**
	 * Aborts any recording currently in-progress, this may be either a manual recording or a recording
	 * that happened because of a hardware event from the VCMM, this method should be called from the UI
	 */
	public void abortRecording()
	{
		// Queued like a start, so an abort runs after any operations already waiting.
		addThreadOperation(RecordingOrchestratorThreadOperation.ABORT_RECORDING);
	}

	/**
	 * Function that should only be called when anything is done with this object, all resources are removed and 
	 * callbacks are de-registered
	 */
	public void dispose()
	{
		// Unlike abortRecording, this runs the abort directly on the caller's thread rather than
		// through the queue.
		if (this.recordingInProgress)
		{
			abortRecordingThreadOperation();
		}
		unregisterCommandReceivers();
		unregisterRecordingLimitConfigureCommandReceiver();		
		// Uses the same monitor as addThreadOperation and getNextThreadOperation. After this,
		// getNextThreadOperation sees the null list and returns null.
		synchronized (this)
		{
			this.operations.clear();
			this.operations = null;
		}
		// Set last. The worker loop checks it at the start of each pass, so it exits after its
		// current sleep or operation finishes.
		disposed = true;
	}

	private void registerCommandReceivers()
	{
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		// With no invoker, no status receiver is registered and the application's start and stop
		// notifications never reach this object.
		if ( commandInvoker != null )
		{			
			// These callbacks run on whatever thread the invoker delivers on, not on the worker
			// thread.
			commandInvoker.registerReceiver(DataLoggerRecordingStatusReceiver.class, new DataLoggerRecordingStatusReceiver()
			{
				@Override
				public void recordingStarted()
				{
					handleDataLoggerRecordingStartedCommand();
				}

				@Override
				public void recordingStopped()
				{
					handleDataLoggerRecordingStoppedCommand();
				}
			});
		}
	}

	private void unregisterCommandReceivers()
	{
		CommandUtil.deregisterReceiver(DataLoggerRecordingStatusReceiver.class);		
	}

	/**
	 * Method that gets executed in its own thread, it is responsible for linearising 
	 * all actions that may happen over multiple threads, and allows the actual event 
	 * listeners etc to be non-blocking.
	 * @throws InterruptedException 
	 */
	private void threadProc() throws InterruptedException
	{
		// Each pass runs one queued operation if there is one. Otherwise it polls progress and
		// sleeps 30 ms while recording, or sleeps 50 ms when idle. Queued operations therefore
		// take priority over progress updates.
		while (!disposed)
		{
			RecordingOrchestratorThreadOperation op = getNextThreadOperation();
			if ( op != null )
			{
				processThreadOperation(op);
			}
			else if ( recordingInProgress )
			{
				try
				{
					updateRecordingProgressThreadOperation();
					//Check every 30mS to make sure the progress is updated
					Thread.sleep(30);
				}
				catch (InterruptedException e)
				{
					// Restores the interrupt flag. The next idle Thread.sleep(50) then throws,
					// which ends threadProc.
					Thread.currentThread().interrupt();
				}
			}
			else
			{
				Thread.sleep(50);
			}
		}	
	}

	/**
	 * Only call from threadProc, gets the next thread operation, if any
	 */
	private synchronized RecordingOrchestratorThreadOperation getNextThreadOperation()
	{
		// The null check covers the list after dispose has set it to null.
		return operations != null && !operations.isEmpty() ? operations.removeFirst() : null;
	}

	private synchronized void addThreadOperation(RecordingOrchestratorThreadOperation operation)
	{
		operations.add(operation);
	}

	/**
	 * Only call from threadProc, handles the operation
	 */
	private void processThreadOperation(RecordingOrchestratorThreadOperation op)
	{
		switch (op)
		{
		case START_MANUAL_RECORDING:
			startManualRecordingThreadOperation();
			break;
		case ABORT_RECORDING:
			abortRecordingThreadOperation();
			break;
		case DEVICE_EVENT_START_RECORDING:
			recordingStartedDeviceEventThreadOperations();
			break;
		case DEVICE_EVENT_STOP_RECORDING:
			recordingStoppedDeviceEventThreadOperation();
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the recording as manual and zeroes the stored DAQ times. If the limit popup is shown,
	 * nothing else happens. This assumes getCurrentLiveDisplayConfig returns non-null.
	 */
	private void startManualRecordingThreadOperation()
	{
		isManualRecording = true;
		LiveDisplayConfiguration tempConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
		tempConfig.setRecordingStartTime(0);
		tempConfig.setRecordingEndTime(0);
		tempConfig.setFirstSampleTime(0);
		tempConfig.setManualRecording(true);

		if (!showPopup()){		
			guiRecordingStarting();
			// recordingInProgress only becomes true once the record success callback or a device
			// start event arrives, so until then each press takes this branch.
			if (!recordingInProgress) //Started for Pre trigger
			{
				LOG.trace("Datalogger : Regular recording has started..");
				sendRecordCommandToApplication();
				oneSecGuardPassed = false;
				CommandUtil.invokeCommandAsync(new DataLoggerRecordingStartedCommand());
				recordingStartTime = System.currentTimeMillis();
			}
			else //for POST
			{
				// Ignores a second press within one second of the start. For example, with a start
				// at 10,000 ms, a press at 10,600 ms returns early and a press at 11,200 ms goes
				// on.
				if ( !oneSecGuardPassed )
				{
					oneSecGuardPassed = (Math.abs(System.currentTimeMillis() - recordingStartTime) >= 1000);
					if ( !oneSecGuardPassed )
					{
						return;
					}
				}
				LiveDisplayConfiguration liveDisplayConfig = guiGetRecordingLiveDisplayConfiguration();
				LOG.trace("Datalogger : Recording saved...PRETRIGGRER: {} ,...PLAYBACK DURATION: {}", liveDisplayConfig.getPreTriggerDuration(), liveDisplayConfig.getPlaybackDuration());
				// When the pre-trigger duration equals the playback duration, the record command
				// is sent again. Any other configuration aborts instead.
				if (liveDisplayConfig.getPreTriggerDuration() == liveDisplayConfig.getPlaybackDuration())
				{
					LOG.trace("Datalogger : Recording has started again since pretrigger is set..");
					sendRecordCommandToApplication();
				}
				else
				{
					abortRecordingThreadOperation();
				}
			}
		}
	}

	/**
	 * A cancel is sent only when a recording is in progress and has a known name. A stop with an
	 * empty name, and the synchronous stopped command, are sent in every case.
	 */
	private void abortRecordingThreadOperation()
	{		
		LOG.info("Datalogger : Recording is being stopped prematurely by user...");
		guiRecordingStopping();
		if (recordingInProgress && currentRecordingName != null)
		{
			recordingInProgress = false;
			recordingEventFound = false;
			vcmmTriggerSubEventProcessed = false;
			sendCancelRecordCommandToApplication(currentRecordingName);
		}
		sendStopRecordCommandToApplication("");
		LOG.info("Datalogger : Sending DataLoggerRecordingStoppedCommand...");
		CommandUtil.invokeCommand(new DataLoggerRecordingStoppedCommand());
	}

	/**
	 * Progress is the elapsed wall-clock time against the post-trigger duration converted to
	 * milliseconds. For example, with a 10 s duration the total is 10,000 and the stop runs once
	 * elapsed time passes 10,500 ms. This method leaves recordingInProgress unchanged.
	 */
	private void updateRecordingProgressThreadOperation()
	{
		LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
		if (ldConfig != null){			
			long currentMilliseconds = System.currentTimeMillis();
			long currentProgress = (currentMilliseconds - recordingStartTime);
			long totalProgress = ldConfig.getPostTriggerDuration() * 1000L;
			LOG.trace("Total Progress: {}, Current Progress: {}", totalProgress, currentProgress);
			guiRecordingProgressUpdated(currentProgress, totalProgress);
			if(currentProgress > (totalProgress + 500))
			{
				//No stop event arrives from the DAQ here, so the recording is stopped once the post trigger time has passed
				storeRecordingDaqTimesToLiveDisplayConfiguration();
				// With a fake connection, a fixed name is sent in place of currentRecordingName.
				String recName = Common.checkFakeConnection() ? "dl-rec-fake-" : currentRecordingName;
				sendStopRecordCommandToApplication(recName);				
				isCurrentRecording = true;
				LOG.trace("Sending command to HMI that recording has stopped, cant get stop on DAQ for the recording ..{}", currentRecordingName	);				
				CommandUtil.invokeCommand(new DataLoggerRecordingStoppedCommand());	
				showPopup();
			}		
		}	
	}	

	/**
	 * Only called by threadProc
	 */
	private void recordingStartedDeviceEventThreadOperations()
	{
		// Marks the recording as in progress and restarts the wall-clock guard. It zeroes the
		// stored times so that storeRecordingDaqTimesToLiveDisplayConfiguration later writes the
		// values captured for this recording.
		LOG.trace("handleRecordingStartedDeviceEvent");
		oneSecGuardPassed = false;
		recordingStartTime = System.currentTimeMillis();
		recordingInProgress = true;
		LiveDisplayConfiguration tempConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();

		tempConfig.setRecordingStartTime(0);
		tempConfig.setRecordingEndTime(0);
		tempConfig.setFirstSampleTime(0);
		if(!isVCMMUploadInProgress)
		{
			guiRecordingStarting();
			CommandUtil.invokeCommandAsync(new DataLoggerRecordingStartedCommand());
		}
	}

	/**
	 * Only called by threadProc
	 * similar to abortRecording() but stops the recording is the VCMM tells us to and not the user
	 */
	public void recordingStoppedDeviceEventThreadOperation()
	{
		LOG.trace("handleRecordingStoppedDeviceEvent");
		// Only an in-progress recording is stopped here, but the limit check at the end runs in
		// every case.
		if (recordingInProgress){			
			guiRecordingStopping();
			recordingInProgress = false;
			firedDaqTriggerId = 0;
			LOG.trace("Datalogger : Recording stopped automatically...");
			// The captured DAQ times are written to the current configuration before the stop
			// command goes out.
			storeRecordingDaqTimesToLiveDisplayConfiguration();
			
			LOG.info("^^^START FOR STOPPING RECORDING-METADATA^^^");
			// Times the synchronous stop command, in seconds, for logging.
			long startTime = System.nanoTime();
			sendStopRecordCommandToApplication(currentRecordingName);
			long stopTime = System.nanoTime();
			LOG.info("^^^FINISHED FOR STOPPING RECORDING-METADATA^^^");
			double diff = (double)(stopTime - startTime) / 1E9;
			LOG.info("Total Time: {}s", diff);		

			LOG.trace("Datalogger : Sending command to HMI that recording has stopped..");			
			CommandUtil.invokeCommand(new DataLoggerRecordingStoppedCommand());
			recordingEventFound = false;
			vcmmTriggerSubEventProcessed = false;
			// During a VCMM upload, triggers stay disabled until isVCMMUploadInProgress(false)
			// re-enables them.
			if(!isVCMMUploadInProgress)
			{
				sendEnableTriggersCommandToApplication();
			}

			isCurrentRecording = true;

		}
		showPopup();
	}

	/**
	 * Sent asynchronously with an empty name and the stop flag false. Errors raised at once and
	 * errors reported later both go to handleAcquisitionControlRecordCommandError. With no
	 * invoker, nothing is sent.
	 */
	private void sendRecordCommandToApplication()
	{
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if ( commandInvoker != null )
		{
			try
			{
				// guiGetRecordingLiveDisplayConfiguration blocks until the display thread returns
				// the configuration.
				commandInvoker.invokeAsync(new AcquisitionControlRecordCommand(guiGetRecordingLiveDisplayConfiguration(), "", false), new  RequestOriginator<Boolean>()
				{
					@Override
					public void onCommandExecutionSuccess(Boolean result)
					{
						handleAcquisitionControlRecordCommandSuccess();
					}

					public void onCommandExecutionError(Exception e)
					{
						handleAcquisitionControlRecordCommandError(e);
					}
				});
			}
			catch ( CommandInvokerException e )
			{
				LOG.error("Datalogger : sendRecordCommandToApplication failed", e);
				handleAcquisitionControlRecordCommandError(e);
			}
		}
	}

	/**
	 * Runs on the invoker's callback thread.
	 */
	void handleAcquisitionControlRecordCommandSuccess()
	{
		LOG.trace("Datalogger : Record command success.");
		recordingInProgress = true;
	}

	/**
	 * Clears the in-progress flag and shows the GUI error state.
	 */
	void handleAcquisitionControlRecordCommandError(Exception e)
	{
		LOG.error("Datalogger : Record command error.", e);
		recordingInProgress = false;
		guiRecordingError();
	}

	/**
	 * Fire-and-forget: the result and any asynchronous error are discarded by
	 * EmptyRequestOriginator, and only invocation failures are logged.
	 */
	public void sendCancelRecordCommandToApplication(String currentRecordingName)
	{
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if ( commandInvoker != null )
		{
			try
			{
				commandInvoker.invokeAsync(new AcquisitionControlRecordCancelCommand(currentRecordingName), new EmptyRequestOriginator());
			}
			catch ( CommandInvokerException e )
			{
				LOG.error("Datalogger : sendCancelRecordCommandToApplication failed", e);
			}
		}
	}

	private static class EmptyRequestOriginator implements RequestOriginator<Boolean>
	{

		@Override
		public void onCommandExecutionSuccess(Boolean result)
		{
		}

		public void onCommandExecutionError(Exception e)
		{	
		}
	}

	/**
	 * The same record command with the stop flag true, invoked synchronously, so the calling
	 * thread waits for it. Any RuntimeException, including one from a missing invoker, is handled
	 * as a record error.
	 */
	private void sendStopRecordCommandToApplication(String recordingName)
	{
		try
		{
			CommandHelper.getCommandInvoker().invoke(new AcquisitionControlRecordCommand(guiGetRecordingLiveDisplayConfiguration(),
					recordingName, true));
		}
		catch (RuntimeException e)
		{
			LOG.error("DataLogger: failure on sendStopRecordCommandToApplication\n{}", e);
			handleAcquisitionControlRecordCommandError(e);
		}
	}

	/**
	 * Synchronous. A failure is only logged, so triggers stay as they were.
	 */
	private void sendEnableTriggersCommandToApplication()
	{
		try
		{
			CommandHelper.getCommandInvoker().invoke(new AcquisitionControlEnableTriggersCommand());
		}
		catch (RuntimeException e)
		{
			LOG.error("DataLogger: failure on sendEnableTriggersCommandToApplication\n{}", e);
		}
	}

	/**
	 * Each sample timestamp can set the pending start time and moves the end time forward while
	 * recording.
	 */
	public void processCommsSampleDaqEvent(VehicleCommsSample vehicleCommsSample)
	{
		updateRecordingTimestamps(vehicleCommsSample.getTimestamp(), false);
	}

	public void processMeasurementSampleDaqEvent(MeasurementSample measurementSample)
	{
		updateRecordingTimestamps(measurementSample.getTimestamp(), false);
	}

	/**
	 * When a DAQ trigger has fired and no upload is running, started and stopped events queue
	 * device start and stop operations. Otherwise a started event only records the name and marks
	 * a start as pending. In both cases the DAQ start time comes from the next sample, not from
	 * this event.
	 */
	public void processRecordingDaqEvent(RecordingEvent recordingEvent) {
		LOG.debug("RecordingEvent : {}",recordingEvent);
		if (firedDaqTriggerId != 0 && !isVCMMUploadInProgress){
			LOG.trace("RecordingEvent: Using DAQ link events to control recording!");
			if (recordingEvent.isStarted()){
				recordingEventFound = true;
				addThreadOperation(RecordingOrchestratorThreadOperation.DEVICE_EVENT_START_RECORDING);
				currentRecordingName = recordingEvent.getName();
				if (!isManualRecording)
				{
					gui.setRecordingStartTimestamp(recordingEvent.getTimestamp());
				}
			}
			else if (recordingEvent.isStopped())
			{
				gui.setRecordingStartTimestamp(0);
				addThreadOperation(RecordingOrchestratorThreadOperation.DEVICE_EVENT_STOP_RECORDING);
			}
		}
		else
		{
			if (recordingEvent.isStarted())
			{
				recordingEventFound = true;
				currentRecordingName = recordingEvent.getName();
			}
		}
	}

	public void processTriggerDaqEvent(TriggerEvent triggerEvent)
	{
		LOG.debug("Datalogger : TriggerEvent : {}", triggerEvent);
		// Only FIRING changes state. The armed and disarmed transitions are logged only.
		if (triggerEvent.getNewState() == TriggerState.FIRING)
		{
			firedDaqTriggerId = triggerEvent.getTriggerId();
			LOG.trace("Datalogger : Trigger Fired : {} .. Initiating Recording", triggerEvent.getTriggerId());
		}
		if (triggerEvent.getNewState() == TriggerState.DISARMED && triggerEvent.getOldState() == TriggerState.ARMED)
		{
			LOG.trace("Datalogger : Trigger Disarmed : {}", triggerEvent.getTriggerId());
		}
		if (triggerEvent.getNewState() == TriggerState.ARMED && triggerEvent.getOldState() == TriggerState.DISARMED)
		{
			LOG.trace("Datalogger : Trigger Armed : {}", triggerEvent.getTriggerId());
		}
	}

	/**
	 * The VCMM trigger queues a device start and takes its own timestamp as the DAQ start, forcing
	 * the capture even when no RecordingEvent is pending.
	 */
	public void processVcmmStreamEventMMSUBEVTTRIGGER(VcmmEvent vcmmEvent)
	{
		addThreadOperation(RecordingOrchestratorThreadOperation.DEVICE_EVENT_START_RECORDING);
		gui.setRecordingStartTimestamp(vcmmEvent.getTimestamp());
		updateRecordingTimestamps(vcmmEvent.getTimestamp(), true);
	}

	public void processVcmmStreamEventMMSUBEVTDATACOLLECTIONCOMPLETE()
	{
		// Acts only when no DAQ trigger has fired and a recording name has been seen. Recordings
		// started by a DAQ trigger are stopped through their RecordingEvent instead.
		if (firedDaqTriggerId == 0 && currentRecordingName != null)
		{
			addThreadOperation(RecordingOrchestratorThreadOperation.DEVICE_EVENT_STOP_RECORDING);
			gui.setRecordingStartTimestamp(0);
		}
	}

	/**
	 * For example, a start timestamp of 50,000,000 with a 2 s pre-trigger gives a first sample
	 * time of 48,000,000. guiGetCaptureSettings blocks the calling event thread until the display
	 * thread answers.
	 */
	private void updateRecordingTimestamps(long eventTimestamp, boolean vcmmTriggerSubEventFound)
	{
		if (!vcmmTriggerSubEventProcessed && (recordingEventFound || vcmmTriggerSubEventFound))
		{
			recordingEventFound = false;
			if (vcmmTriggerSubEventFound)
			{
				LOG.info("vcmmTriggerSubEventFound: "+ eventTimestamp);
				vcmmTriggerSubEventProcessed = true;
			}
			recordingStartTimeDaq = eventTimestamp;
			recordingFirstSampleTime = eventTimestamp - (guiGetCaptureSettings().getPreTriggerDuration() * (long) MICRO_SECONDS);			
		}		
		// The end time follows each event received while recording, so it holds the last timestamp
		// seen before the stop.
		if (recordingInProgress)
		{
			recordingEndTimeDaq = eventTimestamp;
		}
	}

	private void handleDataLoggerRecordingStartedCommand()
	{
		LOG.debug("Datalogger : Application has started recording.");
		guiRecordingStarted();
	}

	/**
	 * The list is rescanned outside the lock, then both fields are swapped under it so readers
	 * never see a new set with an old last file.
	 */
	private void handleDataLoggerRecordingStoppedCommand()
	{
		LOG.debug("Datalogger : Application has stopped recording.");
		recordingInProgress = false;
		// Refresh the available recordings; guiRecordingStopped() below passes them on to the GUI
		
		Set<RecordingMetaVehicleFile> newAllAvailableRecordingMetaVehicleFiles = RecordingUtils.getAvailableRecordingData(ToolType.DL, false);
		RecordingMetaVehicleFile newLastRecordingMetaVehicleFile = RecordingUtils.getLastAvailableRecording(newAllAvailableRecordingMetaVehicleFiles);
		
		synchronized (recordingFileLock)
		{
			allAvailableRecordingMetaVehicleFiles = newAllAvailableRecordingMetaVehicleFiles;
			lastRecordingMetaVehicleFile = newLastRecordingMetaVehicleFile;
		}
        
		guiRecordingStopped();
		LiveDisplayConfiguration tempConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
		tempConfig.setManualRecording(false);
	}	

	/**
	 * Runs on the display thread with syncExec and hands back the result the runnable stored, so
	 * the caller waits for the GUI.
	 */
	private LiveDisplayConfiguration guiGetRecordingLiveDisplayConfiguration()
	{
		RunnableWithReturn<LiveDisplayConfiguration> runnable = new RunnableWithReturn<LiveDisplayConfiguration>()
		{
			@Override
			public void run()
			{
				setReturnResult(gui.getRecordingLiveDisplayConfiguration());
			}
		};
		DisplayUtils.syncExec(runnable);
		return runnable.getReturnResult();
	}

	private CaptureSettings guiGetCaptureSettings()
	{
		RunnableWithReturn<CaptureSettings> runnable = new RunnableWithReturn<CaptureSettings>()
		{
			@Override
			public void run()
			{
				setReturnResult(gui.getCaptureSettings());	
			}
		};
		DisplayUtils.syncExec(runnable);
		return runnable.getReturnResult();
	}

	/**
	 * isManualRecording is read when the runnable runs on the display thread, not when it is
	 * queued.
	 */
	private void guiRecordingStarting()
	{
		DisplayUtils.asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				gui.recordingStarting(isManualRecording);				
			}
		});
	}

	private void guiRecordingStarted()
	{
		DisplayUtils.asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				gui.recordingStarted();
			}
		});
	}

	private void guiRecordingProgressUpdated(final long currentProgress, final long totalProgress)
	{
		DisplayUtils.asyncExec(new Runnable()
		{
			@Override
			public void run()
			{ 					
				gui.recordingProgressUpdated(currentProgress, totalProgress); 
			}
		});
	}

	private void guiRecordingStopping()
	{
		DisplayUtils.asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				gui.recordingStopping();
			}
		});
	}

	/**
	 * Clears the manual flag, then takes a snapshot under the lock. The asynchronous GUI call
	 * therefore uses fixed copies of the values, not the live fields.
	 */
	private void guiRecordingStopped()
	{
		isManualRecording = false;
        
		final Set<RecordingMetaVehicleFile> copyOfAllAvailableRecordingMetaVehicleFiles;
		final RecordingMetaVehicleFile copyOfLastRecordingMetaVehicleFile;
		synchronized (recordingFileLock)
		{
			copyOfAllAvailableRecordingMetaVehicleFiles = new TreeSet<RecordingMetaVehicleFile>(allAvailableRecordingMetaVehicleFiles);
			copyOfLastRecordingMetaVehicleFile = lastRecordingMetaVehicleFile;
		}
        
		DisplayUtils.asyncExec(new Runnable()
		{
			@Override
			public void run()
			{	
				gui.recordingStopped(copyOfAllAvailableRecordingMetaVehicleFiles, copyOfLastRecordingMetaVehicleFile);
			}
		});
	}

	private void guiRecordingError()
	{
		DisplayUtils.asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				gui.recordingError();	
			}
		});
	}

	/**
	 * syncExec makes the trigger clearing finish before the limit popup is shown.
	 */
	private void guiClearTrigger()
	{
		DisplayUtils.syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				gui.clearingTrigger();
			}
		});
	}

	/**
	 * The receiver's removeTigger callback simply runs the limit check.
	 */
	private void registerRecordingLimitConfigureCommandReceiver()
	{
		CommandUtil.registerReceiver(RecordingLimitConfigureCommandReceiver.class, new RecordingLimitConfigureCommandReceiver()
		{
			@Override
			public void removeTigger()
			{
				showPopup();
			}
		});
	}

	private void unregisterRecordingLimitConfigureCommandReceiver()
	{
		CommandUtil.deregisterReceiver(RecordingLimitConfigureCommandReceiver.class);
	}

	/**
	 * Each call rescans the available data-logger recordings, so this count reflects the current
	 * storage.
	 */
	private int getRecordingCount(){
		return RecordingUtils.getAvailableRecordingData(ToolType.DL, false).size();
	}

	/**
	 * Writes whatever was last captured. These DAQ fields are not reset between recordings in this
	 * class.
	 */
	private void storeRecordingDaqTimesToLiveDisplayConfiguration() {
		LiveDisplayConfiguration tempConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
		tempConfig.setRecordingStartTime(recordingStartTimeDaq);
		tempConfig.setRecordingEndTime(recordingEndTimeDaq);
		tempConfig.setFirstSampleTime(recordingFirstSampleTime);
		LOG.info(String.format("Storing DAQ times: recordingFirstSampleTime=%d, recordingStartTimeDaq=%d, recordingEndTimeDaq=%d",
				recordingFirstSampleTime, recordingStartTimeDaq, recordingEndTimeDaq));
	}

	/**
	 * For example, with a limit of 20 and 20 recordings stored, it closes open recording files,
	 * clears the trigger, shows the popup and returns true, so a manual start is skipped. The
	 * limit property is parsed with Integer.parseInt on every call.
	 */
	private boolean showPopup() {
		if(getRecordingCount() >= Integer.parseInt(SystemProperties.getProperty(SystemPropertyType.DL_RECORDING_LIMIT))){		
			LOG.trace("Datalogger : Sending command to application to close the recording files if any open ");
			CommandHelper.getCommandInvoker().invoke(new SettingsCommand(false, false));
			CommandUtil.invokeCommand(new DataLoggerRecordingCloseCommandReceiver());
			guiClearTrigger();

			String title = "limit.reached";
			String[] messages = {"datalogger.recording.limit.title", ":", "archive.current.recordings"};
			SimplePopupRunnable.showPopup("limit.reached", messages, "fdt.ok",false);
			return true;
		}
		return false;
	}
	
	/**
	 * Setting this to false re-enables triggers at once, matching the re-enable that device stop
	 * skipped during the upload.
	 */
	public void isVCMMUploadInProgress(boolean vcmmUploadInProgress)
	{
		isVCMMUploadInProgress = vcmmUploadInProgress;
		if(!isVCMMUploadInProgress)
		{
			sendEnableTriggersCommandToApplication();
		}
	}
}
