/*
 * Runs a timed, key-on-engine-off fuel pressure leak-down test from a stream of vehicle samples,
 * and in engine-running mode only records readings. Comms samples measure elapsed time from the
 * first sample, and each time it passes diffToCheck, checkConditions raises the next one-shot
 * stage flag: pump on, pump off, 10 s, 60 s. The next fuel low-pressure reading is then judged in
 * processFLPValues against AncillaryData limits, logged, and used to set the next stage's minimum.
 * Both pressure readings are stored in two buffers exposed by getters. Readings outside the
 * failure windows stop the test, show a popup and stop the application; start() and stop() control
 * the reader worker.
 */
package com.melbevan.fdt.application.lowpressurefueltest.select;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;
import com.melbevan.fdt.application.lowpressurefueltest.util.AncillaryData;
import com.melbevan.fdt.application.lowpressurefueltest.util.LowPressureFuelTestLogData;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.lowpressurefueltest.LPFuelTestApplicationView;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.Failure60secGrossLeakCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.KOEOTestCompleteCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.Start10SecGrossLeakPressureCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.Start60SecGrossLeakPressureCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.KOEOTestResult;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.MeasurePressure;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.MeasurePressureData;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.PressureSpecRangeType;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDEnumType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Processes the fuel pressure signals (FLP and FRP) received during the low pressure fuel test
 */
public class ProcessLPFTSignals extends AppDataBufferProcessor
{
    private static final Logger LOG = LoggerFactory.getLogger(ProcessLPFTSignals.class);
    /**
     * Guards processError: cleared while the reset popup and key-state checks run, then set again
     * before the error is rethrown.
     */
    private boolean isRetry = true;
    private final LowPressureFuelTestImpl lowPressureFuelTestImpl;
    protected DataBufferReaderWorker dataBufferReaderWorker;
    private LeakdownResultDataBuffer leakdownResultDataBuffer;
    private LeakdownResultDataBuffer frpLeakdownResultDataBuffer;
    /**
     * Zero means no sample has arrived yet; the first sample latches it, and every elapsed time in
     * this class is measured from it.
     */
    private long startWaitTime;
    /**
     * The is* flags record which stages checkConditions has already reached, so each call advances
     * exactly one stage; they are never cleared.
     */
    private boolean is3Seconds;
    private boolean is4Seconds;
    private boolean is10Seconds;
    /**
     * The flp* flags are one-shot requests: checkConditions sets one, and the matching
     * processFlpAt* method clears it after judging the next fuel low-pressure reading.
     */
    private boolean flp3Seconds; //pump is ON
    private boolean flp4Seconds; //pump is OFF
    private boolean flp10Seconds;
    private boolean flp60Seconds;
    /**
     * True in engine-running mode, which skips the KOEO failure windows and the stage dispatch in
     * processFLPValues.
     */
    private boolean engRunFlag;
    /**
     * Elapsed-time threshold in milliseconds; when a comms sample arrives after it,
     * checkConditions runs and moves it forward to the next stage's deadline.
     */
    private long diffToCheck;
    private FuelPressureLeakdownResult flpFuelPressureLeakdownResult;
    private FuelPressureLeakdownResult frpFuelPressureLeakdownResult;
    private AncillaryData ancillaryData;
    /**
     * Integer form of the pump-off range from the ancillary data, subtracted from a measured
     * pressure to derive the minimum for the following stage.
     */
    private int mmlFLPPSI1;
    private KOEOTestResult pumpOnKoeoResult;
    private KOEOTestResult pumpOffKoeoResult;
    private KOEOTestResult tenSecsKoeoResult;
    private KOEOTestResult sixtySecsKoeoResult;
    private final LowPressureFuelTestLogData lpftLogData;
    /**
     * Reset on every processFLPValues call and set only by the 10-second failure path, so
     * processFlpAt10Seconds does not create the engine-running tab after a gross leak.
     */
    private boolean isFuelLeakErrorPresent;
    /**
     * Copied from the ancillary data after setInitialValues builds it; used by checkPumpFailures.
     */
    private final float fpONMin;
    private final float fpOFFMin;
    /**
     * Cache for processMeasurementSample, so the raw-to-kPa conversion only runs when the raw
     * value changes.
     */
    private int previousRawPressureValue;
    private double previousConvertedPressureValue;
    /**
     * Once set, processFLPValues stops running the stage methods, so later stages are not judged
     * after a failure.
     */
    private boolean errorOccurred;
    /**
     * Text lines for the test report: spec ranges, each measured stage pressure and any failure,
     * added in order as the test runs.
     */
    private final  ArrayList<String> lpftData = new ArrayList<>(4);
    /**
     * Stage pressures keyed "PumpOn", "PumpOff", "10sec" and "60sec"; the whole map is passed to
     * the test implementation after each processed reading.
     */
    private Map<String, Double> leakDownData;

    /**
     * Subscribes to the rail pressure signal plus one fuel pressure signal, builds specs and
     * result slots, then picks the first time threshold. In KOEO mode the first threshold is the
     * pump-on time. Otherwise the engine-run flag is set and the threshold is pushed a day ahead,
     * so no stage ever starts.
     */
    public ProcessLPFTSignals(LowPressureFuelTestImpl lowPressureFuelTestImpl, StreamVariable streamVariable, boolean isKoeoTest)
    {
        this.startWaitTime = 0;
        this.is3Seconds = false;
        this.is4Seconds = false;
        this.is10Seconds = false;
        this.flp3Seconds = false;
        this.flp4Seconds = false;
        this.flp10Seconds = false;
        this.flp60Seconds = false;
        this.engRunFlag = false;
        this.diffToCheck = 0;
        this.mmlFLPPSI1 = 0;
        this.isFuelLeakErrorPresent = false;
        this.previousConvertedPressureValue = 0;
        this.errorOccurred = false;
        this.leakDownData = new HashMap<>();

        this.lowPressureFuelTestImpl = lowPressureFuelTestImpl;
        this.lpftLogData = lowPressureFuelTestImpl.getSessionLogger();
        final SignalProvider signalProvider = lowPressureFuelTestImpl.getSignalProvider();
        List<Signal> signalList = new ArrayList<Signal>();
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
        long koerTime = 1000 * 60 * 60 * 24;

        // The rail pressure signal is always subscribed; PVT mode adds the FP signal instead of
        // the FLP signal.
        signalList.add(signalProvider.getFrpSignal());

        if (lowPressureFuelTestImpl.isPVTMode())
        {
            signalList.add(signalProvider.getFpSignal());
        }
        else
        {
            signalList.add(signalProvider.getFlpSignal());
        }

        processApplicationSignal(signalList, streamVariable);

        // Each application signal gets its converter here, before any sample can be decoded by
        // getConverterValue.
        for (ApplicationSignal appSignal : appSignals)
        {
            lowPressureFuelTestImpl.setConverterForAppSignal(appSignal);
        }

        // Must run before the two reads below, because it creates ancillaryData; reading them
        // first would throw a NullPointerException.
        setInitialValues(isKoeoTest);

        fpONMin = ancillaryData.getFpONMinPressure();
        LOG.info("On min pressure value is " + fpONMin);
        fpOFFMin = ancillaryData.getFpOFFMinPressure();
        LOG.info("Off min pressure value is " + fpOFFMin);

        if (!isKoeoTest)
        {
            engRunFlag = true; //if KOER, engine run flag is set to ON
            diffToCheck = koerTime;
        }
    }

    /**
     * Links the leak-down result objects, attaches pressure measurement specs for both signals,
     * and, in KOEO mode only, creates the four stage results in the order pump on, pump off, 10 s,
     * 60 s. In engine-running mode the stage results stay null, which processFLPValues allows for
     * when it reads the pump-off pressure.
     */
    private void setInitialValues(final boolean isKoeoTest)
    {
        //Setting flp data
        flpFuelPressureLeakdownResult = lowPressureFuelTestImpl.getFuelLeakdownPressureResults();
        frpFuelPressureLeakdownResult = lowPressureFuelTestImpl.getFrpFuelPressureLeakdownResult();
        final Signal frpSignal = lowPressureFuelTestImpl.getSignalProvider().getFrpSignal();
        final Signal pvtSignal;

        // In PVT mode the fuel pressure spec is built on the PVT signal, otherwise on the FLP
        // signal.
        if (lowPressureFuelTestImpl.isPVTMode())
        {
            pvtSignal = lowPressureFuelTestImpl.getSignalProvider()
                    .getPvtSignal();
        }
        else
        {
            pvtSignal = lowPressureFuelTestImpl.getSignalProvider()
                    .getFlpSignal();
        }
        leakdownResultDataBuffer = new LeakdownResultDataBuffer();
        frpLeakdownResultDataBuffer = new LeakdownResultDataBuffer();

        // buildParams must run before any getter below reads the limits and times.
        ancillaryData = new AncillaryData(lowPressureFuelTestImpl.getPCMModule());
        ancillaryData.buildParams();

        SignalId signalId = new SignalId(pvtSignal.getNodeAddress(), pvtSignal.getName(),
                pvtSignal.getSignalId(), pvtSignal.getLsb(), pvtSignal.getMsb());
        MeasurePressure measurePressure = new MeasurePressure(
                signalId,
                pvtSignal,
                "",
                0.0f,
                1380.0f,               // max pressure 1380 kpa = 200 psi
                10.0f,
                ancillaryData.getErLPFSMinPress(),
                ancillaryData.getErLPFSMaxPress());
        // The fuel pressure result uses the low-pressure system limits; the rail pressure result
        // below uses the high-pressure system limits.
        flpFuelPressureLeakdownResult.setMeasurePressure(measurePressure);

        SignalId signalFrp = new SignalId(frpSignal.getNodeAddress(), frpSignal.getName(),
                frpSignal.getSignalId(), frpSignal.getLsb(), frpSignal.getMsb());
        MeasurePressure measurePressureFrp = new MeasurePressure(
                signalFrp,
                frpSignal,
                "",
                0.0f,
                30000.0f, //HPFS max pressure is 30000 kpa = 4351psi
                10.0f,
                ancillaryData.getErHPFSMinPress(),
                ancillaryData.getErHPFSMaxPress());
        frpFuelPressureLeakdownResult.setMeasurePressure(measurePressureFrp);

        // First stage deadline: a comms sample arriving after the pump-on time triggers the
        // pump-on reading.
        diffToCheck = ancillaryData.getPumpONTime();
        // Integer.parseInt throws NumberFormatException from the constructor if the range text is
        // not a plain integer.
        mmlFLPPSI1 = Integer.parseInt(ancillaryData.getFpOFFRange());

        // The stage results are only created for KOEO; the stage methods dereference them, so they
        // run only in KOEO mode.
        if (isKoeoTest)
        {
            //FP ON - 3 seconds time
            pumpOnKoeoResult = new KOEOTestResult(
                    Translator.getMessage("fuelsystemtest.result.on.pressure"),
                    ancillaryData.getFpONMinPressure(),
                    ancillaryData.getFpONMaxPressure(),
                    PressureSpecRangeType.BETWEEN,
                    0.0f);

            // Only the pump-on result is flagged now; each later result is flagged by the stage
            // method before it.
            pumpOnKoeoResult.setFlagStatus(true);
            flpFuelPressureLeakdownResult.addKoeoTestResult(pumpOnKoeoResult);

            //FP OFF - 4 seconds Time
            pumpOffKoeoResult = new KOEOTestResult(
                    Translator.getMessage("fuelsystemtest.result.off.pressure"),
                    ancillaryData.getFpOFFMinPressure(),
                    ancillaryData.getFpOFFMaxPressure(),
                    PressureSpecRangeType.BETWEEN,
                    0.0f);
            flpFuelPressureLeakdownResult.addKoeoTestResult(pumpOffKoeoResult);

            //After 10 seconds
            tenSecsKoeoResult = new KOEOTestResult(
                    Translator.getMessage("fuelsystemtest.result.gross.leak.pressure"),
                    0.0f,
                    0.0f,
                    PressureSpecRangeType.GREATER_AND_EQUAL,
                    0.0f);
            flpFuelPressureLeakdownResult.addKoeoTestResult(tenSecsKoeoResult);

            //After 60 seconds
            sixtySecsKoeoResult = new KOEOTestResult(
                    Translator.getMessage("fuelsystemtest.result.leakdown.pressure"),
                    0.0f,
                    0.0f,
                    PressureSpecRangeType.GREATER_AND_EQUAL,
                    0.0f);
            flpFuelPressureLeakdownResult.addKoeoTestResult(sixtySecsKoeoResult);

            // Build and store min/max fpON, fpOFF and fpDrop values for the LPFT data report
            lpftData.add("FpOn: " + ancillaryData.getFpONMinPressure() + " - " + ancillaryData.getFpONMaxPressure());
            lpftData.add("FpOff: " + ancillaryData.getFpOFFMinPressure() + " - " + ancillaryData.getFpOFFMaxPressure());
            lpftData.add("Drop: " + ancillaryData.getFpOFFRange());
        }
    }

    public KOEOTestResult getPumpOnKoeoResult()
    {
        return pumpOnKoeoResult;
    }

    public void setPumpOnKoeoResult(KOEOTestResult pumpOnKoeoResult)
    {
        this.pumpOnKoeoResult = pumpOnKoeoResult;
    }

    public LeakdownResultDataBuffer getLeakdownResultDataBuffer()
    {
        return leakdownResultDataBuffer;
    }

    public LeakdownResultDataBuffer getfrpLeakdownResultDataBuffer()
    {
        return frpLeakdownResultDataBuffer;
    }

    /**
     * Reuses the worker if one exists; otherwise creates one on the inherited stream and registers
     * this object as its listener, so the process* callbacks receive the samples.
     */
    public void start()
    {
        if (dataBufferReaderWorker == null)
        {
            dataBufferReaderWorker = new DataBufferReaderWorker(stream);
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }

        dataBufferReaderWorker.start();
    }

    public boolean is10Seconds()
    {
        return is10Seconds;
    }

    public void setIs10Seconds(boolean is10Seconds)
    {
        this.is10Seconds = is10Seconds;
    }

    /**
     * Keeps only the first timestamp: with 0 stored the argument is taken, after that it is
     * ignored. Example: calls with 5000 and then 8000 leave 5000.
     */
    public void setStartWaitTime(final long timeStamp)
    {
        this.startWaitTime = (this.startWaitTime == 0) ? timeStamp : this.startWaitTime;
    }

    public long getStartWaitTime()
    {
        return this.startWaitTime;
    }

    /**
     * Clears the stream only when a worker existed; nulling the worker makes the next start()
     * build a new one.
     */
    public void stop()
    {
        if (dataBufferReaderWorker != null)
        {
            dataBufferReaderWorker.stop();
            stream.clear();
        }

        dataBufferReaderWorker = null;
    }

    /**
     * Handles one comms sample: works out elapsed time, advances the stage when the current
     * deadline has passed, or else decodes and processes the signals in the sample.
     */
    @Override
    public void processCommsSample(final VehicleCommsSample vehicleCommsSample)
    {
        // Elapsed time comes from the wall clock at arrival, not from any timestamp in the sample.
        final long sampleTS = System.currentTimeMillis();
        setStartWaitTime(sampleTS);
        final long timeDiff = sampleTS - getStartWaitTime();

        // A sample that crosses the deadline only advances the stage and is not decoded; the next
        // sample supplies the reading for that stage. Example: with a pump-on time of 3000, a
        // sample at 3100 ms sets the pump-on flag, and the following sample gives the pump-on
        // pressure.
        if (timeDiff > diffToCheck)
        {
            checkConditions(timeDiff);

            return;
        }

        LOG.debug("timeDiff: {}", timeDiff);

        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals())
        {
            // Holds the appSignals lock while the list is iterated and signals are updated.
            synchronized (appSignals)
            {
                for (ApplicationSignal lpfsSignal : appSignals)
                {
                    if (lpfsSignal.updateSignal(vehicleCommsSample, dataAqSignal))
                    {
                        LOG.trace("    {}    {}    {}    {}", String.format(Locale.US, stringHexFormat,
                                0xffff & lpfsSignal.getNodeAddress(), lpfsSignal.getDID(),
                                lpfsSignal.getSignalID(), lpfsSignal.getRawValue()));
                        LOG.trace("Timestamp in updateData(): {}", System.currentTimeMillis());

                        // Processing errors are logged and dropped, so one bad signal does not
                        // stop the sample loop.
                        try
                        {
                            signalProcessing(lpfsSignal, timeDiff);
                        } catch (FordEtisRuntimeException | ComplexToolException | IllegalArgumentException | IllegalAccessException e)
                        {
                            LOG.error("signalProcessing failed", e);
                        }

                        // Each data signal updates at most one application signal, the first that
                        // accepts it.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves the KOEO sequence forward one stage per call, checking the latest stage first. Each
     * branch sets the next deadline from the current elapsed time. Example with a pump-off time of
     * 1000: pump on at 3100 gives a deadline of 4100; at 4200 pump off gives 14200; at 14300 the
     * 10 s stage gives 64300; after that the 60 s flag is set and the deadline moves a day ahead.
     */
    public void checkConditions(final long timeDiff)
    {
        final long time10Seconds = 10000;
        final long time60Seconds = 50000;

        if (is10Seconds)
        {
            flp60Seconds = true; // fourth turn on
            // A day ahead, so no further call happens in a normal run.
            diffToCheck = 1000 * 60 * 60 * 24;
        }
        else if (is4Seconds)
        {
            // The 60 s stage is scheduled 50000 ms after the 10 s stage starts.
            diffToCheck = timeDiff + time60Seconds;
            is10Seconds = true;  // third turn on
            flp10Seconds = true;
        }
        else if (is3Seconds)
        {
            diffToCheck = timeDiff + time10Seconds;
            is4Seconds = true;
            flp4Seconds = true;  // second turn on
        }
        else if (!is3Seconds && !is4Seconds)
        {
            LOG.info("3 seconds pump ON is complete, turn pump OFF");
            // The first call schedules the pump-off reading after the configured pump-off time.
            diffToCheck = timeDiff + ancillaryData.getPumpOFFTime();
            is3Seconds = true;
            flp3Seconds = true; // first turn on
        }
    }


    /**
     * Decodes one updated signal and routes it by DID: fuel low pressure is stored and run through
     * the stage logic, rail pressure is only stored, and any other DID is ignored after
     * conversion.
     */
    public void signalProcessing(final ApplicationSignal lpfsSignal, final long time) throws DataDecodingException, FordEtisRuntimeException, ComplexToolException, IllegalArgumentException, IllegalAccessException
    {
        if (lpfsSignal == null)
        {
            LOG.info("lpfsSignal object value was null");

            return;
        }

        final double convertedValue = getConverterValue(lpfsSignal);

        // The rail pressure result's timer gets the elapsed time of every decoded signal, whatever
        // its DID.
        frpFuelPressureLeakdownResult.setTimer(time);

        switch (lpfsSignal.getDidNumber())
        {
            //FLP kPa
            case 0x0548:
                setFLPData(time, (float) convertedValue);
                processFLPValues(convertedValue);
                break;
            //FRP  Bar
            case 0xF423:
                setFRPData(time, (float) convertedValue);
                break;
            default:
                break;
        }
    }

    /**
     * Stores and logs the pump-on pressure, then switches the pump off and flags the pump-off
     * result as the next active stage.
     */
    private void processFlpAt3Seconds(final double pressure)
    {
        lpftData.add("Pump On Pressure: " + pressure);
        LOG.info("FLP at 3 sec KOEO: {}", pressure);

        //FP ON
        pumpOnKoeoResult.setOriginalMeasuredPressure((float) pressure);

        //round off measure pressure to 1 decimal
        double roundedPressure = (Math.round(pumpOnKoeoResult.getOriginalMeasuredPressure() * 10.0)) / 10.0;
        // The report shows the full range, but only the minimum is checked below.
        String pressureSpec = pumpOnKoeoResult.getOriginalMinPressureSpec() + " - " + pumpOnKoeoResult.getOriginalMaxPressureSpec() + " kPa";

        // Passes when the pressure reaches the minimum and is strictly positive, so a reading of 0
        // fails even when the minimum is 0.
        if (pressure >= pumpOnKoeoResult.getOriginalMinPressureSpec() && pressure > 0)
        {
            lpftLogData.logData(FPLDEnumType.PUMP_ON_PRESSURE_3_SECONDS, pressureSpec, "kPa", roundedPressure, true);
        }
        else
        {
            lpftLogData.logData(FPLDEnumType.PUMP_ON_PRESSURE_3_SECONDS, pressureSpec, "kPa", roundedPressure, false);
        }

        //processed by the first turn ON, now turn OFF the 2nd turn and set the flag
        flp3Seconds = false;

        //after 3 seconds pump is turned ON, we should turn pump OFF
        lowPressureFuelTestImpl.fuelPumpOnOff(false);
        // The pump-off result becomes the active stage once the pump is off.
        pumpOffKoeoResult.setFlagStatus(true);

        // Copies the fuel pressure pump status to the rail pressure result, so both show the same
        // status.
        frpFuelPressureLeakdownResult.setPumpStatus(flpFuelPressureLeakdownResult.getPumpStatus()); //align status for graph
    }

    /**
     * Stores and logs the pump-off pressure and, on a pass, derives the 10 s minimum from it. The
     * 10 s result is then flagged and the 10 s command sent even on a failure; the failure only
     * sets errorOccurred, which stops later stages running.
     */
    private void processFlpAt4Seconds(final double pressure)
    {
        lpftData.add("Pump Off Pressure: " + pressure);
        LOG.info("FLP at 4 sec KOEO: {}", pressure);

        //FP OFF
        pumpOffKoeoResult.setOriginalMeasuredPressure((float) pressure);

        //round off measure pressure to 1 decimal
        double roundedPressure = (Math.round(pumpOffKoeoResult.getOriginalMeasuredPressure() * 10.0)) / 10.0;
        String pressureSpec = pumpOffKoeoResult.getOriginalMinPressureSpec() + " - " + pumpOffKoeoResult.getOriginalMaxPressureSpec() + " kPa";

        if (pressure >= pumpOffKoeoResult.getOriginalMinPressureSpec() && pressure > 0)
        {
            // Example: pressure 420.7 with a range of 35 gives (int) 385.7 = 385 kPa. Math.abs
            // turns a negative difference into a positive one, so 20 - 35 gives 15.
            int nextMinPressureSpec = Math.abs((int) (pressure - mmlFLPPSI1)); // mmlFLPPSI1 is the pump off range from the ancillary data
            tenSecsKoeoResult.setOriginalMinPressureSpec(nextMinPressureSpec);
            tenSecsKoeoResult.setMinPressureSpec(nextMinPressureSpec);
            lpftLogData.logData(FPLDEnumType.PUMP_OFF_PRESSURE, pressureSpec, "kPa", roundedPressure, true);
            LOG.trace("Set specified pressure after 4 secs:" + tenSecsKoeoResult.getOriginalMinPressureSpec());
        }
        else
        {
            errorOccurred = true;
            lpftLogData.logData(FPLDEnumType.PUMP_OFF_PRESSURE, pressureSpec, "kPa", roundedPressure, false);
            LOG.error("Bad value for PUMP_OFF");
        }

        //processed by the 2nd turn OFF, will turn ON the 3rd turn and its flag will be set after 10 seconds.
        flp4Seconds = false;
        // The 10 s result is flagged whether this stage passed or failed.
        tenSecsKoeoResult.setFlagStatus(true);

        // When no command invoker is available the screen command is skipped without error.
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null)
        {
            try
            {
                commandInvoker.invoke(new Start10SecGrossLeakPressureCommand());
            } catch (CommandInvokerException e)
            {
                LOG.error("Start10SecGrossLeakPressureCommand failed", e);
            }
        }
    }

    /**
     * Stores and logs the 10 s pressure and, on a pass, derives the 60 s minimum from it the same
     * way the pump-off stage derived this one. It then flags the 60 s result, marks the baton lock
     * free and sends the 60 s command, whether the check passed or not.
     */
    private void processFlpAt10Seconds(final double pressure)
    {
        lpftData.add("10 Second Pressure: " + pressure);
        LOG.info("10 Second Pressure: " + pressure);

        //FP 10 second
        tenSecsKoeoResult.setOriginalMeasuredPressure((float) pressure);

        //round off measure pressure to 1 decimal
        double roundedPressure = (Math.round(tenSecsKoeoResult.getOriginalMeasuredPressure() * 10.0)) / 10.0;
        String pressureSpec = " >= " + tenSecsKoeoResult.getOriginalMinPressureSpec() + " kPa";

        if (pressure >= tenSecsKoeoResult.getOriginalMinPressureSpec() && pressure > 0)
        {
            // Example: 390.4 kPa with a range of 35 gives a 60 s minimum of 355 kPa.
            int nextMinPressureSpec = Math.abs((int) (pressure - mmlFLPPSI1)); // mmlFLPPSI1 is the pump off range from the ancillary data
            sixtySecsKoeoResult.setOriginalMinPressureSpec(nextMinPressureSpec);
            sixtySecsKoeoResult.setMinPressureSpec(nextMinPressureSpec);
            lpftLogData.logData(FPLDEnumType.GROSS_LEAK_CHECK_10_SECONDS, pressureSpec, "kPa", roundedPressure, true);
            LOG.trace("Set specified pressure after 10 secs: {}", sixtySecsKoeoResult.getOriginalMinPressureSpec());
            // The engine-running tab is created only with no gross-leak error, no KOEO retest, and
            // isKOERnotStarted() returning false.
            if (!isFuelLeakErrorPresent && !lowPressureFuelTestImpl.isRetestKoeo()
                    && !lowPressureFuelTestImpl.isKOERnotStarted())
            {
                LOG.info("Call the create KOER tab");
                lowPressureFuelTestImpl.createKOER();
            }
        }
        else
        {
            errorOccurred = true;
            lpftLogData.logData(FPLDEnumType.GROSS_LEAK_CHECK_10_SECONDS, pressureSpec, "kPa", roundedPressure, false);

            LOG.error("Bad value for 10s leak check");
        }

        flp10Seconds = false;
        sixtySecsKoeoResult.setFlagStatus(true);

        // Runs on pass and fail, after the 60 s result is flagged.
        final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(lowPressureFuelTestImpl.getApplication()
                .getProcUid());
        applicationBatonListener.setLockFreeStatus(true);

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null)
        {
            try
            {
                commandInvoker.invoke(new Start60SecGrossLeakPressureCommand());
            } catch (CommandInvokerException e)
            {
                LOG.error("Start60SecGrossLeakPressureCommand failed", e);
            }
        }
    }

    /**
     * Last KOEO stage: logs the full report, judges the reading against the derived 60 s minimum
     * and sends the test-complete command.
     */
    private void processFlpAt60Seconds(final double pressure)
    {
        lpftData.add("60 Second Pressure: " + pressure);
        LOG.info("LPFT Results: " + lpftData);
        LOG.info("FLP at 60 sec KOEO: {}", pressure);
        // Cleared first, so even the failure path, which calls this directly, leaves no pending 60
        // s request.
        flp60Seconds = false;
        sixtySecsKoeoResult.setOriginalMeasuredPressure((float) pressure);
        //round off measure pressure to 1 decimal
        double roundedPressure = (Math.round(sixtySecsKoeoResult.getOriginalMeasuredPressure() * 10.0)) / 10.0;
        String pressureSpec = ">= " + sixtySecsKoeoResult.getOriginalMinPressureSpec() + " kPa";

        // Same rule as the earlier stages: at or above the minimum and strictly positive.
        if (pressure >= sixtySecsKoeoResult.getOriginalMinPressureSpec() && pressure > 0)
        {
            lpftLogData.logData(FPLDEnumType.PRESSURE_LEAKDOWN_60_SECONDS, pressureSpec, "kPa", roundedPressure, true);
        }
        else
        {
            lpftLogData.logData(FPLDEnumType.PRESSURE_LEAKDOWN_60_SECONDS, pressureSpec, "kPa", roundedPressure, false);
        }

        // Runs on pass and fail, so the complete command is sent either way.
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null)
        {
            try
            {
                commandInvoker.invoke(new KOEOTestCompleteCommand());
            } catch (CommandInvokerException e)
            {
                LOG.error("KOEOTestCompleteCommand failed", e);
            }
        }
    }

    /**
     * Called for every fuel low-pressure reading from both sample paths. In KOEO mode it first
     * checks the reading against the failure windows, then records the drop from the pump-off
     * pressure and runs whichever stage flag is pending, latest stage first. Nothing is recorded
     * after an error or once the tool is exiting.
     */
    public void processFLPValues(double convertedValue)
    {
        final double previousPressure;
        double currentPressure;

        // In engine-running mode there is no pump-off result, so the previous pressure is 0 and no
        // drop is recorded.
        previousPressure = (pumpOffKoeoResult != null) ? pumpOffKoeoResult.getOriginalMeasuredPressure() : 0;
        currentPressure = convertedValue;
        // Negative readings are clamped to 0 for the failure checks and the drop, but the stage
        // methods receive the unclamped value.
        currentPressure = (currentPressure < 0) ? 0 : currentPressure;
        // Example: pump-off pressure 400 and current 380 give a drop of 20; a current of 410 gives
        // -10, clamped to 0 below.
        float pressureDrop = (float) (previousPressure - currentPressure);

        long currentTime = System.currentTimeMillis() - getStartWaitTime();

        // Cleared on every reading, so only the 10 s failure path, which sets it, affects
        // engine-running tab creation.
        isFuelLeakErrorPresent = false;

        if(!engRunFlag)
        {
            // Two windows in ms since the first sample: between 3500 and 17000 the pump and 10 s
            // checks run, between 17000 and 67000 the 60 s check runs. Exactly 17000 falls in
            // neither.
            if(currentTime > 3500 && currentTime < 17000)
            {
              if(checkPumpFailures(currentPressure))
              {
                  tenSecondFailureOccurred(currentPressure, currentTime);
                  return;
              }
            }
            else if(currentTime > 17000 && currentTime < 67000)
            {
               // A failure in either window hands off to its failure path and returns, skipping
               // the stage dispatch below.
               if(check60SecFailure(currentPressure))
               {
                   sixtySecondFailurePath(currentPressure);
                   return;
               }
            }
        }

        LOG.debug("Pressure drop: " + pressureDrop);

        pressureDrop = (pressureDrop < 0) ? 0 : pressureDrop;

        // errorOccurred is set by a failed stage or a failure path, so after one, no later stage
        // is judged.
        if(!errorOccurred && !lowPressureFuelTestImpl.isToolExit())
        {
            // The drop is only stored once a pump-off pressure has been measured.
            if (previousPressure > 0)
            {
                flpFuelPressureLeakdownResult.setOriginalPressureDrop(pressureDrop);
                LOG.debug("Pressure drop: {}-{}= {}", previousPressure, convertedValue, pressureDrop);
            }

            // The latest pending stage runs first, and only one stage runs per reading.
            if (flp60Seconds) //4th turn
            {
                processFlpAt60Seconds(convertedValue);
                leakDownData.put("60sec", convertedValue);
            }
            else if (flp10Seconds) //3rd turn
            {
                processFlpAt10Seconds(convertedValue);
                leakDownData.put("10sec", convertedValue);
            }
            else if (flp4Seconds) //2nd turn
            {
                processFlpAt4Seconds(convertedValue);
                leakDownData.put("PumpOff", convertedValue);
            }
            else if(flp3Seconds) //1st turn
            {
                processFlpAt3Seconds(convertedValue);
                leakDownData.put("PumpOn", convertedValue);
            }
            else if(engRunFlag)
            {
                LOG.trace("FLP value with engine running: {}", convertedValue);
            }
            // The map is passed on after every reading that gets past the error check, even when
            // no stage ran.
            lowPressureFuelTestImpl.setLeakDownData(leakDownData);
        }
    }

    /**
     * Handles a reading below the 60 s minimum: records it as the 60 s result, stops the KOEO test
     * and shows the failure popup. The popup result chooses between exiting the tool and
     * retesting.
     */
    private void sixtySecondFailurePath(double currentPressure)
    {
        // Set before the 60 s result is recorded, so later readings do not run any stage again.
        errorOccurred = true;
        processFlpAt60Seconds(currentPressure); //capture LPFT data
        lowPressureFuelTestImpl.stopKOEOTest();
        CommandHelper.getCommandInvoker().invoke(new Failure60secGrossLeakCommand());

        // A false result from the popup exits: the tool is marked as exiting, PVT support is
        // turned off in PVT mode, and the application stops. Otherwise an engine-running retest
        // starts.
        if (!lowPressureFuelTestImpl.getpopupServices().showPopup("FST_POPUP_60_SEC_LEAKDOWN_FAILURE"))
        {
            lowPressureFuelTestImpl.setToolExit(true);

            if (lowPressureFuelTestImpl.isPVTMode())
            {
                lowPressureFuelTestImpl.getCheckFailures().getFaliureState("FST_POPUP_FUEL_LINE_ADAPTER_REMOVAL");
                LPFuelTestApplicationView.setSupportPVT(false);
            }
            lowPressureFuelTestImpl.getComplexToolApplication().stopAll();
        }
        else
        {
            lowPressureFuelTestImpl.retestKOERTest();
        }
    }

    /**
     * Handles a pump or 10 s failure: stops the KOEO test, records the reading against the stage
     * the elapsed time points to, shows the gross-leak popup and always stops the application.
     */
    private void tenSecondFailureOccurred(double currentPressure, long currentTime)
    {
        errorOccurred = true;
        isFuelLeakErrorPresent = true;
        LOG.error("Bad value for 10s leak check");
        LOG.trace("There is a major leak, please correct it before continuing with the test");
        lowPressureFuelTestImpl.stopKOEOTest();
        CommandHelper.getCommandInvoker().invoke(new Failure60secGrossLeakCommand());
        // Up to 7000 ms the reading is recorded as the pump-off result; processFlpAt4Seconds also
        // sends its 10 s command. Later readings are recorded as the 10 s result, which skips
        // engine-running tab creation because the leak flag is set.
        if (currentTime <= 7000)
        {
            LOG.error("logging error for PUMP_OFF");
            processFlpAt4Seconds(currentPressure); //capture LPFT data
        }
        else
        {
            LOG.error("logging error for 10s GROSS LEAK");
            processFlpAt10Seconds(currentPressure); //capture LPFT data
        }

        // The popup result is ignored; this path always exits.
        lowPressureFuelTestImpl.getpopupServices().showPopup("FST_POPUP_10_SEC_GROSS_LEAK");
        lowPressureFuelTestImpl.setToolExit(true);

        if (lowPressureFuelTestImpl.isPVTMode())
        {
            lowPressureFuelTestImpl.getCheckFailures().getFaliureState("FST_POPUP_FUEL_LINE_ADAPTER_REMOVAL");
            LPFuelTestApplicationView.setSupportPVT(false);
        }

        lowPressureFuelTestImpl.getComplexToolApplication().stopAll();
    }

    /**
     * Stores one fuel pressure point keyed by whole seconds, truncated: 3499 ms becomes 3.
     */
    public void setFLPData(final long time, final float value)
    {
        long timer = time / 1000;
        LOG.trace("Pump Status: " + flpFuelPressureLeakdownResult.getPumpStatus());
        LOG.trace("Timer in setFLPData() : {}", timer);
        MeasurePressureData newValue = new MeasurePressureData((int) timer, value);
        leakdownResultDataBuffer.add(newValue);
    }

    /**
     * Same as setFLPData, for the rail pressure buffer.
     */
    public void setFRPData(final long time, final float value)
    {
        long timer = time / 1000;
        LOG.trace("Pump Status: " + frpFuelPressureLeakdownResult.getPumpStatus());
        LOG.trace("Timer in setFRPData(): {}", timer);
        MeasurePressureData newValue = new MeasurePressureData((int) timer, value);
        frpLeakdownResultDataBuffer.add(newValue);
    }

    /**
     * True when the reading is below the derived 60 s minimum, or when the system property
     * popfailure.60sec is "true", which forces a failure.
     */
    public boolean check60SecFailure(double currentPressure)
    {
        float specPress60sec = sixtySecsKoeoResult.getOriginalMinPressureSpec();

        final boolean failSimulation = Boolean.parseBoolean(System.getProperty("popfailure.60sec", "false"));

        if (failSimulation)
        {
            return true;
        }

        // Compares as floats; a reading equal to the minimum passes.
        if(Float.compare((float)currentPressure, specPress60sec) < 0)
        {
            LOG.error("60 second leakdown test failed. Invoke the command");
            return true;
        }

        return false;
    }

    /**
     * Checks the pump-on, pump-off and 10 s limits, each in its own time window, adding a report
     * line for each failure. Called only between 3500 and 17000 ms in KOEO mode.
     */
    boolean checkPumpFailures(double currentPressure)
    {
        boolean pumpOnFailure = false;
        boolean pumpOffFailure = false;
        boolean tenSecFailure = false;
        // The pump-on check uses the stored pump-on result, not the current reading.
        final float fpONPress = pumpOnKoeoResult.getOriginalMeasuredPressure();

        long currentTime = System.currentTimeMillis() - startWaitTime;


        // Before 4000 ms: the stored pump-on pressure against the pump-on minimum.
        if(currentTime < 4000 && fpONPress < fpONMin)
        {
            pumpOnFailure = true;
            lpftData.add("Failed at Pump On: " + currentPressure);
            LOG.error("FP On pressure is OUT OF BOUNDS");
        }
        // Before 7000 ms: the current reading against the pump-off minimum.
        if(currentTime < 7000 && currentPressure < fpOFFMin)
        {
            pumpOffFailure = true;
            lpftData.add("Failed at Pump Off: " + currentPressure);
            LOG.error("FP Off pressure is OUT OF BOUNDS");
        }

        // Still 0 until processFlpAt4Seconds derives it, and the reading here is already clamped
        // to 0 or more, so the 10 s check cannot fail before the pump-off stage has passed.
        float specPress10sec = tenSecsKoeoResult.getOriginalMinPressureSpec();
        LOG.trace("10 sec measure and spec pressure in checkPumpFailures(): {}, {}", currentPressure, specPress10sec);

        // After 7000 ms; a reading at exactly 7000 ms is checked by neither this nor the pump-off
        // condition.
        if(currentTime > 7000 && currentPressure < specPress10sec)
        {
            tenSecFailure = true;
            lpftData.add("Failed at 10 Second Test: " + currentPressure);
            LOG.error("10 sec measured pressure is low");
        }

        // popfailure.10sec set to "true" forces a failure and returns before the error report is
        // sent.
        final boolean failSimulation = Boolean.parseBoolean(System.getProperty("popfailure.10sec", "false"));

        if (failSimulation)
        {
            return true;
        }

        // An error report with the collected data is sent only when a check failed and the reading
        // is above 50.
        if(( pumpOnFailure || pumpOffFailure || tenSecFailure) && currentPressure > 50)
        {
            lowPressureFuelTestImpl.configErrorReport("LPFT - Leakdown Fail", "G1828988",
                    new NullPointerException("Leakdown Failure"), "Data: " + lpftData.toString());
        }
        return pumpOnFailure || pumpOffFailure || tenSecFailure;
    }

    /**
     * True when the key state manager confirms the engine-running RPM state; it also logs the RPM.
     */
    public boolean isEngineRunning()
    {
        boolean isCranking = false;

        if (lowPressureFuelTestImpl.getkeyStateManager().checkRPMvalue("ENGINE_RUNNING"))
        {
            isCranking = true;
            LOG.trace("rpmLevel.....{}", lowPressureFuelTestImpl.getkeyStateManager().getRpm());
            LOG.info("ENGINE is RUNNING......");
        }

        return isCranking;
    }

    /**
     * The first error stops the reader and shows a comms reset popup. A pending OTA negative
     * response is cleared and the application stopped, without rethrowing. Otherwise isRetry is
     * set again and the error is rethrown as a VCIException.
     */
    @Override
    public void processError(ErrorEvent errorEvent) throws VCIException
    {
        LOG.error("ErrorEvent : " + errorEvent);
        LOG.debug("Datalogger : ErrorEvent : {}", errorEvent);
        LOG.debug("Datalogger : ErrorEvent Type: {}", errorEvent.getType());

        // Built from the event's class name and handed to the reset popup.
        Exception exception = new VCIException(errorEvent.getClassName());
        if (isRetry)
        {
            isRetry = false;

            stop();

            lowPressureFuelTestImpl.sendLPFTCommsResetPopupCommandToApplication(exception);

            // Read after the popup is sent.
            final boolean isOtaNegResponse = lowPressureFuelTestImpl.getkeyStateManager().isOtaNegResponse();

            if (isOtaNegResponse)
            {
                lowPressureFuelTestImpl.getkeyStateManager().setOtaNegResponse(false);
                lowPressureFuelTestImpl.getComplexToolApplication().stopAll();

                return;
            }

            isRetry = true;
        }

        // Also reached while isRetry is false, so that call skips the popup and throws at once.
        throw new VCIException(errorEvent.getClassName());
    }

    @Override
    public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent)
    {
        LOG.trace("NegativeResponseEvent : {}", negativeResponseEvent);
    }

    /**
     * Asks for the ignition state that matches the current mode and refreshes when it is granted.
     * Otherwise it stops on an OTA negative response or cancels.
     */
    @Override
    public void processNoResponse(NoResponseEvent noResponseEvent)
    {
        LOG.info("NoResponseEvent : {}", noResponseEvent);

        // The requested state is ENGINE_RUNNING in engine-running mode and KOEO otherwise.
        final String status = lowPressureFuelTestImpl.getKOER() ? "ENGINE_RUNNING" : "KOEO";

        if (lowPressureFuelTestImpl.getkeyStateManager().ignitionStateRequest(status))
        {
            lowPressureFuelTestImpl.refresh();
        }
        else
        {
            final boolean isOtaNegResponse = lowPressureFuelTestImpl.getkeyStateManager().isOtaNegResponse();
            if (isOtaNegResponse)
            {
                lowPressureFuelTestImpl.getkeyStateManager().setOtaNegResponse(false);
                lowPressureFuelTestImpl.getComplexToolApplication().stopAll();
            }
            else
            {
                lowPressureFuelTestImpl.cancelHandler();
            }
        }
    }

    @Override
    public void processRecording(RecordingEvent recordingEvent)
    {
        LOG.info("RecordingEvent : {}", recordingEvent);
    }

    @Override
    public void processTrigger(TriggerEvent triggerEvent)
    {
        LOG.info("TriggerEvent : {}", triggerEvent);
    }

    @Override
    public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent)
    {
        LOG.info("RapidDataStopEvent : {}", rapidDataStopEvent);
    }

    /**
     * The exception is not used; any runtime error stops the whole application.
     */
    public void handleRuntimeException(final Exception e)
    {
        lowPressureFuelTestImpl.getComplexToolApplication().stopAll();
    }

    /**
     * This method will send the LPFT comms exception to < HmiComplexToolApplication.saveLastException()> to handle and process
     *
     * @param lastException the exception to save
     */
    public void sendLPFTCommsExceptionSaveCommandToApplication(Exception lastException)
    {
        final HmiComplexToolApplication hmiComplexApp = lowPressureFuelTestImpl.getComplexToolApplication();

        // Nothing happens when no application is available.
        if (hmiComplexApp != null)
        {
            hmiComplexApp.saveLastException(lastException);
        }
    }

    /**
     * Handles a measurement sample as a fuel low-pressure reading: stores it and runs it through
     * processFLPValues. Unlike processCommsSample it never calls checkConditions, so these samples
     * do not advance the stage.
     */
    @Override
    public void processMeasurementSample(MeasurementSample measurementSample)
    {
        long sampleTS = System.currentTimeMillis();
        setStartWaitTime(sampleTS);
        long timeDiff = sampleTS - getStartWaitTime();

        // Elapsed time is again measured from the first sample of either kind, since both paths
        // share startWaitTime.
        final int rawPressureValue = measurementSample.getRawValue(null);

        // Converts only when the raw value changes; an unchanged value reuses the cached kPa
        // value. A first raw value of 0 matches the initial cache and keeps 0.0, which is also
        // what converting 0 gives.
        if (rawPressureValue != previousRawPressureValue)
        {
            previousRawPressureValue = rawPressureValue;
            previousConvertedPressureValue = convertRawPressureToKPA(rawPressureValue);
            LOG.info("converted pressure value from VCMM : {}", previousConvertedPressureValue);
        }

        setFLPData(timeDiff, (float) previousConvertedPressureValue);
        processFLPValues(previousConvertedPressureValue);
    }

    /**
     * Treats the raw value as millionths of a psi and converts with 6.8948 kPa per psi. Example:
     * 60,000,000 gives 60 psi, which is 413.688 kPa.
     */
    public double convertRawPressureToKPA(final int rawPressureValue)
    {
        final double psi = rawPressureValue * 1E-6d;

        return psi * 6.8948d;
    }
}
