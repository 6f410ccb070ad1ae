/*
 * Generates random simulated pressure samples on a background thread and feeds them to a leakdown
 * result display. The constructor builds the measurement settings from the selected signal and
 * resets the shared result to pump ON with zero timer and drop. The caller then supplies a buffer
 * through setDataFrames and calls start. Every 32 ms, until stop sets exitThread, the worker
 * appends a timestamped sample to that buffer and overwrites the result's pressure drop. stop and
 * stopKOERTest raise the flag and join the worker, so they block until its current pass, including
 * the sleep, finishes.
 */
package com.melbevan.fdt.application.fuelsystemtest.simulation;

import com.melbevan.fdt.hmi.fuelsystemtest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.fuelsystemtest.common.MeasurePressure;
import com.melbevan.fdt.hmi.fuelsystemtest.common.MeasurePressureData;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTKOERSimulationEngine {
    private static final Logger LOG = LoggerFactory.getLogger(FTKOERSimulationEngine.class);
    /**
     * Receives every sample from the worker. It must be set through setDataFrames before start,
     * because run calls add and size on it with no null check.
     */
    private LeakdownResultDataBuffer dataBuffer;
    
    /**
     * Shared with the caller: the constructor fills in its measurement settings, and the worker
     * keeps writing its pressure drop while it runs.
     */
    private FuelPressureLeakdownResult leakDownResult;

    private DataAcquisitionWorker hsDataAqWorker = null;
    private Thread hsDataAqThread = null;
    /**
     * Sleep between samples, giving roughly 31 samples per second (1000 / 32).
     */
    private int hsAcquisitionPeriodMs = 32;
    private int hsNumValuesPerFrame = 1;

    /**
     * Checked by the worker at the top of each pass. It is volatile so that the value stop writes
     * on the caller's thread becomes visible to the worker.
     */
    private volatile boolean exitThread;

    /**
     * Time origin for sample timestamps. It is reset by every start, so each run's samples begin
     * near 0 ms.
     */
    private long startTimeMS;
    
    
    
    /**
     * Upper bound for simulated samples. Math.random() lies in [0, 1), so with 100 the samples
     * fall in [0, 100).
     */
    private float maxScaleValue;
    // Thread names 
    private static final String SIMULATION_THREAD_NAME = "FuelTest-KOEO-Simulation-Engine";

    public FTKOERSimulationEngine(FuelPressureLeakdownResult leakDownResult,
                               Signal selectedSignal,
                               float minScaleValue,
                               float maxScaleValue,
                               float scaleSegmentValue,
                               float lowerTriggerValue,
                               float upperTriggerValue) {
        this.leakDownResult = leakDownResult;
        this.maxScaleValue = maxScaleValue;
        // Identity of the selected signal, built from its node address, name, id and bit positions
        // and stored with the measurement settings below.
        SignalId signalId = new SignalId(selectedSignal.getNodeAddress(),                // Node address
                                         selectedSignal.getName(),                       // Signal name
                                         selectedSignal.getSignalId(),                   // Signal id
                                         selectedSignal.getLsb(),                        // LSB
                                         selectedSignal.getMsb());
        MeasurePressure measurePressure = new MeasurePressure(signalId,  selectedSignal, "", minScaleValue, maxScaleValue, scaleSegmentValue, lowerTriggerValue, upperTriggerValue);
        leakDownResult.setMeasurePressure(measurePressure);
        // Every simulation starts with the pump reported ON and the timer and drop cleared,
        // whatever the result held before.
        leakDownResult.setPumpStatus("ON");
        leakDownResult.setTimer(0L);
        leakDownResult.setPressureDrop(0.0f);
    }

    
    public LeakdownResultDataBuffer getDataFrames() { 
        return dataBuffer; 
    }

    public void setDataFrames(LeakdownResultDataBuffer dataFrames) { 
        this.dataBuffer = dataFrames; 
    }

    /**
     * Starts the simulation engine
     */
    public void start() {
        LOG.info("Starting FT Simulation");

        // Cleared before the thread starts so that a leftover true value cannot end the new worker
        // on its first check.
        exitThread = false;
        
        startTimeMS = System.currentTimeMillis();  
        
        hsDataAqWorker = new DataAcquisitionWorker(hsAcquisitionPeriodMs, hsNumValuesPerFrame);
        hsDataAqThread = new Thread(hsDataAqWorker, SIMULATION_THREAD_NAME);
        hsDataAqThread.start();
    }

    /**
     * Stops the simulation engine
     */
    public void stop() {
        LOG.info("Stopping thread");
        exitThread = true;

        // High speed worker thread cleanup
        if (hsDataAqThread != null) {
            try {
                // Waits for the worker to see the flag, which can take up to one 32 ms sleep plus
                // one sample.
                hsDataAqThread.join();
            } 
            catch (InterruptedException e) {
                LOG.error("Interrupted while waiting for high speed thread to terminate", e);
                Thread.currentThread().interrupt();
                // On interrupt the method returns with the thread fields still set and exitThread
                // left true. The interrupt status is restored for the caller.
                return;
            }
            
            hsDataAqWorker = null;
            hsDataAqThread = null;
        }

        // The worker has already exited here; clearing the flag lets a later start begin cleanly.
        exitThread = false;
    }
    
    /**
     * Worker thread that generates simulated pressure data points for the active graph
     *
     */
    private class DataAcquisitionWorker implements Runnable {

        private int updatePeriod;
        private int numValuesPerFrame;

        /**
         * Constructs a new DataAcquisitionWorker instance
         *
         * @param updatePeriod The update period, in milliseconds
         * @param numValuesPerFrame The number of parameter values to be collected per frame
         */
        public DataAcquisitionWorker(int updatePeriod, int numValuesPerFrame) {
            this.updatePeriod = updatePeriod;
            this.numValuesPerFrame = numValuesPerFrame;
        }

        /**
         *
         * Data acquisition worker thread run() implementation.
         *
         */
        public void run() {
            LOG.info(String.format("DataAcquisitionWorker - Started [updatePeriod=%dmS, numValuesPerFrame=%d]", updatePeriod, numValuesPerFrame));

            // Loops until exit is requested
            while (!exitThread) {
                // Generate simulation data
                long currentMs = System.currentTimeMillis();
                // Elapsed time since start, narrowed to int. A sample taken 1.5 s after start is
                // stamped 1500.
                int timeMs = (int)(currentMs - startTimeMS);

                float randomVal = (float)(Math.random() * maxScaleValue);
                MeasurePressureData newValue = new MeasurePressureData(timeMs,randomVal);
                setFTResultData(newValue, timeMs, true   /* Is Simulated */ );

                dataBuffer.add(newValue);
                
                // Replaced on every pass with a new value in [0, 1).
                leakDownResult.setPressureDrop((float)Math.random()); // Generate random value for this  test
                try {
                    Thread.sleep(updatePeriod);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the current sleep short; the loop keeps running until
                    // exitThread is set.
                    LOG.error("Interrupted while sleeping", e);
                }
            }
            LOG.info(String.format("DataAcquisitionWorker - Ended, dataFrames.size()=%d", dataBuffer.size()));
        }
    }


    
    private void setFTResultData(MeasurePressureData newValue, int timeMs, boolean simulateData) {

    }
    
    
    /**
     * Delegates to stop, so it also blocks until the worker ends.
     */
    public void stopKOERTest() {
        stop();
    }
}
