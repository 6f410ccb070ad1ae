/*
 * Simulates running-engine pressure readings for the low pressure fuel test. The constructor seeds
 * the shared FuelPressureLeakdownResult with a MeasurePressure built from the selected signal and
 * five scale values, and resets pump status, timer and pressure drop. start() records a start time
 * and launches a worker thread. Until stop() raises exitThread, the worker appends a random sample
 * below maxScaleValue to the data buffer every 32 ms and writes a random original pressure drop.
 * The buffer must be set through setDataFrames before start(), because the worker adds to it on
 * every cycle.
 */
package com.melbevan.fdt.application.lowpressurefueltest.simulation;

import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.MeasurePressure;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.MeasurePressureData;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * - KOER Simulation Engine for <code>LowPressureFuelTestImpl</code>.
 * - Simulation Values for the LowPressureFuelTest Result
 */
public class KOERSimulationEngine {

    private static final Logger LOG = LoggerFactory.getLogger(KOERSimulationEngine.class);

    private final LowPressureFuelTestImpl lowPressureFuelTestImpl;
    private LeakdownResultDataBuffer dataBuffer;                                     //read data
    private final FuelPressureLeakdownResult leakDownResult;
    private Signal selectedSignal;
    private final float maxScaleValue;

    // Data Acquisition Worker
    private DataAcquisitionWorker hsDataAqWorker = null;
    private Thread hsDataAqThread = null;
    /**
     * Volatile so the worker thread sees the value that stop() writes from another thread.
     */
    private volatile boolean exitThread;
    /**
     * Written by start() before the worker starts, and read by the worker to give each sample a
     * time relative to the start.
     */
    private long startTimeMS;
    private static final String LPFT_THREAD_NAME = "LPFT-KOER-Simulation-Engine";



    /**
     * valueArray must hold at least five entries: minimum scale, maximum scale, tick count, lower
     * trigger and upper trigger, in that order. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public KOERSimulationEngine(final LowPressureFuelTestImpl lowPressureFuelTestImpl,
                                final FuelPressureLeakdownResult leakDownResult,
                                final Signal selectedSignal,
                                final float valueArray[]){
       float minScaleValue = valueArray[0];
       float maxScaleValue = valueArray[1];
       float numTicks = valueArray[2];
       float lowerTriggerValue = valueArray[3];
       float upperTriggerValue = valueArray[4];
        this.lowPressureFuelTestImpl = lowPressureFuelTestImpl;
        this.leakDownResult = leakDownResult;
        // Only the maximum is kept in a field, because the worker scales its random samples by it.
        this.maxScaleValue = maxScaleValue;
        SignalId signalId = new SignalId(selectedSignal.getNodeAddress(),selectedSignal.getName(),selectedSignal.getSignalId(),selectedSignal.getLsb(),selectedSignal.getMsb());
        MeasurePressure measurePressure = new MeasurePressure(signalId,selectedSignal,"",minScaleValue,maxScaleValue,numTicks,lowerTriggerValue,upperTriggerValue);
        leakDownResult.setMeasurePressure(measurePressure);
        leakDownResult.setPumpStatus("ON");
        leakDownResult.setTimer(0L);
        leakDownResult.setPressureDrop(0.0f);
    }

    /**
     * Use to access collected pressure dataFrames
     *
     * @return LeakdownResultDataBuffer
     */
    public LeakdownResultDataBuffer getDataFrames() {
        return dataBuffer;
    }

    /**
     * Use to reset datFrames with a new <code>LeakdownResultDataBuffer</code>
     */
    public void setDataFrames(LeakdownResultDataBuffer dataFrames){
        this.dataBuffer = dataFrames;
    }


    /**
     * Start Data Acquisition and LPFuel Results display update
     */
    public void start() {
        LOG.info("Starting LP Fuel Test Simulation");
        // A 32 ms period gives about 31 samples per second; the per-frame count is only passed on
        // to the worker's start log.
        final int hsAcquisitionPeriodMs = 32;
        final int hsNumValuesPerFrame = 1;

        exitThread = false;
        startTimeMS = System.currentTimeMillis();
        LOG.info("startTime in koerSim: " + startTimeMS);

        // Start worker thread
        hsDataAqWorker = new DataAcquisitionWorker(hsAcquisitionPeriodMs, hsNumValuesPerFrame);
        hsDataAqThread = new Thread(hsDataAqWorker, LPFT_THREAD_NAME);
        hsDataAqThread.start();
    }

    /**
     * Stop Data Acquisition and High Speed Display update
     */
    public void stop() {

        LOG.info("Stopping thread");

        // Stop the worker thread
        exitThread = true;

        // exitThread is already true, so the worker leaves its loop after the current cycle. The
        // interrupt cuts short its sleep, so join() waits at most one cycle's work rather than a
        // full 32 ms sleep.
        if (hsDataAqThread != null) {
            hsDataAqThread.interrupt();

            try {
                hsDataAqThread.join();
            } catch (InterruptedException e) {
                LOG.error("Interrupted while waiting for high speed thread to terminate");
                // Restores the caller's interrupt status and returns early, so the thread and
                // worker fields keep their references in this case.
                Thread.currentThread().interrupt();
                return;
            }

            // Clear the worker thread
            hsDataAqWorker = null;
            hsDataAqThread = null;
        }
        // Reset here, and start() also sets it to false, so a stopped engine can be started again.
        exitThread = false;
    }

    /**
     * Internal Data Acquisition and Update Worker
     * --------------------------------------
     */
    private class DataAcquisitionWorker implements Runnable {

        private final int updatePeriod;
        private final int numValuesPerFrame;

        public DataAcquisitionWorker(final int updatePeriod,
                                     final int numValuesPerFrame) {

            this.updatePeriod = updatePeriod;
            this.numValuesPerFrame = numValuesPerFrame;
        }

        @Override
        public void run() {

            LOG.info(String.format("DataAcquisitionWorker - Started [updatePeriod=%dmS, numValuesPerFrame=%d]",
                    updatePeriod, numValuesPerFrame));

            while (!exitThread) {

                final long currentMs = System.currentTimeMillis();
                // Elapsed milliseconds since start(); for example, a start at 1000 and a read at
                // 1640 give 640. The int cast wraps after 2^31 ms, about 24.8 days.
                final int timeMs = (int) (currentMs - startTimeMS);
                // Math.random() returns a value in [0, 1), so the sample lies in [0,
                // maxScaleValue); with a maximum of 1000 and a draw of 0.25 the sample is 250.
                float randomVal = (float) (Math.random()*maxScaleValue);
                // temp for simulation
                final MeasurePressureData newValue = new MeasurePressureData(timeMs,randomVal);
                setLPResultData(newValue,timeMs,true);
                dataBuffer.add(newValue);
                leakDownResult.setOriginalPressureDrop((float)(Math.random()));

                // Sleep until the next update cycle
                try {
                    // The interrupt sent by stop() lands here; it is only logged, and the loop
                    // condition then reads exitThread as true and ends the loop.
                    Thread.sleep(updatePeriod);
                } catch (InterruptedException e) {
                    LOG.error("Interrupted while sleeping", e);
                }
            }
            LOG.info(String.format("DataAcquisitionWorker - Ended, dataFrames.size()=%d", dataBuffer.size()));
        }

    }

    private void setLPResultData( MeasurePressureData newValue,int timeMs, boolean isSimulated) {
    }

    /**
     * Same effect as calling stop() directly.
     */
    public void stopKOERTest(){
        stop();
    }

}
