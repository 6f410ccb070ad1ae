/*
 * Runs the Power Balance playback screen on its own named thread. showScreen starts the thread
 * once, and run calls doPlayback. doPlayback registers a recording-management command receiver
 * bound to the PowerBalanceImpl, opens the playback screen, queues the load of any file handed
 * over by the file manager, and then blocks in runLatchParallelExecutor until the screen finishes.
 * waitForThread joins that thread and then deregisters the receiver, undoing the registration made
 * in doPlayback.
 */
package com.melbevan.fdt.application.powerbalance;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.powerbalance.commands.PBRecordingMangementCommandReceiverImpl;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.powerbalance.PowerBalanceApplicationView;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceRecordingMangementCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*******************************************************************************
 * Description: Runs the Power Balance playback screen.
 ******************************************************************************/
public class Playback extends Common implements Runnable {

  private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";
  private static final String POWER_BALANCE_PLAYBACK = "PowerBalancePlayback";
  private static final Logger LOG = LoggerFactory.getLogger(Playback.class);
  private static final String PB_PLAYBACK_THREAD_NAME = "PB-Playback";

  private final PowerBalanceImpl powerBalance;
  /**
   * Null until showScreen sets it; nothing here resets it, so a second showScreen call on the same
   * instance starts nothing.
   */
  private Thread thread = null;

  /**
   * Constructor
   * 
   * @param powerBalance object
   */
  public Playback(PowerBalanceImpl powerBalance) {
    this.powerBalance = powerBalance;
  }

  public Thread getThread() {
    return thread;
  }
  
  private void registerRecordingDataCommandReceiver() {
    PBRecordingMangementCommandReceiverImpl playbackRecordingDataCommandReceiver = new PBRecordingMangementCommandReceiverImpl(powerBalance);
    CommandUtil.registerReceiver(PowerBalanceRecordingMangementCommandReceiver.class, playbackRecordingDataCommandReceiver);
  }

  private void unregisterRecordingDataCommandReceiver() {
    CommandUtil.deregisterReceiver(PowerBalanceRecordingMangementCommandReceiver.class);
  }

  /**
   * Show the playback screen in its own thread.
   */
  public void showScreen() {
    // This guard keeps repeated calls from starting a second playback thread.
    if (thread == null) {
      thread = new Thread(this, PB_PLAYBACK_THREAD_NAME);
      thread.start();
    }
  }

  /**
   * Wait for the playback thread to exit, then deregister the recording receiver.
   */
  public void waitForThread() {
    if (thread != null) {
      try {
        // Blocks until the playback thread ends; if the wait is interrupted, the error is logged
        // and deregistration still happens below.
        thread.join();
      } catch (final InterruptedException e) {
        LOG.error("waitForThread was interrupted", e);
      }
    }
    // Runs even when no thread was started, and removes whatever receiver is registered for the
    // recording-management command type.
    unregisterRecordingDataCommandReceiver();
  }

  @Override
  public void run() {

    try {
      doPlayback();
    } catch (FdtCommsException | FordEtisRuntimeException | InterruptedException e) {
      LOG.error("Failure in doPlayback", e);
    }
  }

  /**
   * Registers the recording receiver, opens the playback screen and runs it until it closes.
   * 
   * @throws FordEtisRuntimeException if the playback screen is not available
   */
  protected void doPlayback() throws FordEtisRuntimeException, InterruptedException, FdtCommsException {
    
    // Registered first, so the receiver is in place for the whole life of the screen;
    // waitForThread removes it.
    registerRecordingDataCommandReceiver();
    
    final ScreenReference screenPlayback = new ScreenReference();

    try {
      final Screen screen =
          powerBalance.getComplexToolApplication()
              .openScreen(new StringLiteral(POWER_BALANCE_PLAYBACK).getValue(), new Argument[] {});
      screenPlayback.setValue(screen);

      // if there is a file sent from file manager to auto load, do it
      if (powerBalance.getAutoLoadPlaybackFile() != null) {
        // Only the queuing happens here; the queued task clears the auto-load file once it has
        // run, so each handed-over file is loaded once.
        loadRecordingSendFromFileManager(powerBalance.getAutoLoadPlaybackFile());
      }

    } catch (ScreenNotAvailableException snae) {
      // A missing screen is rethrown as a runtime exception that names the screen; run catches and
      // logs it, and the executor call below is not reached.
      throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE + new StringLiteral(POWER_BALANCE_PLAYBACK).getValue(), snae);
    } 
   
    // Blocks this thread on the single playback screen, with no guarded values, until the screen
    // completes.
    runLatchParallelExecutor(1, screenPlayback, new GuardedValue[0]);
  }

  /**
   * Load a recording send from file manager,
   * 
   * @param fileMgrEvent - object received
   */
  public void loadRecordingSendFromFileManager(final PlaybackFileManagerEvent fileMgrEvent) {
    // Queued through DisplayUtils.asyncExec, so it runs after this method returns. It passes the
    // event to the playback screen's file list, switches to that screen, and logs, then clears the
    // auto-load file so a later playback does not load it again.
    DisplayUtils.asyncExec(new Runnable() {
      @Override
      public void run() {
        LOG.info("PB : PlaybackCommandReceiver loading the recording send from File Manager!!");
        AuthorLogUtil.createAuthorLogInfo(
            powerBalance.getApplication(),
            "Power Balance : PlaybackCommandReceiver loading the recording send from File Manager!!");
        PowerBalanceApplicationView.getSingleton().getPlayBackScreen()
            .playbackFileListChange(fileMgrEvent);
        PowerBalanceApplicationView.getSingleton().gotoPlayBackScreen();
        LOG.debug("PB : Loaded Recording Send From FileManager!!!");
        AuthorLogUtil.createAuthorLogInfo(powerBalance.getApplication(),
            "PB : Loaded Recording Send From FileManager!!!");
        powerBalance.setAutoLoadPlaybackFile(null);
      }
    });
  }

}
