/*
 * Saves and closes a manual Power Balance recording on a background thread. saveRecord starts the
 * thread only when the thread field is null. run saves recording metadata unless the recording was
 * interrupted, then sends a recording-stopped command carrying that metadata, which is null for an
 * interrupted recording. It then closes the recording file and clears the thread field.
 */
package com.melbevan.fdt.application.powerbalance;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.powerbalance.commands.PBManualRecordingWorker;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceRecordingStoppedCommand;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordSave extends Common implements Runnable {

	private final PBManualRecordingWorker manualRecordWorker;
	private final Session session;
	private final String name;
	private static final String PB_SAVE_RECORD_NAME = "PB-Save-Record";
	private Thread thread = null;
	private static final Logger LOG = LoggerFactory
			.getLogger(RecordSave.class);
	/**
	 * Set by the constructor; true means no metadata is saved and the stopped command carries
	 * null.
	 */
	private boolean recordInterrupted = true;

	public RecordSave(PBManualRecordingWorker manualRecordWorker, Session session, String name, boolean interrupted) {
	  this.manualRecordWorker = manualRecordWorker;
	  this.session = session;
	  this.name = name;
	  this.recordInterrupted = interrupted;
	}
	
	public void saveRecord() {
        if (thread == null) {
            thread = new Thread(this, PB_SAVE_RECORD_NAME);
            thread.start();
        }
	}
	
  @Override
	public void run() {
	  RecordingMetadata recordingMetadata = null;
	  if(!recordInterrupted) {
		recordingMetadata = manualRecordWorker.saveRecordingMetadata(name, session);
	  }
	  CommandUtil.invokeCommandAsync(new PowerBalanceRecordingStoppedCommand(recordingMetadata));
	  manualRecordWorker.closeRecFile();
	  LOG.info("Finish saving & closing");
	  // Clearing the field lets a later saveRecord call on this instance start a new thread.
	  thread.interrupt();
	  thread = null;
	}
}
