/*
 * Simulates the engine-off (KOEO) stage of the low pressure fuel test. The constructor fills the
 * shared leakDownResult with a MeasurePressure and four KOEOTestResult rows: pump on, pump off,
 * gross leak and leakdown. start() launches a worker that adds a random pressure sample below 1380
 * every 32 ms. As elapsed time passes 2, 3, 8, 18 and 68 seconds, the worker advances one stage at
 * a time: it sets the measured pressure on the row just finished, flags the next row, and invokes
 * the matching HMI command through CommandHelper's invoker. At the last stage it asks the test
 * implementation to create the running-engine test, unless a KOEO retest is in progress. stop()
 * ends and joins the worker.
 */
package com.melbevan.fdt.application.lowpressurefueltest.simulation;

import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.KOEOTestCompleteCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.PumpOffCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.PumpOnCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.Start10SecGrossLeakPressureCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.Start60SecGrossLeakPressureCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.KOEOTestResult;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.MeasurePressure;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.MeasurePressureData;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.PressureSpecRangeType;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * - KOEO Simulation Engine for <code>LowPressureFuelTestImpl</code>.
 * - Simulation Values for the LowPressureFuelTest Result
 */
public class LPFTSimulationEngine {

    private static final Logger LOG = LoggerFactory.getLogger(LPFTSimulationEngine.class);
    private static final String LPFT_THREAD_NAME = "LPFT-KOER-Simulation-Engine";
    /**
     * Passed with PUMP_PASS_PRESSURE as the two limits of the pump-on and pump-off rows, which use
     * the BETWEEN range type.
     */
    private static final float PUMP_FAIL_PRESSURE = 345.0f;
    private static final float PUMP_PASS_PRESSURE = 1200.0f;
    /**
     * Passed as the first limit of the gross-leak and leakdown rows, with GREATER_AND_EQUAL and 0
     * as the second limit.
     */
    private static final float GROSS_LEAK_SECS_DEFAULT_VAL = 502.0f;

    private final LowPressureFuelTestImpl lowPressureFuelTestImpl;
    private LeakdownResultDataBuffer dataBuffer;                                     //read data
    private final FuelPressureLeakdownResult leakDownResult;
    // Data Acquisition Worker
    private DataAcquisitionWorker hsDataAqWorker = null;
    private Thread hsDataAqThread = null;
    private volatile boolean exitThread;
    private long startTimeMS;

    /**
     * The four row fields are the same objects added to leakDownResult, so the worker's updates to
     * them show up in that result.
     */
    private final KOEOTestResult pumpOnKoeoResult;

    private final KOEOTestResult pumpOffKoeoResult;

    private final KOEOTestResult sixtySecsKoeoResult;

    private final KOEOTestResult tenSecsKoeoResult;

    private LeakdownResultDataBuffer dataBufferRetest;
    private Signal selectedSignalRetest;

    /**
     * valueArray must hold at least five entries: minimum scale, maximum scale, tick count, lower
     * trigger and upper trigger, in that order.
     */
    public LPFTSimulationEngine(final LowPressureFuelTestImpl lowPressureFuelTestImpl,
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
        SignalId signalId = new SignalId(selectedSignal.getNodeAddress(),selectedSignal.getName(),selectedSignal.getSignalId(),selectedSignal.getLsb(),selectedSignal.getMsb());
        MeasurePressure measurePressure = new MeasurePressure(signalId,selectedSignal,"",minScaleValue,maxScaleValue,numTicks,lowerTriggerValue,upperTriggerValue);
        leakDownResult.setMeasurePressure(measurePressure);
        leakDownResult.setPumpStatus("ON");
        leakDownResult.setTimer(0L);
        leakDownResult.setOriginalPressureDrop(0.0f);
        // The pump-on row starts unflagged; the worker flags it once more than 2 s have passed.
        pumpOnKoeoResult = new KOEOTestResult(Translator.getMessage("fuelsystemtest.result.on.pressure"),
                PUMP_FAIL_PRESSURE, PUMP_PASS_PRESSURE, PressureSpecRangeType.BETWEEN, 0.0f);
        pumpOnKoeoResult.setFlagStatus(false);
        leakDownResult.addKoeoTestResult(pumpOnKoeoResult);

        pumpOffKoeoResult = new KOEOTestResult(Translator.getMessage("fuelsystemtest.result.off.pressure"),
                PUMP_FAIL_PRESSURE, PUMP_PASS_PRESSURE, PressureSpecRangeType.BETWEEN, 0.0f);
        leakDownResult.addKoeoTestResult(pumpOffKoeoResult);

        tenSecsKoeoResult = new KOEOTestResult(Translator.getMessage("fuelsystemtest.result.gross.leak.pressure"),
                GROSS_LEAK_SECS_DEFAULT_VAL, 0.0f, PressureSpecRangeType.GREATER_AND_EQUAL, 0.0f);
        leakDownResult.addKoeoTestResult(tenSecsKoeoResult);

        sixtySecsKoeoResult = new KOEOTestResult(Translator.getMessage("fuelsystemtest.result.leakdown.pressure"),
                GROSS_LEAK_SECS_DEFAULT_VAL, 0.0f, PressureSpecRangeType.GREATER_AND_EQUAL, 0.0f);
        leakDownResult.addKoeoTestResult(sixtySecsKoeoResult);

        // On a KOEO retest the other three rows also start unflagged. On a first run their flags
        // are left as the constructor of KOEOTestResult set them.
        if(lowPressureFuelTestImpl.isRetestKoeo()) {                      //if Koeo retest is running
            pumpOffKoeoResult.setFlagStatus(false);
            tenSecsKoeoResult.setFlagStatus(false);
            sixtySecsKoeoResult.setFlagStatus(false);
        }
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

    public LeakdownResultDataBuffer getDataBufferRetest() {
        return dataBufferRetest;
    }

    public void setDataBufferRetest(LeakdownResultDataBuffer dataBufferRetest) {
        this.dataBufferRetest = dataBufferRetest;
    }

    /**
     * Start Data Acquisition and LPFuel Results display update
     */
    public void start() {
        LOG.info("Starting LP Fuel Test Simulation");
        final int hsAcquisitionPeriodMs = 32;
        final int hsNumValuesPerFrame = 1;

        exitThread = false;
        startTimeMS = System.currentTimeMillis();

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

        if (hsDataAqThread != null) {
            hsDataAqThread.interrupt();

            try {
                hsDataAqThread.join();
            } catch (InterruptedException e) {
                LOG.error("Interrupted while waiting for high speed thread to terminate", e);
                Thread.currentThread().interrupt();
                return;
            }

            // Clear the worker thread
            hsDataAqWorker = null;
            hsDataAqThread = null;
        }
        exitThread = false;
    }

    /**
     * Internal Data Acquisition and Update Worker
     * --------------------------------------
     */
    private class DataAcquisitionWorker implements Runnable {

        private final int updatePeriod;
        /**
         * Each stage flag latches once, so every stage fires at most once per worker. start()
         * creates a new worker, which begins with all flags false.
         */
        private boolean pumpOn = false;
        private boolean pumpOff = false;
        private boolean start10secs = false;
        private boolean start60secs = false;
        private boolean measureComplete = false;

        public DataAcquisitionWorker(final int updatePeriod,
                                     final int numValuesPerFrame) {

            this.updatePeriod = updatePeriod;
            pumpOn = false;
            pumpOff = false;
            start10secs = false;
            start60secs = false;
            measureComplete = false;

        }

        @Override
        public void run() {

            while (!exitThread) {

                final long currentMs = System.currentTimeMillis();
                final int timeMs = (int) (currentMs - startTimeMS);
                // Math.random() is in [0, 1), so each sample lies in [0, 1380).
                float randomVal = (float) (Math.random()*1380.0f);

                final MeasurePressureData newValue = new MeasurePressureData(timeMs,randomVal);

                setLPResultData(newValue,timeMs,true);

                // Null checks let the worker run without a buffer or result; in that case samples
                // are simply not stored.
                if(dataBuffer != null) {
                    dataBuffer.add(newValue);
                }

                if (leakDownResult != null) {
                    leakDownResult.setOriginalPressureDrop((float)(Math.random()));
                }

                // Sleep until the next update cycle
                try {
                    // An interrupt from stop() is logged here; the loop condition then sees
                    // exitThread set and ends the loop.
                    Thread.sleep(updatePeriod);
                } catch (final InterruptedException e) {
                    LOG.error("Interrupted during sleep in DataAcquisitionWorker", e);
                }

                // Thresholds are in ms since start() and are compared with timeMs, which is read
                // before the sleep. A stage therefore fires on the first cycle whose pre-sleep
                // time exceeds its threshold; for example, a cycle at 2010 ms triggers pump-on.
                // The checks are separate ifs, so a cycle that starts late, say at 9000 ms, fires
                // every pending stage in order within that one cycle.
                final int PUMP_ON_TIMEOUT = 2000;
                final int PUMP_OFF_TIMEOUT = 3000;
                final int TEN_SECS_TIMEOUT = 8000;
                final int SIXTY_SECS_TIMEOUT = 18000;
                final int MEASUREMENT_COMPLETE_TIMEOUT = 68000;

                // Pump-on stage: flags the pump-on row and sends PumpOnCommand. With no invoker
                // available the command is skipped. A failed command is only logged, so later
                // stages still run.
                if(timeMs > PUMP_ON_TIMEOUT && !pumpOn){
                    pumpOn = true;
                    pumpOnKoeoResult.setFlagStatus(true);

                    final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                    if(commandInvoker!=null) {
                        try {
                            commandInvoker.invoke(new PumpOnCommand());
                        } catch (CommandInvokerException e) {
                            LOG.error("PumpOnCommand failed", e);
                        }
                    }

                }
                // After 3 s the pump status turns OFF. The pump-on row gets 730, which lies within
                // the 345 to 1200 limits, and the pump-off row is flagged.
                if(timeMs > PUMP_OFF_TIMEOUT && !pumpOff){
                    pumpOff = true;
                    leakDownResult.setPumpStatus("OFF");
                    float initialValue = 730.0f;
                    pumpOnKoeoResult.setMeasuredPressure(initialValue);
                    pumpOnKoeoResult.setOriginalMeasuredPressure(initialValue);
                    pumpOffKoeoResult.setFlagStatus(true);

                    final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                    if(commandInvoker!=null) {
                        try {
                            commandInvoker.invoke(new PumpOffCommand());
                        } catch (CommandInvokerException e) {
                            LOG.error("PumpOffCommand failed", e);
                        }
                    }

                }
                // After 8 s the pump-off row gets 550, also within its limits, and the gross-leak
                // row is flagged.
                if(timeMs > TEN_SECS_TIMEOUT && !start10secs){
                    start10secs = true;
                    float initialValue = 550.0f;
                    pumpOffKoeoResult.setMeasuredPressure(initialValue);
                    pumpOffKoeoResult.setOriginalMeasuredPressure(initialValue);
                    tenSecsKoeoResult.setFlagStatus(true);

                    final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                    if(commandInvoker!=null) {
                        try {
                            commandInvoker.invoke(new Start10SecGrossLeakPressureCommand());
                        } catch (CommandInvokerException e) {
                            LOG.error("Start10SecGrossLeakPressureCommand failed", e);
                        }
                    }

                }
                // After 18 s the gross-leak row gets 650, which is at or above its 502 limit, and
                // the leakdown row is flagged.
                if(timeMs > SIXTY_SECS_TIMEOUT && !start60secs){
                    start60secs = true;
                    float initialValue = 650.0f;
                    tenSecsKoeoResult.setMeasuredPressure(initialValue);
                    tenSecsKoeoResult.setOriginalMeasuredPressure(initialValue);
                    sixtySecsKoeoResult.setFlagStatus(true);

                    final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                    if(commandInvoker!=null) {
                        try {
                            commandInvoker.invoke(new Start60SecGrossLeakPressureCommand());
                        } catch (CommandInvokerException e) {
                            LOG.error("Start60SecGrossLeakPressureCommand failed", e);
                        }
                    }

                }
                // After 68 s the leakdown row gets 750 and the completion command is sent. The
                // worker keeps adding samples after this stage until stop() is called.
                if(timeMs > MEASUREMENT_COMPLETE_TIMEOUT && !measureComplete){
                    measureComplete = true;
                    // createKOER() is skipped during a KOEO retest, so only a first run moves on
                    // to the running-engine stage.
                    if(!lowPressureFuelTestImpl.isRetestKoeo()) {
                        lowPressureFuelTestImpl.createKOER();
                    }
                    float initialValue = 750.0f;
                    sixtySecsKoeoResult.setMeasuredPressure(initialValue);
                    sixtySecsKoeoResult.setOriginalMeasuredPressure(initialValue);
                    sixtySecsKoeoResult.setFlagStatus(true);

                    final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                    if(commandInvoker!=null) {
                        try {
                            commandInvoker.invoke(new KOEOTestCompleteCommand());
                        } catch (CommandInvokerException e) {
                            LOG.error("KOEOTestCompleteCommand failed", e);
                        }
                    }

                }
            }
            // Logs 0 when no buffer was set, so the exit log does not depend on a buffer being
            // present.
            LOG.info(String.format("DataAcquisitionWorker - Ended, dataFrames.size()=%d",
                    dataBuffer != null ? dataBuffer.size() : 0));
        }

    }

    private void setLPResultData( MeasurePressureData newValue,int timeMs, boolean isSimulated) {
    }

    /**
     * Same effect as calling stop() directly.
     */
    public void stopKOEOTest(){
        stop();
    }

}
