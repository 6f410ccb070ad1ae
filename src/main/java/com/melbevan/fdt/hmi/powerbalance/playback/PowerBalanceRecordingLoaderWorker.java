package com.melbevan.fdt.hmi.powerbalance.playback;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.commands.OpenPowerBalanceRecordingCommand;
import com.melbevan.fdt.hmi.powerbalance.recording.PowerBalanceRecording;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PowerBalanceRecordingLoaderWorker loads PowerBalance recording.
 */
public class PowerBalanceRecordingLoaderWorker implements Runnable {
	/**
	 * Transient Logger.
	 */
	private static final transient Logger LOG = LoggerFactory.getLogger(PowerBalanceRecordingLoaderWorker.class);

	private Thread thread;
	private PowerBalanceRecording recording;
	private Vector<PowerBalanceRecordingLoaderWorkerListener> listeners;
	private RecordingMetaVehicleFile recordingData;

	private final static String PB_HMI_RECORD_LOAD_THREAD_NAME = "PB_HMI_RECORD_LOAD";

	/**
	 * PowerBalanceRecordingLoaderWorker constructor.
	 *
	 * @param recordingMetadata Parameter by which to customize activity of loader.
	 */
	public PowerBalanceRecordingLoaderWorker(RecordingMetaVehicleFile recordingMetadata) {
		listeners = new Vector<PowerBalanceRecordingLoaderWorkerListener>();
		recordingData = recordingMetadata;
	}

	/**
	 * Adds an PowerBalanceRecordingLoaderWorkerListener to invoke events from this worker.
	 *
	 * @param listener Listener to add.
	 */
	public void addPowerBalanceRecordingLoaderWorkerListener(PowerBalanceRecordingLoaderWorkerListener listener) {
		// Vector allows duplicates, so a listener added twice is notified twice. Remove drops only
		// its first occurrence.
		listeners.add(listener);
	}

	/**
	 * Removes an PowerBalanceRecordingLoaderWorkerListener to invoke events from this worker.
	 *
	 * @param listener Listener to remove.
	 */
	public void removePowerBalanceRecordingLoaderWorkerListener(PowerBalanceRecordingLoaderWorkerListener listener) {
		listeners.remove(listener);
	}

	/**
	 *  Notify listeners that loading started.
	 */
	private void notifyLoadingStarted() {
		for (PowerBalanceRecordingLoaderWorkerListener listener : listeners) {
			// recordingData is never null-checked. Null metadata fails here with the first
			// registered listener.
			listener.loadingStarted(recordingData.getMetaData().getRecordingFileName());
		}
	}

	/**
	 *  Notify listeners to prepare HMI for launching with new recording.
	 */
	private void notifyPrepareHmi() {
		for (PowerBalanceRecordingLoaderWorkerListener listener : listeners) {
			listener.prepareHmi(recording, recordingData.getMetaData().getLiveDisplayConfiguration());
		}
	}

	/**
	 *  Notify listeners to update HMI with latest PowerBalance data.
	 *
	 * @param pbCylinderData The latest PowerBalance data.
	 */
	private void notifyUpdateHmiData(PBCylinderData pbCylinderData) {
		for (PowerBalanceRecordingLoaderWorkerListener listener : listeners) {
			listener.updateHmiData(pbCylinderData);
		}
	}

	/**
	 *  Notify listeners that loading is complete.
	 *
	 * @param success true if all went well else false.
	 */
	private void notifyLoadingComplete(boolean success) {
		for (PowerBalanceRecordingLoaderWorkerListener listener : listeners) {
			listener.loadingComplete(success, recordingData, recording);
		}
	}

	/**
	 * Start the thread to load a PowerBalance recording.
	 */
	public void start() {
		//Create and start the thread for this worker which is an HMI thread.
		thread = new HmiThread(this, PB_HMI_RECORD_LOAD_THREAD_NAME);
		thread.start();
	}

	/**
	 * Run PowerBalance recording load.
	 */
	@Override
	public void run() {
		LOG.info("Recording loader worker has started.");

		// Cleared on every run so that a failed or skipped open leaves null here, and null is what
		// marks the run as failed below.
		recording = null;
		
		/* Start loading the recording ... */
		notifyLoadingStarted();

		//Ask for a PowerBalance recording to be opened.
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		// Without an invoker nothing is opened, so listeners get only loadingStarted and then
		// loadingComplete with false and a null recording.
		if (commandInvoker != null) {
			try {
				//Execute the OpenPowerBalanceRecordingCommand and get return type of PowerBalanceRecording.
				recording = commandInvoker.invoke(
						new OpenPowerBalanceRecordingCommand(recordingData.getMetaData()));
			} catch (CommandInvokerException e) {
				// The failure is only logged. The recording stays null, so preparing the HMI and
				// pushing data are skipped and completion reports false.
				LOG.error("OpenPowerBalanceRecordingCommand failed", e);
			}
		}

		/* Step through buffered recording data one sample at a time ... 
		 * push the list of cylinder data off to the HMI for processing.
		 */
		if (recording != null) {
			/* Prepare HMI for recording data to be pushed to it. */
			notifyPrepareHmi();

			/*
			 * Extract and process one PBCylinderData from recording buffer at a time.
			 * extracted data gets pushed to registered HMI listener.
			 */
			for (PBCylinderData pbCylinderData : recording.getPowerBalanceDataBuffer()) {
				// Listeners are called on this worker's own thread, not the caller's, once per
				// buffered sample and in buffer order.
				notifyUpdateHmiData(pbCylinderData);
			}
		}
		
		/* Notify recording data loading is complete ... */
		boolean success = recording != null;
		// The recording is disposed right after this call returns, so listeners must finish using
		// it inside loadingComplete.
		notifyLoadingComplete(success);
		/* Release the recording once listeners have been notified. */
		if (success) {
			recording.dispose();
		}

		LOG.info("Recording loader worker has ended.");
	}
}
