/*
 * Generates synthetic power-balance frames on a background worker thread, either continuously
 * every 64 ms until stopped or as a fixed number of samples used to fill a buffer. Each frame
 * holds a mean crank RPM and a set of per-cylinder differences. Each frame is appended to the
 * shared dataFrames buffer under dataFramesLock and, while a recording window is open, also to a
 * separate recording buffer. setDataFrames must be called before start, because the worker adds to
 * dataFrames with no null check. Injector enable and disable calls change which cylinder reports
 * the fixed invalid value.
 */
package com.melbevan.fdt.application.powerbalance.simulation;

import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.hmi.powerbalance.CylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.RPMData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PBSimulationEngine {
  private static final Logger LOG = LoggerFactory.getLogger(PBSimulationEngine.class);
  private PBDataBuffer dataFrames;
  private final Object dataFramesLock = new Object();
  /* Worker thread that emulates data values */
  private DataAcquisitionWorker hsDataAqWorker = null;
  private static final String PB_SIMULATION_THREAD_NAME = "PB-Simulation-Engine";
  private Thread hsDataAqThread = null;
  private static final int MAX_NUM_HMI_FETCH_FRAMES = 25;
  private static final int HS_ACQUISITION_PERIOD_MS = 64;
  /**
   * Loop flag for the worker: set by stop() and by the worker itself once a requested sample count
   * is reached.
   */
  private boolean exitThread;
  private long startTimeMS ;
  /**
   * Emission order of the individual cylinders, placed between the overall entries numbered 5 and
   * 6.
   */
  private final int[] cylNumberList = { 1, 2, 4, 3 };
  /**
   * In practice holds at most one cylinder, since simulateSetInjectorState clears it before
   * adding; any cylinder listed here reports -75.0.
   */
  private final List<Integer> disableCylList = new ArrayList<>();

  private PBDataBuffer recordingPbDataBuffer = null;
  /**
   * Volatile so the spin loop in record() sees the worker clear it when the window expires.
   */
  private volatile boolean recordingInProgress = false;
  private long recordingDurationMs = 0L;
  private long recordingStartTimeMs = 0L;

  private final PowerBalanceImpl pbImpl;

  public PBSimulationEngine(PowerBalanceImpl powerBalanceImpl) {
    pbImpl = powerBalanceImpl;
  }

  public PBDataBuffer getDataFrames() {
    return dataFrames;
  }

  public void setDataFrames(PBDataBuffer dataFrames) {
    this.dataFrames = dataFrames;
  }

  public void start() {
    start(-1);
  }

  /**
   * -1 runs until stop() and paces frames in real time; a positive count produces that many frames
   * back to back with synthetic timestamps. A count of 0 still yields one frame, because the count
   * is checked only after each frame.
   */
  public void start(int requiredNumSamples) {
    exitThread = false;
    startTimeMS = System.currentTimeMillis();
    int hsNumValuesPerFrame = 1;
    /* High Speed Data */
    hsDataAqWorker = new DataAcquisitionWorker(HS_ACQUISITION_PERIOD_MS, hsNumValuesPerFrame, requiredNumSamples);
    hsDataAqThread = new Thread(hsDataAqWorker, PB_SIMULATION_THREAD_NAME);
    hsDataAqThread.start();
  }

  public void stop() {
    // Clearing this first releases any caller spinning in record().
    recordingInProgress = false;
    exitThread = true;

    if (hsDataAqThread != null && hsDataAqThread.isAlive()) {
      // The interrupt cuts short a pending sleep; delayProcess swallows it, and the loop then sees
      // exitThread and ends, so join returns.
      hsDataAqThread.interrupt();
      try {
        hsDataAqThread.join();
      } catch (InterruptedException e) {
        LOG.error("Interrupted while waiting for high speed thread to terminate", e);
      }
      hsDataAqWorker = null;
      hsDataAqThread = null;
    }
  }

  /**
   * Appends six entries: 5, then 1, 2, 4, 3, then 6. Random differences are (r - 0.5) * 40, giving
   * values in [-20, 20).
   */
  private void setCylinderData(PBCylinderData cylData, int timeMs, boolean isSimulated, boolean freezeDataUpdate) {
    CylinderData cyl;

    // Do the overall first
    cyl = new CylinderData();
    cyl.setCylNumber(5);
    cyl.setCyldiff((Math.random() - 0.5d) * 40.0d);
    cyl.setTimestamp(timeMs);
    cylData.getCylinderData().add(cyl);
    // Held during iteration so injector changes from other threads cannot alter the list mid-loop.
    synchronized (disableCylList) {
      for (int cylNumber : cylNumberList) {
        cyl = new CylinderData();
        cyl.setCylNumber(cylNumber);
        if (disableCylList.contains(cylNumber)) {
          // Invalid number
          cyl.setCyldiff(-75.0d);
        } else {
          cyl.setCyldiff((Math.random() - 0.5d) * 40.0d);
        }
        cyl.setTimestamp(timeMs);
        cylData.getCylinderData().add(cyl);
      }
    }
    // Lastly, add overall powerbalance
    cyl = new CylinderData();
    cyl.setCylNumber(6);
    cyl.setCyldiff((Math.random() - 0.5d) * 40.0d);
    cyl.setTimestamp(timeMs);
    cylData.getCylinderData().add(cyl);

    cylData.setSubstitutedStatus(isSimulated);
    cylData.setFreezeDataUpdate(freezeDataUpdate);
  }

  private class DataAcquisitionWorker implements Runnable {
    private final int updatePeriod;
    private final int numValuesPerFrame;
    private final int requiredNumSamples;

    public DataAcquisitionWorker(int updatePeriod, int numValuesPerFrame, int requiredNumSamples) {
      this.updatePeriod = updatePeriod;
      this.numValuesPerFrame = numValuesPerFrame;
      this.requiredNumSamples = requiredNumSamples;
    }

    @Override
    public void run() {
      LOG.info("DataAcquisitionWorker - Started [updatePeriod={}mS, numValuesPerFrame={}]", updatePeriod, numValuesPerFrame);
      boolean lastIsSimulated = false;

      boolean doingHighRev = false;
      int highRevAngle = 0;
      int currentNumSamples = 0;
      while (!exitThread) {

        if (!doingHighRev) {
          // About a 0.5% chance per frame to begin a high-rev sweep; once begun, it continues
          // until the angle passes 180.
          doingHighRev = (Math.random() <= 0.005d);
        }

        // Get current timestamp in milliseconds
        long currentMs = System.currentTimeMillis();

        int timeMs = (int) (currentMs - startTimeMS);

        // In fixed-count mode, sample 3 gets timestamp 3 * 64 = 192 ms, whatever the wall-clock
        // time.
        int sampleTimestampMs = (requiredNumSamples == -1) ? timeMs : currentNumSamples * HS_ACQUISITION_PERIOD_MS;

        PBCylinderData newValue = new PBCylinderData();

        // Set sin wave over 180 degrees
        RPMData rd = new RPMData();
        if (doingHighRev) {
          // Half sine: 2500 rpm at 0 degrees, 5000 at 90, back to 2500 at 180. With 2-degree
          // steps, the sweep spans 91 frames, about 5.8 s at 64 ms.
          double rpm = 2500.0d + (Math.sin(Math.toRadians(highRevAngle)) * 2500.0d);
          rd.setRPM(rpm);
          highRevAngle += 2;
          if (highRevAngle > 180) {
            highRevAngle = 0;
            doingHighRev = false;
          }
        } else {
          // convert double random to range 2000-3200
          rd.setRPM((Math.random() * (3200.0d - 2000.0d)) + 2000.0d);
        }
        rd.setTimestamp(sampleTimestampMs);
        newValue.setMeanCrankRPM(rd);

        // Simple solution - if rpm > 3000, then we have simulated data
        boolean isSimulated = false;
        // In the random branch, about 200/1200, or one sixth, of frames exceed 3000; most of a
        // high-rev sweep does too.
        if (rd.getMeanRPM() > 3000.0d) {
          isSimulated = true;
        }

        // Freeze is raised only from the second of two or more consecutive simulated frames
        // onward.
        boolean freezeDataUpdate = (isSimulated && lastIsSimulated);

        setCylinderData(newValue, sampleTimestampMs, isSimulated, freezeDataUpdate);

        synchronized (dataFramesLock) {
          dataFrames.add(newValue);

          if (recordingInProgress) {
            // Frames are recorded while elapsed time is within the window; the first frame past it
            // closes the window instead.
            if (currentMs - recordingStartTimeMs <= recordingDurationMs) {
              if (recordingPbDataBuffer != null) {
                recordingPbDataBuffer.add(newValue);
              }
            } else {
              recordingInProgress = false;
            }
          }
        }

        // Only continuous mode sleeps. For example, if building the frame took 5 ms, the worker
        // sleeps 59 ms; an overrun clamps the delay to 0.
        if (requiredNumSamples == -1) {
          // Check how much we still need to sleep
          long endTimeMs = System.currentTimeMillis();
          long diffTimeMs = endTimeMs - currentMs;
          long requiredDelayMs = updatePeriod - diffTimeMs;
          if (requiredDelayMs < 0l) {
            requiredDelayMs = 0l;
          }
          delayProcess(requiredDelayMs);
        }

        lastIsSimulated = isSimulated;

        currentNumSamples++;
        if (requiredNumSamples != -1 && currentNumSamples >= requiredNumSamples) {
          exitThread = true;
        }
      }
      synchronized (dataFramesLock) {
        LOG.info("DataAcquisitionWorker - Ended, dataFrames.size()={}", dataFrames.size());
      }
    }

    /**
     * A zero delay yields instead of sleeping. An interrupt is logged and not rethrown, so
     * stopping relies on exitThread.
     */
    public void delayProcess(long requiredDelayMs) {
      try {
        if (requiredDelayMs != 0l) {
          Thread.sleep(requiredDelayMs);
        } else {
          Thread.yield();
        }
      } catch (InterruptedException e) {
        LOG.error("DataAcquisitionWorker thread interrupted during sleep", e);
      }
    }
  };

  public void simulateSetInjectorState(int injectorID, boolean bState) {
    synchronized (disableCylList) {
      if (bState) {
        // Enabled
        disableCylList.remove((Integer) injectorID);
      } else {
        // Disabled
        if (disableCylList.size() > 0) {
          // Only 1 cylinder can be disabled, so clear list
          disableCylList.clear();
        }
        disableCylList.add((Integer) injectorID);
      }
    }
  }

  public void simulateCancelAllDisabledInjectors() {
    synchronized (disableCylList) {
      disableCylList.clear();
    }
  }

  /**
   * Blocks until the worker finishes. For example, 1000 ms gives 1000 / 64 = 15 samples; anything
   * under 64 ms gives 0, which still yields one frame.
   */
  public void populateDataBufferWithSimulatedData(PBDataBuffer pbDataBuffer, int bufferLengthMs) {
    setDataFrames(pbDataBuffer);

    int requiredNumSamples = bufferLengthMs / HS_ACQUISITION_PERIOD_MS;

    start(requiredNumSamples);

    try {
      hsDataAqThread.join();
    } catch (InterruptedException e) {
      LOG.error("populateDataBufferWithSimulatedData was interrupted", e);
    }
  }

  public PBDataBuffer record(long recordingDurationMs) {
    // Setting the window under the lock means the worker sees the new buffer, start time and
    // duration together.
    synchronized (dataFramesLock) {
      this.recordingDurationMs = recordingDurationMs;
      recordingPbDataBuffer = new PBDataBuffer();
      recordingStartTimeMs = System.currentTimeMillis();
      recordingInProgress = true;
    }
    // Busy-waits until the worker closes the window, stop() clears the flag, or pbImpl reports the
    // recording deleted. Only a running continuous worker ever closes the window.
    while( recordingInProgress && !pbImpl.isDeleteRecording()) {
      Thread.yield();
    }
    return recordingPbDataBuffer;
  }

}
