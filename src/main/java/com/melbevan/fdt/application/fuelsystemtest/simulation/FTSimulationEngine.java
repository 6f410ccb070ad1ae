/*
 * Plays a scripted KOEO fuel pressure test on a background thread, producing random pressure
 * samples while stepping through timed phases. The constructor sets up the measurement settings
 * from the selected signal and the values array, resets the shared result, and adds four
 * KOEOTestResult entries to it: pump on, pump off, 10 s gross leak and 60 s leakdown. On a retest
 * it clears the flags of the last three. After setDataFrames and start, the worker appends a
 * sample every 32 ms. As elapsed time passes 2, 3, 8, 18 and 68 seconds, it fills in fixed
 * measured pressures, raises result flags and sends the matching pump and test commands through
 * the shared command invoker. stop raises exitThread and joins the worker.
 */
package com.melbevan.fdt.application.fuelsystemtest.simulation;

import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.application.fuelsystemtest.results.FTResultsDisplay;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.KOEOTestCompleteCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.PumpOffCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.PumpOnCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.Start10SecGrossLeakPressureCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.Start60SecGrossLeakPressureCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.KOEOTestResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.fuelsystemtest.common.MeasurePressure;
import com.melbevan.fdt.hmi.fuelsystemtest.common.MeasurePressureData;
import com.melbevan.fdt.hmi.fuelsystemtest.common.PressureSpecRangeType;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTSimulationEngine {
    private static final Logger LOG = LoggerFactory.getLogger(FTSimulationEngine.class);
    private FuelSystemTestImpl fuelSystemTestImpl;
    /**
     * Receives each sample from the worker. It must be set through setDataFrames before start,
     * since run calls add and size on it unchecked.
     */
    private LeakdownResultDataBuffer dataBuffer;
    /**
     * Shared result that the constructor populates and the worker updates from its own thread:
     * pump status, pressure drop and the four phase results.
     */
    private FuelPressureLeakdownResult leakDownResult;
    private Signal selectedSignal;
    
    private DataAcquisitionWorker hsDataAqWorker = null;
    private Thread hsDataAqThread = null;
    /**
     * Sleep between passes; about 31 passes per second, so phase thresholds are crossed within
     * roughly 32 ms of their time.
     */
    private int hsAcquisitionPeriodMs = 32;
    private int hsNumValuesPerFrame = 1;
    
    /**
     * Consulted in the constructor and again at the 18 s phase to decide whether this run is a
     * retest.
     */
    private FTResultsDisplay ftdisplay;
    
    /**
     * Volatile so the worker sees the write that stop makes on the caller's thread.
     */
    private volatile boolean exitThread;

    /**
     * Reset on every start; all phase thresholds are measured against it.
     */
    private long startTimeMS;

    /**
     * Kept as fields so the worker can fill in measured pressures and flags on the same objects
     * already added to leakDownResult.
     */
    private KOEOTestResult pumpOnKoeoResult;
    private KOEOTestResult pumpOffKoeoResult;
    private KOEOTestResult tenSecsKoeoResult;
    private KOEOTestResult sixtySecsKoeoResult;

    // Thread names 
    private static final String SIMULATION_THREAD_NAME = "FuelTest-Simulation-Engine";

    public FTSimulationEngine(FuelSystemTestImpl fuelSystemTestImpl,
                               FuelPressureLeakdownResult leakDownResult,
                               Signal selectedSignal,
                               float[] values) {
        
        this.fuelSystemTestImpl = fuelSystemTestImpl;
        this.leakDownResult = leakDownResult;
        this.selectedSignal = selectedSignal;
        
        ftdisplay = new FTResultsDisplay(fuelSystemTestImpl);
        
        SignalId signalId = new SignalId(selectedSignal.getNodeAddress(),                // Node address
                                         selectedSignal.getName(),                       // Signal name
                                         selectedSignal.getSignalId(),                   // Signal id
                                         selectedSignal.getLsb(),                        // LSB
                                         selectedSignal.getMsb());
        // The values array must hold at least five floats, in the same order the other engines
        // pass to MeasurePressure: min scale, max scale, scale segment, lower trigger and upper
        // trigger.
        MeasurePressure measurePressure = new MeasurePressure(signalId,  selectedSignal, 
                                                              "", 
                                                               values[0],
                                                               values[1],
                                                               values[2],
                                                               values[3],
                                                               values[4]);
        leakDownResult.setMeasurePressure(measurePressure);
        leakDownResult.setPumpStatus("ON");
        leakDownResult.setTimer(0L);
        leakDownResult.setPressureDrop(0.0f);
        
        // Pump-on pressure passes when between 345 and 1200. Unlike the other three entries, its
        // flag is set at once.
        pumpOnKoeoResult = new KOEOTestResult(Translator.getMessage("fuelsystemtest.result.on.pressure"), 
                                              345.0f, // minPressureSpec
                                              1200.0f, // maxPressureSpec
                                              PressureSpecRangeType.BETWEEN, 
                                              0.0f); // fuelPressureDropSpec - Not used for Pump ON Pressure
        
        pumpOnKoeoResult.setFlagStatus(true);
        leakDownResult.addKoeoTestResult(pumpOnKoeoResult);

        pumpOffKoeoResult = new KOEOTestResult(Translator.getMessage("fuelsystemtest.result.off.pressure"),
                                               345.0f, // minPressureSpec
                                               1200.0f, // maxPressureSpec
                                               PressureSpecRangeType.BETWEEN, 
                                               0.0f); // fuelPressureDropSpec - Not used for Pump OFF Pressure
        
        leakDownResult.addKoeoTestResult(pumpOffKoeoResult);

        // Gross leak passes at 502 or more. The max value is ignored for this range type.
        tenSecsKoeoResult =  new KOEOTestResult(Translator.getMessage("fuelsystemtest.result.gross.leak.pressure"), 
                 502.0f, // minPressureSpec
                 0.0f,  // maxPressureSpec - Not used for Gross Leak Pressure
                 PressureSpecRangeType.GREATER_AND_EQUAL, 
                 0.0f); // fuelPressureDropSpec - Not used for Gross Leak Pressure

        leakDownResult.addKoeoTestResult(tenSecsKoeoResult);

        sixtySecsKoeoResult =  new KOEOTestResult(Translator.getMessage("fuelsystemtest.result.leakdown.pressure"), 
                502.0f, // minPressureSpec
                0.0f,  // maxPressureSpec - Not used for Leakdown Pressure
                PressureSpecRangeType.GREATER_AND_EQUAL, 
                0.0f); // fuelPressureDropSpec - Not used for Leakdown Pressure

        leakDownResult.addKoeoTestResult(sixtySecsKoeoResult);

        // On a retest, the three later phases start unflagged and are raised again by the worker
        // as their times pass.
        if (ftdisplay.isRetestKoeo()) {
            pumpOffKoeoResult.setFlagStatus(false);
            tenSecsKoeoResult.setFlagStatus(false);
            sixtySecsKoeoResult.setFlagStatus(false);
        }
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
        LOG.info("Starting LP Fuel Test Simulation");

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
                hsDataAqThread.join();
            } 
            catch (InterruptedException e) {
                LOG.error("Interrupted while waiting for high speed thread to terminate", e);
                Thread.currentThread().interrupt();
                return;
            }
            
            hsDataAqWorker = null;
            hsDataAqThread = null;
        }

        exitThread = false;
    }
    
    /**
     * Worker thread that generates simulated pressure data points and steps through
     * the simulated KOEO test phases
     *
     */
    private class DataAcquisitionWorker implements Runnable {

        private int updatePeriod;
        private int numValuesPerFrame;
        /**
         * One-shot markers for the five phases. They belong to the worker, so each start replays
         * every phase from the beginning.
         */
        private boolean pumpOn = false;
        private boolean pumpOff = false;
        private boolean start10secs = false;
        private boolean start60secs = false;
        private boolean measureComplete = false;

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
                int timeMs = (int)(currentMs - startTimeMS);

                // Samples use a fixed range of [0, 1380) rather than the scale values given to the
                // constructor.
                float randomVal = (float)(Math.random() * 1380);
                MeasurePressureData newValue = new MeasurePressureData(timeMs,randomVal);
                setLPResultData(newValue, timeMs, true   /* Is Simulated */ );

                dataBuffer.add(newValue);
                
                leakDownResult.setPressureDrop((float)Math.random()); // Generate random value for this  test
                try {
                    Thread.sleep(updatePeriod);
                } catch (InterruptedException e) {
                    LOG.error("Interrupted while sleeping", e);
                }

                // Phase checks use the timestamp taken before the sleep and are separate ifs. If
                // timeMs has already passed several thresholds, every one of those phases fires in
                // this pass, in order.
                if (timeMs > 2000 && !pumpOn) {
                    pumpOn = true;
                    pumpOnKoeoResult.setFlagStatus(true);
                    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

                    // With no invoker the command is skipped, but the flag set above stays set. A
                    // failed command is only logged, and the loop carries on.
                    if( commandInvoker != null ) {
                        try {
                            commandInvoker.invoke( new PumpOnCommand() );
                        } catch (CommandInvokerException e) {
                            LOG.error( "PumpOnCommand failed", e );  
                        }
                    }
                }
                
                // At 3 s the pump is reported OFF, and the pump-on result records 730, inside its
                // 345 to 1200 range.
                if (timeMs > 3000 && !pumpOff) {
                    pumpOff = true;
                    leakDownResult.setPumpStatus("OFF");

                    pumpOnKoeoResult.setMeasuredPressure(730.0f);
                    pumpOnKoeoResult.setOriginalMeasuredPressure(730.0f);

                    pumpOffKoeoResult.setFlagStatus(true);
                    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

                    if( commandInvoker != null ) {
                        try {
                            commandInvoker.invoke( new PumpOffCommand() );
                        } catch (CommandInvokerException e) {
                            LOG.error( "PumpOffCommand failed", e );  
                        }
                    }
                }

                if (timeMs > 8000 && !start10secs) {
                    start10secs = true;

                    // At 8 s the pump-off result records 702, also within 345 to 1200, and the 10
                    // s gross leak phase begins.
                    pumpOffKoeoResult.setMeasuredPressure(702.0f);
                    pumpOffKoeoResult.setOriginalMeasuredPressure(702.0f);
                    
                    tenSecsKoeoResult.setFlagStatus(true);
                    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

                    if( commandInvoker != null ) {
                        try {
                            commandInvoker.invoke( new Start10SecGrossLeakPressureCommand() );
                        } catch (CommandInvokerException e) {
                            LOG.error( "Start10SecGrossLeakPressureCommand failed", e );  
                        }
                    }
                }

                if (timeMs > 18000 && !start60secs) {
                    start60secs = true;
                    
                    // On a first run the KOER and RIF displays are created here; on a retest this
                    // step is skipped.
                    if(!ftdisplay.isRetestKoeo()) {
                        ftdisplay.createKOER();
                        ftdisplay.createRIF();
                    }
                    
                    // 703 is at least 502, so the gross leak result meets its minimum.
                    tenSecsKoeoResult.setMeasuredPressure(703.0f);
                    tenSecsKoeoResult.setOriginalMeasuredPressure(703.0f);

                    sixtySecsKoeoResult.setFlagStatus(true);
                    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

                    if( commandInvoker != null ) {
                        try {
                            commandInvoker.invoke( new Start60SecGrossLeakPressureCommand() );
                        } catch (CommandInvokerException e) {
                            LOG.error( "Start60SecGrossLeakPressureCommand failed", e );  
                        }
                    }
                }

                // Fires 50 s after the 60 s phase began (68000 - 18000).
                if (timeMs > 68000 && !measureComplete) {
                    measureComplete = true;
                    
                    // 702 is at least 502, so the leakdown result meets its minimum.
                    sixtySecsKoeoResult.setMeasuredPressure(702.0f);
                    sixtySecsKoeoResult.setOriginalMeasuredPressure(702.0f);

                    sixtySecsKoeoResult.setFlagStatus(true);
                    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

                    // After the completion command, no phase fires again, but the loop keeps
                    // sampling until stop is called.
                    if( commandInvoker != null ) {
                        try {
                            commandInvoker.invoke( new KOEOTestCompleteCommand() );
                        } catch (CommandInvokerException e) {
                            LOG.error( "KOEOTestCompleteCommand failed", e );  
                        }
                    }
                }
            }
            LOG.info(String.format("DataAcquisitionWorker - Ended, dataFrames.size()=%d", dataBuffer.size()));
        }
    }


    
    private void setLPResultData(MeasurePressureData newValue, int timeMs, boolean simulateData) {

    }
    
    
}
