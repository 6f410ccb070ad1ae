/*
 * Simulates fuel tank pressure readings for the Evap tool by filling a frame buffer with random
 * values. start() runs a DataAcquisitionWorker on its own named thread and blocks until the worker
 * returns. The worker samples a new pressure about every 32 ms and appends a timestamped frame to
 * the buffer given to setFtpDataBufferFrames. It keeps going until stop() sets the shared exit
 * flag or 5000 ms have passed. setFtpDataBufferFrames must be called before start(), because the
 * worker adds to that buffer.
 */
package com.melbevan.fdt.application.evap.simulation;

import com.melbevan.fdt.application.evap.EvapImpl;
import com.melbevan.fdt.hmi.complextools.evap.common.FTPDataBuffer;
import com.melbevan.fdt.hmi.complextools.evap.common.FuelTankPressureData;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EvapSimulationEngine used to sample values of FTP
 *
 */
public class EvapSimulationEngine {

	private static final Logger LOG = LoggerFactory.getLogger(EvapSimulationEngine.class);

	private EvapImpl evapImpl;
	private FTPDataBuffer ftpDataBufferFrames;
	private DataAcquisitionWorker hsDataAqWorker = null;
	private Thread hsDataAqThread = null;
	private int hsAcquisitionPeriodMs = 32;
	private int hsNumValuesPerFrame = 1;
	/**
	 * Volatile so that stop(), called from another thread, is seen by the worker loop.
	 */
	private volatile boolean exitThread;
	private long startTimeMS;
	private long startTime;
	private static final String SIMULATION_THREAD_NAME = "EVAP-Simulation-Engine";
	private float ftpPressure;
	

	/**
	 * Constructor method
	 * 
	 * @param evapImpl
	 * @param startTimeMS
	 */
	public EvapSimulationEngine(EvapImpl evapImpl, long startTimeMS) {

		this.evapImpl=evapImpl;
		this.startTimeMS=startTimeMS;
	}

	public float getFtpPressure() {
		return ftpPressure;
	}

	/**
	 * This method will start the simulation
	 */
	public void start() {

		try {

			LOG.info("Starting EVAP Simulation");
			// Clears the flag left by an earlier stop() so the engine can be started again.
			EvapSimulationEngine.this.exitThread = false;
			// Data Acquisition Worker
			EvapSimulationEngine.this.hsDataAqWorker = new DataAcquisitionWorker(hsAcquisitionPeriodMs, hsNumValuesPerFrame);
			final FutureTask<Boolean> randomNumberTasks = new FutureTask<>(EvapSimulationEngine.this.hsDataAqWorker);
			EvapSimulationEngine.this.hsDataAqThread = new Thread(randomNumberTasks, SIMULATION_THREAD_NAME);

			EvapSimulationEngine.this.hsDataAqThread.start();
			// get() blocks the calling thread until the worker's call() returns, so start() is
			// synchronous and stop() has to come from another thread.
			randomNumberTasks.get();



		} catch (final InterruptedException e) {
			LOG.error("Exception occured {} : {}", SIMULATION_THREAD_NAME, e);
			Thread.currentThread().interrupt();
		} catch (final ExecutionException e) {
			LOG.error("Exception occured {} : {}", SIMULATION_THREAD_NAME, e);
		}
	}


	/**
	 * This method will return the buffer of simulated FTP frames
	 * @return
	 */
	public FTPDataBuffer getFtpDataBufferFrames() {

		return ftpDataBufferFrames;
	}

	public void setFtpDataBufferFrames(FTPDataBuffer ftpDataBufferFrames) {
		this.ftpDataBufferFrames = ftpDataBufferFrames;
	}

	/**
	 * This method used to stop the simulation 
	 */
	public void stop() {

		LOG.debug("Stopping thread");
		EvapSimulationEngine.this.exitThread = true;

	}



	/**
	 * Inner class that fills the FTP data buffer with fake pressure values for up to 5 seconds
	 *
	 */
	private class DataAcquisitionWorker implements Callable<Boolean> {

		private int updatePeriod;
		private int numValuesPerFrame;
		
		public DataAcquisitionWorker(int updatePeriod, int numValuesPerFrame) {
			this.updatePeriod = updatePeriod;
			this.numValuesPerFrame = numValuesPerFrame;
		}

		@Override
		public Boolean call() {
			LOG.debug("DataAcquisitionWorker - Started [updatePeriod= {}ms, numValuesPerFrame= {}]", updatePeriod, numValuesPerFrame);
			
			double randomVal = getFakeFtpValue();
			ftpPressure = (float) randomVal;
			startTime = System.currentTimeMillis();
			long currentTime = System.currentTimeMillis();

			int elapsedTime = (int) (currentTime - startTime);

			// Ends on stop() or after 5000 ms; at a 32 ms period that is roughly 150 frames.
			while (!exitThread && elapsedTime <= 5000) {

				// The timestamp is measured from the constructor's startTimeMS, not from the
				// worker's own startTime.
				FuelTankPressureData newValue = new FuelTankPressureData(currentTime-startTimeMS, ftpPressure);
				ftpDataBufferFrames.add(newValue);

				try {
					Thread.sleep(updatePeriod);
				} catch (InterruptedException e) {
					LOG.error("Interrupted while sleeping", e);
					Thread.currentThread().interrupt();
				}

				randomVal = getFakeFtpValue();
				ftpPressure = (float) randomVal;

				currentTime = System.currentTimeMillis();
				elapsedTime = (int) (currentTime - startTime);

			}
			
			// Sets exitThread to true, so call() returns true whichever condition ended the loop.
			stop();
			LOG.info("DataAcquisitionWorker - Ended, dataFrames.size() = {}", ftpDataBufferFrames.size());
			return exitThread;
		}

		/**
		 * This is a dummy method used to fetch a value and set to FTP pressure 
		 * @return
		 */
		private double getFakeFtpValue() {

			final double randomValue = Math.random();
			// Math.random() is in [0, 1), so results fall in [-2500, 5970); for example 0.5 gives
			// 4235 - 2500 = 1735.
			return (8470 * randomValue) +  -2500.0;

		}
	}

}
