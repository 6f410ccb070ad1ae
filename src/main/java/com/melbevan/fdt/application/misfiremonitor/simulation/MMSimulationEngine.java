/*
 * Generates simulated misfire-monitor frames on a background thread, each holding an RPM, a load,
 * a pedal voltage and four cylinder entries, and appends them to the shared data buffer under a
 * lock. start launches the worker either continuously, pacing frames about 64 ms apart, or for a
 * fixed sample count; stop interrupts and joins it. populateDataBufferWithSimulatedData fills a
 * given buffer synchronously, while record copies live frames into a separate buffer for a set
 * duration. Cylinder misfire counts are read from, and updated through, the monitor passed to the
 * constructor.
 */
package com.melbevan.fdt.application.misfiremonitor.simulation;

import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;
import com.melbevan.fdt.hmi.misfiremonitor.CylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.RPMData;
import com.melbevan.fdt.hmi.misfiremonitor.XLoadData;
import com.melbevan.fdt.hmi.misfiremonitor.XPedalData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MMSimulationEngine {
	private static final Logger LOG = LoggerFactory.getLogger(MMSimulationEngine.class);
	private MMDataBuffer dataFrames;
	/**
	 * Guards dataFrames and the recording buffer, so each frame is appended to both under the same
	 * lock.
	 */
	private final Object dataFramesLock = new Object();
	private DataAcquisitionWorker hsDataAqWorker = null;
	private Thread hsDataAqThread = null;

	private static final int HS_ACQUISITION_PERIOD_MS = 64;
	private static final int MAX_NUM_HMI_FETCH_FRAMES = 25; // 25 * 64ms = 1.6s
	/**
	 * Checked by the worker on each pass; set by stop, and by the worker itself once it has
	 * produced the requested number of frames.
	 */
	private boolean exitThread;
	private long startTimeMS;
	private final List<Integer> disableCylList = new ArrayList<Integer>();

	private MMDataBuffer recordingMMDataBuffer = null;
	/**
	 * Volatile because record spins on it while the worker clears it when the duration has passed.
	 */
	private volatile boolean recordingInProgress = false;
	private long recordingDurationMs = 0;
	private long recordingStartTimeMs = 0;

	private final MisfireMonitorImpl misfireMonitorImpl;

	/**
	 * These diff values persist across frames, so each cylinder follows a repeating ramp rather
	 * than random noise.
	 */
	private double cyl1Diff=  -1.0;
	private double cyl2Diff= 0.0;
	private double cyl4Diff= 1.0;
	private double cyl3Diff= -1.0;


	public MMSimulationEngine(final MisfireMonitorImpl misfireMonitorImpl) {
		this.misfireMonitorImpl = misfireMonitorImpl;

	}

	public MMDataBuffer getDataFrames() {
		return dataFrames;
	}

	/**
	 * Must be set before start, because the worker adds to dataFrames without a null check.
	 */
	public void setDataFrames(final MMDataBuffer dataFrames) {
		this.dataFrames = dataFrames;
	}

	public void start() {
		// -1 means run continuously until stop is called.
		start(-1);
	}

	/**
	 * Start the worker threads that collect data from the sources
	 */
	public void start(int requiredNumSamples) {
		// A positive count makes the worker skip sleeping, stamp frames at count times 64 ms
		// instead of elapsed time, and stop itself after that many frames.
		exitThread = false;
		startTimeMS = System.currentTimeMillis();

		int hsNumValuesPerFrame = 1;
		hsDataAqWorker = new DataAcquisitionWorker(HS_ACQUISITION_PERIOD_MS, hsNumValuesPerFrame, requiredNumSamples);
		hsDataAqThread = new Thread(hsDataAqWorker, "MM_MockData");
		hsDataAqThread.start();
	}

	/**
	 * Stops the simulation and waits for data acquisition thread to finish
	 */
	public void stop() {
		recordingInProgress = false;
		exitThread = true;

		if (hsDataAqThread != null && hsDataAqThread.isAlive()) {
			// Interrupting wakes the worker from its sleep, so join does not wait out the period.
			hsDataAqThread.interrupt();
			try {
				hsDataAqThread.join();
			}
			catch (final InterruptedException e) {
				LOG.error("Interrupted while waiting for high speed thread to terminate", e);
			}
			this.hsDataAqWorker = null;
			this.hsDataAqThread = null;
		}
	}

	/**
	 * Entries are added in the order 1, 2, 4, 3. When a cylinder's diff falls below -1,
	 * setcylinderMisfireCount1 is called with its index (cylinder number minus one) before the
	 * count for that index is read. For example, cylinder 3 steps by -0.25: it goes from -1.0 to
	 * -1.25 on the first frame, which triggers the call, and it wraps to 0 once it drops below -2.
	 */
	private void setCylinderData(MMCylinderData cylData, int timeMs, boolean isSimulated) {
		CylinderData cyl1 = new CylinderData();
		CylinderData cyl2 = new CylinderData();
		CylinderData cyl3 = new CylinderData();
		CylinderData cyl4 = new CylinderData();

		cyl1.setCylNumber(1);
		cyl1Diff = cyl1Diff + 0.1;
		// Cylinder 1 rises by 0.1 per frame and wraps to -1.5 after passing 2, and the next check
		// triggers its call.
		if(cyl1Diff > 2) {cyl1Diff = -1.5;}
		cyl1.setCyldiff(cyl1Diff);

		if(cyl1Diff < -1){
			misfireMonitorImpl.setcylinderMisfireCount1(0);
		}
		cyl1.setMisFireCounts(misfireMonitorImpl.getcylinderMisfireCount(0));
		cyl1.setTimestamp(timeMs);
		cylData.getCylinderData().add(cyl1);

		cyl2.setCylNumber(2);
		cyl2Diff = cyl2Diff - 0.1;
		if(cyl2Diff < -1){
			misfireMonitorImpl.setcylinderMisfireCount1(1);
		}
		if(cyl2Diff < -2){cyl2Diff = 0;}
		cyl2.setMisFireCounts(misfireMonitorImpl.getcylinderMisfireCount(1));
		cyl2.setCyldiff(cyl2Diff);
		cyl2.setTimestamp(timeMs);
		cylData.getCylinderData().add(cyl2);

		cyl4.setCylNumber(4);
		cyl4Diff = cyl4Diff + 0.1;
		if(cyl4Diff < -1){
			misfireMonitorImpl.setcylinderMisfireCount1(3);
		}
		if(cyl4Diff > 2){cyl4Diff = -1;}
		cyl4.setMisFireCounts(misfireMonitorImpl.getcylinderMisfireCount(3));
		cyl4.setCyldiff(cyl4Diff);
		cyl4.setTimestamp(timeMs);
		cylData.getCylinderData().add(cyl4);

		cyl3.setCylNumber(3);
		cyl3Diff = cyl3Diff - 0.25;
		if(cyl3Diff < -2){cyl3Diff = 0;}
		if(cyl3Diff < -1){
			misfireMonitorImpl.setcylinderMisfireCount1(2);
		}
		cyl3.setMisFireCounts(misfireMonitorImpl.getcylinderMisfireCount(2));
		cyl3.setCyldiff(cyl3Diff);
		cyl3.setTimestamp(timeMs);
		cylData.getCylinderData().add(cyl3);

	}

	private class DataAcquisitionWorker implements Runnable {
		private final int updatePeriod;
		private final int numValuesPerFrame;
		private final int requiredNumSamples;

		public DataAcquisitionWorker(final int updatePeriod, final int numValuesPerFrame, int requiredNumSamples) {
			this.updatePeriod = updatePeriod;
			this.numValuesPerFrame = numValuesPerFrame;
			this.requiredNumSamples = requiredNumSamples;
		}

		public void run() {
			LOG.info("DataAcquisitionWorker - Started [updatePeriod={}mS, numValuesPerFrame={}]", updatePeriod, numValuesPerFrame);

			boolean lastIsSimulated = false;

			boolean doingHighRev = false;
			int highRevAngle = 0;
			int currentNumSamples = 0;
			while (!exitThread) {
				if (!doingHighRev) {
					// Each frame that is not already in a rev sweep has a 0.5% chance of starting
					// one.
					doingHighRev = Math.random() <= 0.005;
				}
				final long currentMs = System.currentTimeMillis();
				final int timeMs = (int) (currentMs - startTimeMS);
				// For example, in fixed-count mode the fifth frame (currentNumSamples 4) is
				// stamped at 256 ms.
				final int sampleTimestampMs = (requiredNumSamples == -1) ? timeMs : currentNumSamples * HS_ACQUISITION_PERIOD_MS;

				final MMCylinderData newValue = new MMCylinderData();
				final RPMData rd = new RPMData();

				if (doingHighRev) {
					// The sweep follows a half sine over 0 to 180 degrees in 2-degree steps, so
					// RPM goes from 2500 up to 5000 at 90 degrees and back to 2500 over 91 frames.
					double rpm = 2500 + Math.sin(Math.toRadians(highRevAngle)) * 2500;
					rd.setRPM(rpm);

					highRevAngle += 2;
					if (highRevAngle > 180) {
						highRevAngle = 0;
						doingHighRev = false;
					}
				} else {
					// Outside a sweep, RPM is uniform in the range 2000 to 3200.
					rd.setRPM(2000 + Math.random() * 1200);
				}
				rd.setTimestamp(sampleTimestampMs);
				newValue.setMeanRPM(rd);
				final XLoadData ld = new XLoadData();
				double load = (0 + (Math.random() * (100 - 0)));
				// For example, 42.3567 becomes 4235.67, rounds to 4236, and divides back to 42.36.
				load = (double) Math.round(load * 100) / 100; // round it to 2 digit
				ld.setLoadData(load);
				ld.setTimestamp(sampleTimestampMs);
				final XPedalData pd = new XPedalData();
				double pedal = (0 + (Math.random() * (5 - 0)));
				pedal = (double) Math.round(pedal * 100) / 100; // round it
																// to 2 digit
				pd.setPedalData(pedal);
				pd.setTimestamp(sampleTimestampMs);
				pd.setUnit("V");
				newValue.setLoad(ld);
				newValue.setPedal(pd);

				boolean isSimulated = false;
				// Frames above 3000 RPM are marked to freeze data updates. This happens for some
				// random frames and for most frames of a sweep.
				if (rd.getMeanRPM() > 3000) {
					isSimulated = true;
					newValue.setFreezeDataUpdate(true);
				}else{
					newValue.setFreezeDataUpdate(false);
				}

				// populate and set the cylinder/misfire data here

				setCylinderData(newValue, sampleTimestampMs, isSimulated);
				synchronized (dataFramesLock) {
					dataFrames.add(newValue);

					if (recordingInProgress) {
						// The recording ends on the first frame after the duration has passed, and
						// that frame is not copied.
						if ((currentMs - recordingStartTimeMs) > recordingDurationMs) {
							recordingInProgress = false;
						}
						else {
							if (recordingMMDataBuffer != null) {
								recordingMMDataBuffer.add(newValue);
							}
						}
					}
				}
				if (requiredNumSamples == -1) { // regular continuous
												// simulation
					final long endTimeMs = System.currentTimeMillis();
					final long diffTimeMs = endTimeMs - currentMs;
					// The time spent building the frame is subtracted, so frames stay about
					// updatePeriod apart. If building took longer than the period, the thread
					// yields instead of sleeping.
					long requiredDelayMs = updatePeriod - diffTimeMs;
					if (requiredDelayMs < 0) {
						requiredDelayMs = 0;
					}
					try {
						if (requiredDelayMs != 0) {
							Thread.sleep(requiredDelayMs);
						}
						else {
							Thread.yield();
						}
					}
					catch (final InterruptedException e) {
						// An interrupt from stop lands here, and the loop then ends because stop
						// has already set exitThread.
						LOG.error("DataAcquisitionWorker thread interrupted during sleep", e);
					}
				}

				lastIsSimulated = isSimulated;
				currentNumSamples++;

				// check whether we need to terminate or not because data is needed to be collected for a particular number
				// of frames.
				if (requiredNumSamples != -1) {
					if (currentNumSamples >= requiredNumSamples) {
						exitThread = true;
					}
				}
			}

			synchronized (dataFramesLock) {
				LOG.info("DataAcquisitionWorker - Ended, dataFrames.size()={}", dataFrames.size());
			}
		}
	}

	public void populateDataBufferWithSimulatedData(MMDataBuffer mmDataBuffer, int bufferLengthMs) {
		setDataFrames(mmDataBuffer);
		// For example, 1600 ms gives 25 frames; any remainder below 64 ms is dropped.
		int requiredNumSamples = bufferLengthMs / HS_ACQUISITION_PERIOD_MS;
		start(requiredNumSamples);
		try {
			// Blocks the caller until the worker has produced every requested frame.
			hsDataAqThread.join();
		}
		catch (InterruptedException e) {
			LOG.error("populateDataBufferWithSimulatedData was interrupted", e);
			stop();
			// Restores the caller's interrupt status after the worker has been stopped.
			Thread.currentThread().interrupt();
		}
	}

	public MMDataBuffer record(long recordingDurationMs) {
		this.recordingDurationMs = recordingDurationMs;

		recordingMMDataBuffer = new MMDataBuffer();
		recordingStartTimeMs = System.currentTimeMillis();
		// Set after the buffer and start time, so that once the worker sees the flag as true, both
		// values are already in place.
		recordingInProgress = true;

		// Busy-waits until the worker clears the flag when the duration passes, or until the
		// monitor reports the recording deleted. The buffer is returned in either case, so it may
		// hold only part of the duration.
		while (recordingInProgress && !misfireMonitorImpl.isDeleteRecording()) {
			Thread.yield();
		}
		return recordingMMDataBuffer;
	}

}
