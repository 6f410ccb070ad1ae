/*
 * Runs the recording lifecycle of the transmission clutch leak test on its own loop thread. Public
 * methods and DAQ or VCMM event callbacks only queue operations on a synchronized FIFO list. The
 * loop takes them in order and, while recording, polls elapsed wall-clock time to stop after the
 * post-trigger duration. Sample and trigger timestamps are gathered on the side and copied into
 * the live display configuration when a recording stops. A registered command receiver refreshes
 * the set of available recordings when the application reports a stop. Call
 * startRecordingOrchestrator before events arrive, because queued operations only run while the
 * loop is alive.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.recording;

import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.AcquisitionControlRecordCancelCommand;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.AcquisitionControlRecordCommand;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.TransmissionClutchLeakTestRecordingStartedCommand;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.TransmissionClutchRecordingFailedCommand;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.TransmissionClutchRecordingStatusReceiver;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.TransmissionClutchRecordingStoppedCommand;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.transmissionclutch.common.strategy.DetermineTransmissionClutchExecStrategy;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.VcmmEvent;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.command.GetApplication;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingOrchestrator {

  private static final Logger LOG =
      LoggerFactory.getLogger(RecordingOrchestrator.class);

  /**
   * Factor of one million applied to the pre-trigger duration before it is subtracted from an
   * event timestamp; a duration of 2 becomes 2,000,000.
   */
  private static final int MICRO_SECONDS = 1000 * 1000;

  private RecordingOperations gui;

  /**
   * Volatile because stopRecordingOrchestrator sets it on the caller's thread while the loop
   * thread reads it on each pass.
   */
  private volatile boolean disposed = false;
  /**
   * Set true when a recording stops through the timeout or the device stop event, and read through
   * isCurrentRecording.
   */
  private boolean isCurrentRecording = false;
  /**
   * Set by a manual start, a device start event and record-command success. Cleared by abort, a
   * record or stop command error, and the application's stop notification. While true, the loop
   * polls progress instead of idling.
   */
  private boolean recordingInProgress = false;
  private String currentRecordingName = null;
  /**
   * Must be zero for the data-collection-complete event to queue a stop; the device stop handler
   * sets it back to zero.
   */
  private int firedDaqTriggerId = 0;
  /**
   * Set by a DAQ start event so that the next sample timestamp becomes the recording start;
   * cleared once that timestamp is taken.
   */
  private boolean recordingEventFound = false;
  private boolean oneSecGuardPassed = false;
  /**
   * Wall-clock milliseconds that the timeout in updateRecordingProgressThreadOperation measures
   * from; reset by a manual start and by a device start event.
   */
  private long recordingStartTime;
  /**
   * DAQ-side timestamps gathered by updateRecordingTimestamps and written to the live display
   * configuration when the recording stops or times out.
   */
  private long recordingFirstSampleTime = 0;
  private long recordingStartTimeDaq = 0;
  private long recordingEndTimeDaq = 0;
  /**
   * Once a VCMM trigger has set the start time, later sample events cannot overwrite it until an
   * abort or a device stop clears this flag.
   */
  private boolean vcmmTriggerSubEventProcessed = false;

  /**
   * Guarded by this object's monitor through the synchronized add and get methods.
   */
  private LinkedList<RecordingOrchestratorThreadOperation> operations
      = new LinkedList<>();
  private RecordingOrchestratorThreadOperation nextOperation;

  /**
   * Replaced as a whole under recordingFileLock; readers get a sorted copy rather than this
   * reference.
   */
  private Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles
      = Collections.emptySet();

  /**
   * An entry is appended each time the application reports a stop. Being copy-on-write, readers on
   * other threads iterate a snapshot.
   */
  private List<RecordingMetaVehicleFile> lastTwoRecordingMetaVehicleFile =
      new CopyOnWriteArrayList<>();

  private Object recordingFileLock = new Object();
  private boolean isManualRecording = false;
  private HmiApplication hmiApplication;

  /**
   * While true, a device start event does not broadcast the leak test started command.
   */
  private boolean isVCMMUploadInProgress;

  private HmiThread thread;

  public RecordingOrchestrator(RecordingOperations gui,
                               HmiApplication hmiApplication) {
    this.gui = gui;
    this.hmiApplication = hmiApplication;
  }

  //**************************************************************
  // METHODS FOR INTERACTING WITH RECORDINGORCHESTRATOR THREAD
  //**************************************************************

  /**
   * Start the thread that will listening for data logger commands and events.
   */
  public void startRecordingOrchestrator() {
    registerCommandReceivers();

    thread = new HmiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // An InterruptedException escaping threadProc is logged here, and the thread then ends.
          threadProc();
        } catch (InterruptedException e) {
          LOG.error("Datalogger : startRecordingOrchestrator failed", e);
        }
      }
    }, "RecordingOrchestrator");

    thread.start();
  }

  /**
   * Stops the thread that will listener for data logger commands and events.
   */
  public void stopRecordingOrchestrator() {

    // The flag is only raised if the thread is alive. The loop sees it at its next check, after
    // the current operation or sleep finishes. The reference is dropped without joining, so one
    // more pass can run after this returns.
    if (thread != null && thread.isAlive()) {
      disposed = true;
    }
    thread = null;

    unregisterCommandReceivers();
  }

  /**
   * Returns true when the recording orchestrator threads is currently
   * recording.
   *
   * @return true when recording is in progress, false when not recording.
   */
  public boolean isRecordingInProgress() {
    return recordingInProgress;
  }

  /**
   * Returns true when the last recording is from this tool.
   * @return true when the last recording was from this tool
   */
  public boolean isCurrentRecording() {
    return isCurrentRecording;
  }

  /**
   * Gets the last current recording name.
   *
   * @return the current recording name.
   */
  public String getCurrentRecordingName() {
    return currentRecordingName;
  }

  /**
   * Gets a copy of all the available recordings.
   * @return a copy of all available recording meta data objects.
   */
  public Set<RecordingMetaVehicleFile> getAllAvailableRecordingMetaVehicleFiles() {
    Set<RecordingMetaVehicleFile> copyOfAllAvailableRecordingMetaVehicleFiles;
    
    synchronized (recordingFileLock) {
      // The copy is taken under the lock because handleDataLoggerRecordingStoppedCommand swaps the
      // field from another thread.
      copyOfAllAvailableRecordingMetaVehicleFiles = new TreeSet<>(allAvailableRecordingMetaVehicleFiles);
    }
    
    return copyOfAllAvailableRecordingMetaVehicleFiles;
  }

  public void startManualRecording() {
    // Only queued here; the loop thread performs the start on its next pass.
    addThreadOperation(RecordingOrchestratorThreadOperation.START_MANUAL_RECORDING);
  }

  //**************************************************************

  //**************************************************************
  // METHODS FOR REGISTERING AND UNREGISTERING COMMAND RECEIVERS
  //**************************************************************

  private void registerCommandReceivers() {
    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
    if (commandInvoker != null) {
      // Only the stop callback changes state; the start callback just logs.
      commandInvoker.registerReceiver(TransmissionClutchRecordingStatusReceiver.class,
          new TransmissionClutchRecordingStatusReceiver() {

            @Override
            public void recordingStarted() {
              handleDataLoggerRecordingStartedCommand();
            }

            @Override
            public void recordingStopped() {
              handleDataLoggerRecordingStoppedCommand();
            }
          });
    }
  }

  private void unregisterCommandReceivers() {
    CommandUtil.deregisterReceiver(TransmissionClutchRecordingStatusReceiver.class);
  }
  //**************************************************************

  private void threadProc() throws InterruptedException {

    while (!disposed) {
      // Queued operations run before progress polling. While recording, progress is checked every
      // 30 ms, and when idle the loop sleeps 50 ms. An exception is handled and the loop goes on.
      try {

        // Stored in a field so that clearObjects can reset it.
        nextOperation = getNextThreadOperation();

        if (nextOperation != null) {
          processThreadOperation(nextOperation);
        } else if (recordingInProgress) {
          try {
            updateRecordingProgressThreadOperation();
            Thread.sleep(30);
          } catch (InterruptedException e) {
            // Restoring the interrupt flag makes the next Thread.sleep throw at once. That
            // exception reaches the outer catch, is reported as a failure and is rethrown, which
            // ends the loop.
            Thread.currentThread().interrupt();
          }
        } else {
          Thread.sleep(50);
        }
      } catch (InterruptedException e) {
        // Interruption is reported and then ends the thread. Any other exception is reported and
        // the loop keeps running.
        handleRecordingFailure(e);
        throw e;
      } catch (Exception e) {
        handleRecordingFailure(e);
      }
    }

  }

  private void handleRecordingFailure(Exception e) {

    // An exception counts as a vehicle comms failure if it is a J2534Exception or VCIException, or
    // if its message or class name ends with J2534Exception or MeasurementException. Such failures
    // only queue an abort, which the loop handles on a later pass.
    if (e instanceof J2534Exception
        || e instanceof VCIException
        || (e.getMessage() != null && e.getMessage().endsWith("J2534Exception"))
        || (e.getMessage() != null && e.getMessage().endsWith("MeasurementException"))
        || e.getClass().getName().endsWith("J2534Exception")
        || e.getClass().getName().endsWith("MeasurementException")) {
      LOG.info("VCI Exception received while recording:{}", e);

      // in case of vehicle comms failure, stop recording locally
      addThreadOperation(RecordingOrchestratorThreadOperation.ABORT_RECORDING);

    } else {

      // For any other exception, the application is looked up by the strategy's G number. The
      // error is then stored with an author log snapshot and a recording-failed command is sent.
      // No abort is queued, so recordingInProgress keeps its value.
      Application app = CommandHelper.getCommandInvoker()
          .invoke(new GetApplication(
              DetermineTransmissionClutchExecStrategy.getStrategy().getGnumber()));

      LOG.info("Exception received while recording:{}", app.getTitle() + " "+e );
      AuthorLogUtil.storeApplicationError(app, e,
          ApplicationState.APP_ERROR, Severity.HIGH,
          ApplicationStateSubtype.RECORDING);
      AuthorLogUtil.createAuthorErrorLogSnapshot(app, app.getTitle()
          + ": Security issue has been found in application",
          e);
      CommandHelper.getCommandInvoker().invoke(
          new TransmissionClutchRecordingFailedCommand());
    }

  }

  //********************
  // THREAD OPERATIONS
  //********************

  /**
   * Returns the next entry from the thread operations list. Will return null
   * if now operations available.
   *
   * @return the next operation to perform or null if no operations are
   *         currently pending.
   */
  private synchronized RecordingOrchestratorThreadOperation getNextThreadOperation() {
    // Returns null on an empty list, so the loop falls through to progress polling or the idle
    // sleep.
    return !operations.isEmpty() ? operations.removeFirst() : null;
  }

  /**
   * Adds a new entry to the thread operations list.
   *
   * @param operation the operation to be added to the pending operations list.
   */
  private synchronized void addThreadOperation(
      RecordingOrchestratorThreadOperation operation) {

    // Duplicates are kept, and each queued entry is processed on its own.
    operations.add(operation);
  }

  /**
   * Processes the specified thread operation.
   *
   * @param operation The operation to be processed or ignored if not valid.
   */
  private void processThreadOperation(RecordingOrchestratorThreadOperation operation) {

    switch (operation) {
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
        // do nothing for invalid or ignored operations...
        break;
    }
  }

  private void abortRecordingThreadOperation() {
    LOG.info("TransmissionClutch : Recording is being stopped prematurely by user...");

    // Cancel is sent only for an active recording with a known name. The stop command and the
    // stopped broadcast go out in every case, with an empty name when none is known.
    // currentRecordingName is not cleared.
    if (recordingInProgress && (currentRecordingName != null)) {
      recordingInProgress = false;
      recordingEventFound = false;
      vcmmTriggerSubEventProcessed = false;

      sendCancelRecordCommandToApplication(currentRecordingName);
    }

    if (currentRecordingName != null) {
      sendStopRecordCommandToApplication(currentRecordingName);
    } else {
      sendStopRecordCommandToApplication("");
    }

    LOG.info("TransmissionClutch : Sending TransmissionClutchStoppedCommand...");
    CommandUtil.invokeCommand(new TransmissionClutchRecordingStoppedCommand());
  }

  /**
   * Fire-and-forget: the originator discards both the result and any execution error.
   */
  public void sendCancelRecordCommandToApplication(String currentRecordingName) {
    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

    if (commandInvoker != null) {
      try {
        commandInvoker.invokeAsync(new AcquisitionControlRecordCancelCommand(
            currentRecordingName), new EmptyRequestOriginator());
      } catch (CommandInvokerException e) {
        LOG.error("TramsmissionCLutch : sendCancelRecordCommandToApplication failed", e);
      }
    }
  }
  
  /**
   * Callback that ignores both outcomes, for commands whose result is not needed.
   */
  private static class EmptyRequestOriginator implements
      RequestOriginator<Boolean> {

    @Override
    public void onCommandExecutionSuccess(Boolean result) {
    }

    public void onCommandExecutionError(Exception e) {
    }
  }

  //----------------------------------------------------------------------------
  private void startManualRecordingThreadOperation() {
    // Zeroing the configuration's times keeps the previous recording's DAQ times from carrying
    // over until the stop stores new ones.
    isManualRecording = true;
    LiveDisplayConfiguration tempConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
    tempConfig.setRecordingStartTime(0);
    tempConfig.setRecordingEndTime(0);
    tempConfig.setFirstSampleTime(0);
    tempConfig.setManualRecording(true);

    // If a recording is already running, only the configuration reset above takes effect and no
    // second record command is sent.
    if (!recordingInProgress) {
      recordingInProgress = true;
      LOG.trace("Datalogger : Regular recording has started..");

      sendRecordCommandToApplication();
      CommandUtil.invokeCommandAsync(new TransmissionClutchLeakTestRecordingStartedCommand());
      // The timeout is measured from this moment.
      this.recordingStartTime = System.currentTimeMillis();
    }
  }
  //----------------------------------------------------------------------------

  /**
   * Updates the internal state and stops the recording when the recording has
   * been going or the desired length of time.
   */
  private void updateRecordingProgressThreadOperation() {
    LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
    if (ldConfig != null) {
      long currentMilliseconds = System.currentTimeMillis();
      final long currentProgress = currentMilliseconds
          - this.recordingStartTime;
      // The post-trigger duration is converted from seconds to milliseconds. For example, 10 gives
      // 10,000 ms, and the stop fires once more than 10,500 ms have passed since
      // recordingStartTime.
      final long totalProgress = ldConfig.getPostTriggerDuration() * 1000L;

      LOG.trace("Total Progress: {}, Current Progress: {}", totalProgress,
          currentProgress);
      if (currentProgress > (totalProgress + 500)) {
        // update timestamps
        storeRecordingDaqTimesToLiveDisplayConfiguration();

        // stop recording for user
        String recName = (Common.checkFakeConnection()) ? "dl-rec-fake-"
            : this.currentRecordingName;
        // recordingInProgress is not cleared here. The loop keeps polling and repeats this stop
        // every 30 ms until the application's stop notification or a stop-command error clears it.
        sendStopRecordCommandToApplication(recName);
        this.isCurrentRecording = true;
          LOG.trace(
              "Sending command to HMI that recording has stopped, cant get stop on DAQ for the recording ..{}",
              this.currentRecordingName);
          CommandUtil.invokeCommand(new TransmissionClutchRecordingStoppedCommand());
      }
    }
  }

  private void recordingStartedDeviceEventThreadOperations() {
    LOG.trace("handleRecordingStartedDeviceEvent");
    // The wall-clock timer restarts at the device trigger, so the timeout counts from the trigger
    // rather than from a manual start.
    oneSecGuardPassed = false;

    recordingStartTime = System.currentTimeMillis();
    recordingInProgress = true;

    LiveDisplayConfiguration tempConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
    tempConfig.setRecordingStartTime(0);
    tempConfig.setRecordingEndTime(0);
    tempConfig.setFirstSampleTime(0);

    if (!isVCMMUploadInProgress){
      CommandUtil.invokeCommandAsync(new TransmissionClutchLeakTestRecordingStartedCommand());
    }
  }

  public void recordingStoppedDeviceEventThreadOperation() {
    LOG.trace("handleRecordingStoppedDeviceEvent");
    // Skipped when no recording is running.
    if (recordingInProgress) { // ignore if recording not running
      firedDaqTriggerId = 0;
      LOG.trace("Datalogger : Recording stopped automatically...");

      // DAQ times are stored first, so the configuration holds them before the stop command and
      // the stopped broadcast go out.
      storeRecordingDaqTimesToLiveDisplayConfiguration();
      
      LOG.info("^^^START FOR STOPPING RECORDING-METADATA^^^");
      long startTime = System.nanoTime();
      sendStopRecordCommandToApplication(currentRecordingName);
      long stopTime = System.nanoTime();
      LOG.info("^^^FINISHED FOR STOPPING RECORDING-METADATA^^^");
      // Nanoseconds are divided by one billion for the log; 1,500,000,000 ns shows as 1.5 s.
      final double diff = ((double)(stopTime - startTime)) / (1000*1000*1000);
      LOG.info ("Total Time: {}s", diff);

      LOG.trace("Datalogger : Sending command to HMI that recording has stopped..");
      CommandUtil.invokeCommand(new TransmissionClutchRecordingStoppedCommand());
      recordingEventFound = false;
      vcmmTriggerSubEventProcessed = false;
      isCurrentRecording = true;
    }
  }

  //********************
  // COMMAND HANDLERS
  //********************

  /**
   * Sends the record command to the application to tell it to start
   * recording.
   */
  private void sendRecordCommandToApplication() {
    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
    if (commandInvoker != null) {
      try {
        // The start is sent asynchronously with an empty name and false as the last argument.
        // Success sets recordingInProgress, and an error clears it, undoing the caller's
        // optimistic true.
        commandInvoker.invokeAsync(new AcquisitionControlRecordCommand(
            guiGetRecordingLiveDisplayConfiguration(), "", false),
            new RequestOriginator<Boolean>() {

              @Override
              public void onCommandExecutionSuccess(Boolean isSuccess) {
                handleAcquisitionControlRecordCommandSuccess();
              }


              public void onCommandExecutionError(Exception e) {
                handleAcquisitionControlRecordCommandError(e);
              }
            });
      } catch (CommandInvokerException e) {
        LOG.error("Datalogger : sendRecordCommandToApplication failed", e);
        handleAcquisitionControlRecordCommandError(e);
      }
    }
  }

  void handleAcquisitionControlRecordCommandSuccess() {
    LOG.trace("Datalogger : Record command success.");
    recordingInProgress = true;
  }

  void handleAcquisitionControlRecordCommandError(Exception e) {
    LOG.error("Datalogger : Record command error.", e);
    recordingInProgress = false;
  }

  private void sendStopRecordCommandToApplication(String recordingName) {
    try {
      // Synchronous stop: the same command with the recording name and true as the last argument.
      // A runtime failure clears recordingInProgress.
      CommandHelper.getCommandInvoker()
          .invoke(new AcquisitionControlRecordCommand(
              guiGetRecordingLiveDisplayConfiguration(), recordingName, true));
    } catch (RuntimeException e) {
      LOG.error(
          "DataLogger: failure on sendStopRecordCommandToApplication\n{}",
          e);
      handleAcquisitionControlRecordCommandError(e);
    }
  }

  public void processCommsSampleDaqEvent(VehicleCommsSample vehicleCommsSample) {
    // Each sample timestamp goes through updateRecordingTimestamps. The first sample after a DAQ
    // start event sets the start time, and every sample extends the end time while recording.
    updateRecordingTimestamps(vehicleCommsSample.getTimestamp(), false);
  }

  public void processMeasurementSampleDaqEvent(MeasurementSample measurementSample) {
    updateRecordingTimestamps(measurementSample.getTimestamp(), false);
  }

  /**
   * Invoked when a DAQ recording event has been triggered.
   *
   * @param recordingEvent the recording event that was invoked, ie. recording started
   *                       or recording stopped.
   */
  public void processRecordingDaqEvent(RecordingEvent recordingEvent) {
    LOG.debug("RecordingEvent : {}", recordingEvent);
    if (recordingEvent.isStarted()) {
      // The flag is raised before the start operation is queued, so the next sample timestamp is
      // taken as the start even before the loop processes it.
      recordingEventFound = true;
      addThreadOperation(RecordingOrchestratorThreadOperation.DEVICE_EVENT_START_RECORDING);
      currentRecordingName = recordingEvent.getName();
    } else {
      addThreadOperation(RecordingOrchestratorThreadOperation.DEVICE_EVENT_STOP_RECORDING);
    }
  }

  public void processVcmmStreamEventMMSUBEVTTRIGGER(VcmmEvent vcmmEvent) {
    // The trigger's own timestamp sets the GUI start and the DAQ start at once, and it locks the
    // start against later samples.
    addThreadOperation(RecordingOrchestratorThreadOperation.DEVICE_EVENT_START_RECORDING);
    gui.setRecordingStartTimestamp(vcmmEvent.getTimestamp());
    updateRecordingTimestamps(vcmmEvent.getTimestamp(), true);
  }

  public void processVcmmStreamEventMMSUBEVTDATACOLLECTIONCOMPLETE() {
    // A stop is queued only with a known recording name and a zero trigger id. The GUI start
    // timestamp is then reset to zero.
    if ((firedDaqTriggerId == 0) && currentRecordingName != null) {
      addThreadOperation(RecordingOrchestratorThreadOperation.DEVICE_EVENT_STOP_RECORDING);
      gui.setRecordingStartTimestamp(0);
    }
  }

    private void updateRecordingTimestamps(long eventTimestamp, boolean vcmmTriggerSubEventFound) {
    // Example with a pre-trigger duration of 2: an event at 50,000,000 gives a start of 50,000,000
    // and a first sample time of 48,000,000. Reading capture settings blocks on the display thread
    // through syncExec.
    if (!vcmmTriggerSubEventProcessed &&
        (recordingEventFound || vcmmTriggerSubEventFound)) {
      recordingEventFound = false;

      if (vcmmTriggerSubEventFound) {
        LOG.info("vcmmTriggerSubEventFound: " + eventTimestamp);
        vcmmTriggerSubEventProcessed = true;
      }
      recordingStartTimeDaq = eventTimestamp;
      // first sample lies the pre-trigger duration before the trigger timestamp
      recordingFirstSampleTime = eventTimestamp
          - (guiGetCaptureSettings().getPreTriggerDuration() * MICRO_SECONDS);
    }
    // Every event while recording moves the end time forward, so the last one before the stop
    // becomes the end.
    if (recordingInProgress) {
      recordingEndTimeDaq = eventTimestamp;
    }
  }

  //********************
  // RECORDING COMMAND RECEIVERS
  //********************
  private void handleDataLoggerRecordingStartedCommand() {
    LOG.debug("Transmission clutch Circuit leak Test : Application has started recording.");
  }

  private void handleDataLoggerRecordingStoppedCommand() {
    LOG.debug("Transmission clutch Circuit leak Test : Application has stopped recording.");
    // Clearing the flag sends the loop back to idle sleeping, which also ends any repeated timeout
    // stops.
    recordingInProgress = false;

    Set<RecordingMetaVehicleFile> newAllAvailableRecordingMetaVehicleFiles =
        RecordingUtils.getAvailableRecordingData(DetermineTransmissionClutchExecStrategy.getStrategy().getToolType(), false);

    RecordingMetaVehicleFile newLastRecordingMetaVehicleFile =
        RecordingUtils.getLastAvailableRecording(newAllAvailableRecordingMetaVehicleFiles);

    synchronized (recordingFileLock) {
      allAvailableRecordingMetaVehicleFiles = newAllAvailableRecordingMetaVehicleFiles;
      lastTwoRecordingMetaVehicleFile.add(newLastRecordingMetaVehicleFile);
    }


  }

  public List<RecordingMetaVehicleFile> getRecordingMetaVehicleFiles(){
    // Returns the list itself, which callers clear before a run; its iterators work on a snapshot.
    return lastTwoRecordingMetaVehicleFile;
  }

  //********************
  // HELPERS
  //********************

  private LiveDisplayConfiguration guiGetRecordingLiveDisplayConfiguration() {
    RunnableWithReturn<LiveDisplayConfiguration> runnable = new RunnableWithReturn<LiveDisplayConfiguration>() {

      public void run() {
        // Runs on the display thread; syncExec makes the caller wait until the value is set, so
        // getReturnResult is read afterwards.
        setReturnResult(gui.getRecordingLiveDisplayConfiguration());
      }
    };

    DisplayUtils.syncExec(runnable);

    return runnable.getReturnResult();
  }

  private CaptureSettings guiGetCaptureSettings() {
    RunnableWithReturn<CaptureSettings> runnable = new RunnableWithReturn<CaptureSettings>() {

      public void run() {
        // Same display-thread handoff as guiGetRecordingLiveDisplayConfiguration, used when a
        // start timestamp is captured.
        setReturnResult(gui.getCaptureSettings());
      }
    };

    DisplayUtils.syncExec(runnable);

    return runnable.getReturnResult();
  }

    private void storeRecordingDaqTimesToLiveDisplayConfiguration() {
    LiveDisplayConfiguration tempConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
    // Copies whatever the timestamp fields hold at this point; they are not reset between
    // recordings.
    tempConfig.setRecordingStartTime(recordingStartTimeDaq);
    tempConfig.setRecordingEndTime(recordingEndTimeDaq);
    tempConfig.setFirstSampleTime(recordingFirstSampleTime);

    LOG.info(String.format("Storing DAQ times: recordingFirstSampleTime=%d, recordingStartTimeDaq=%d, recordingEndTimeDaq=%d",
        recordingFirstSampleTime, recordingStartTimeDaq, recordingEndTimeDaq));
  }

  /**
   * Clears the object instances when the recording orchestrator is no longer being used.
   */
  public void clearObjects() {

    // After this, any path that reaches gui through the helpers or the VCMM handlers would
    // dereference null, so call it only once the loop has stopped.
    hmiApplication = null;
    if (!operations.isEmpty()) {
      operations.clear();
    }
    nextOperation = null;

    gui = null;
  }

  public void abortRecording() {
    // Only queued here; the loop performs the cancel, stop and stopped broadcast.
    addThreadOperation(RecordingOrchestratorThreadOperation.ABORT_RECORDING);
  }
}
