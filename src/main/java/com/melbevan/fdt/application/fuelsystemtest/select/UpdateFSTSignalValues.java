/*
 * Drives a timed fuel pressure leak test from a stream of vehicle samples, records readings at
 * stage boundaries and checks each against its pressure spec. Samples arrive through
 * processCommsSample or processMeasurementSample on the worker made by start; each is timed from
 * the first sample seen, and once that time passes diffToCheck, checkConditions moves to the next
 * stage (pump on, pump off, gross leak, leakdown) and sets a one-shot flp flag. processFRPValues
 * reads that flag on the next sample, stores the reading through the processFlpAt methods, derives
 * the next stage's minimum spec and fires the matching HMI command. Leak checks run on each sample
 * between boundaries and can end the test early through errorOccurred, which stops further sample
 * processing. In KOER mode the KOEO checks are skipped and setFTData only charts values while
 * watching that the engine keeps running.
 */
package com.melbevan.fdt.application.fuelsystemtest.select;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.application.fuelsystemtest.common.EngPullUpRoutine;
import com.melbevan.fdt.application.fuelsystemtest.exception.RefreshException;
import com.melbevan.fdt.application.fuelsystemtest.results.FTResultsDisplay;
import com.melbevan.fdt.application.fuelsystemtest.util.AncillaryData;
import com.melbevan.fdt.application.fuelsystemtest.util.FuelTestLogData;
import com.melbevan.fdt.application.fuelsystemtest.util.UtilityFunctions;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.fuelsystemtest.FuelSystemTestApplicationView;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.Failure60secGrossLeakCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.KOEOTestCompleteCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.PumpOffCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.Start10SecGrossLeakPressureCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.Start60SecGrossLeakPressureCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.KOEOTestResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.fuelsystemtest.common.MeasurePressure;
import com.melbevan.fdt.hmi.fuelsystemtest.common.MeasurePressureData;
import com.melbevan.fdt.hmi.fuelsystemtest.common.PressureSpecRangeType;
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
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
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

public class UpdateFSTSignalValues extends AppDataBufferProcessor
{
    /**
     * Elapsed time from the first sample (ms); 0 means no sample has been seen yet and is replaced
     * by the first timestamp passed to setStartWaitTime.
     */
    private static final Logger LOG = LoggerFactory.getLogger( UpdateFSTSignalValues.class );
    private FuelSystemTestImpl fuelSystemTestImpl;
    private DaqDataBufferReaderWorker dataBufferReaderWorker;
    private long startWaitTime = 0L;
    /**
     * Timestamp of the last KOER RPM/FRP author log, used to limit those entries to one per 5000
     * ms.
     */
    private long authorLogFRPTime = System.currentTimeMillis();

    /**
     * 86,400,000 ms (24 h); used as the pump-on deadline when the engine is already running, so
     * the KOEO stage changes are held off for a whole day.
     */
    private long koerTime = 86400000L;
    /**
     * Added to the deadline when the pump-off stage ends, giving the length of the gross leak
     * window.
     */
    private long time10Seconds = 10 * 1000L;
    /**
     * Added to the deadline when the gross leak stage ends, giving the length of the leakdown
     * window.
     */
    private long time60Seconds = 50 * 1000L;

    /**
     * Set once each by checkConditions in order 3 → 6 → 10, so each stage boundary is handled only
     * once.
     */
    private boolean is3Seconds = false;
    private boolean is6Seconds = false;
    private boolean is10Seconds = false;

    /**
     * One-shot flags: set by checkConditions at a boundary and cleared by the matching
     * processFlpAt method, so only the first reading after each boundary is recorded.
     */
    private boolean flp3Seconds = false;
    private boolean flp6Seconds = false;
    private boolean flp10Seconds = false;
    private boolean flp60Seconds = false;
    /**
     * True when the engine was running at construction; blocks the 10 s and 60 s leak checks and
     * the 60 s stage.
     */
    private boolean engRunFlag = false;
    /**
     * Deadline for the current stage, in ms of timeDiff; a sample past it triggers checkConditions
     * instead of being treated as data.
     */
    private long diffToCheck = 0L;
    /**
     * Milliseconds since the last KOER engine check point held in prevKoerTime.
     */
    private long koerTimeDiff = 0L;

    private FuelPressureLeakdownResult fuelPressureLeakdownResult;
    private ProcessFSTSignals processFSTSignals;
    private FuelTestLogData fuelTestLogData;
    private AncillaryData ancillaryData;
    /**
     * Integer margin subtracted from one stage's reading to get the next stage's minimum spec.
     */
    private int mmlPumpOffRange = 0;
    private IOControl iocontrol;

    private KOEOTestResult pumpOnKoeoResult;
    private KOEOTestResult pumpOffKoeoResult;
    private KOEOTestResult tenSecsKoeoResult;
    private KOEOTestResult sixtySecsKoeoResult;

    private LeakdownResultDataBuffer leakdownResultDataBuffer;
    private LeakdownResultDataBuffer koerLeakdownResultDataBuffer;
    /**
     * Target of setFTData; starts as its own buffer and is only swapped for the KOEO or KOER
     * buffer by the setCurrentDataBufferTo methods.
     */
    private LeakdownResultDataBuffer currentDataBuffer = new LeakdownResultDataBuffer();
    private FTResultsDisplay ftdisplay;
    private double prevConvVal = 0;
    private boolean isRetry = true;
    /**
     * Once true, sample values are no longer processed, so a failed stage is not overwritten by
     * later readings.
     */
    private boolean errorOccurred = false;
    /**
     * Separate from ftdisplay.getKOER(); it is only read by setOriginalPressureDrop.
     */
    private boolean isKOER = false;
    private long prevKoerTime = 0L;
    /**
     * Counts "turn engine on" popups in isEngineRunning; only ever incremented, so at most three
     * popups are shown over the object's life.
     */
    private int numRetries = 0;
    /**
     * 5 psi × 6.8948 kPa/psi ≈ 34.47, rounded to 34.5; subtracted from the 10 s pressure before
     * deriving flo_max.
     */
    private static final double FIVE_PSI_IN_KPA = 34.5;

    private static final int FLO_MIN_DEDUCTION_VALUE = 70;

    /**
     * Readings stored under "PumpOn", "PumpOff", "10sec" and "60sec", then handed to
     * fuelSystemTestImpl after each KOEO sample.
     */
    private Map<String, Double> leakDownData = new HashMap<String, Double>();

    /**
     * Order matters: setInitialValues sets ftdisplay, and isEngineRunning reads it when RPM is
     * low, so the engine check must come after. If the engine is already running, the pump-on
     * deadline from setInitialValues is replaced by koerTime.
     */
    public UpdateFSTSignalValues( FuelSystemTestImpl fuelSystemTestImpl, StreamVariable streamVariable,
            IOControl iocontrol )
    {
        AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(), "Update FST Signal values" );
        this.fuelSystemTestImpl = fuelSystemTestImpl;
        fuelTestLogData = new FuelTestLogData( fuelSystemTestImpl );
        setApplicationSignals( fuelSystemTestImpl, streamVariable );
        this.iocontrol = iocontrol;
        setInitialValues();
        if ( isEngineRunning() )
        {
            engRunFlag = true;

            diffToCheck = koerTime;
        }
    }

    /**
     * In PVT mode only the PVT signal is subscribed and no converters are set. Otherwise the FRP
     * gauge and RPM signals are subscribed, and each application signal gets a converter so
     * getConverterValue can turn raw values into pressure.
     */
    private void setApplicationSignals( FuelSystemTestImpl fuelSystemTestImpl, StreamVariable streamVariable )
    {
        List<Signal> signals = prepareSignals( fuelSystemTestImpl.getSignalProvider(),
            fuelSystemTestImpl.isPVTMode() );
        processApplicationSignal( signals, streamVariable );
        if ( !fuelSystemTestImpl.isPVTMode() )
        {
            for ( ApplicationSignal appSignal : appSignals )
            {
                fuelSystemTestImpl.setConverterForAppSignal( appSignal );
            }
        }
    }

    /**
     * Builds the list in a fixed order: a single PVT signal, or FRP gauge then RPM.
     */
    private List<Signal> prepareSignals( SignalProvider signalProvider, boolean isPvtMode )
    {
        List<Signal> signals = new ArrayList<>();
        if ( isPvtMode )
        {
            signals.add( signalProvider.getPvtSignal() );
        }
        else
        {
            signals.add( signalProvider.getFrpGaugeSignal() );
            signals.add( signalProvider.getRpmSignal() );
        }
        return signals;
    }

    /**
     * Picks the pressure signal shown in the chart: the PVT signal in PVT mode, otherwise the FRP
     * gauge when the provider has one, falling back to the FP signal. It also sets the first stage
     * deadline to the pump-on time and reads the pump-off margin, which Integer.parseInt rejects
     * with NumberFormatException if the text is not a whole number.
     */
    private void setInitialValues()
    {
        AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(), "Set Initial values" );
        ftdisplay = fuelSystemTestImpl.getFtdisplay();
        fuelPressureLeakdownResult = ftdisplay.getFuelLeakdownPressureResults();
        Signal signalToUse;
        SignalProvider signalProvider = fuelSystemTestImpl.getSignalProvider();
        if ( fuelSystemTestImpl.isPVTMode() )
        {
            signalToUse = signalProvider.getPvtSignal();
        }
        else
        {
            signalToUse = signalProvider.getFpSignal();
            if ( signalProvider.getFrpGaugeSignal() != null )
            {
                signalToUse = signalProvider.getFrpGaugeSignal();
            }
        }
        SignalId signalId = new SignalId( signalToUse.getNodeAddress(), signalToUse.getName(),
            signalToUse.getSignalId(), signalToUse.getLsb(), signalToUse.getMsb() );
        leakdownResultDataBuffer = new LeakdownResultDataBuffer();
        koerLeakdownResultDataBuffer = new LeakdownResultDataBuffer();
        ancillaryData = new AncillaryData( fuelSystemTestImpl.getModule() );
        ancillaryData.buildParams();

        MeasurePressure measurePressure = new MeasurePressure( signalId, signalToUse, "", 0.0F, 1030.0F, 10.0F,
            ancillaryData.getErHPFSMinPress(), ancillaryData.getErHPFSMaxPress() );
        fuelPressureLeakdownResult.setMeasurePressure( measurePressure );

        diffToCheck = ancillaryData.getPumpONTime();
        mmlPumpOffRange = Integer.parseInt( ancillaryData.getFpOFFRange() );
        initialiseResultValues();
    }

    /**
     * Creates the four KOEO results (pump on, pump off, 10 s gross leak, 60 s leakdown) only for a
     * KOEO test. The two leak results start with a 0 minimum that processFlpAt6Seconds and
     * processFlpAt10Seconds replace later; only pump on starts flagged. In KOER these fields stay
     * null.
     */
    private void initialiseResultValues()
    {
        if ( !ftdisplay.getKOER() )
        {
            LOG.info( "fst koeo - initializing result values..." );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(),
                "fst koeo - initializing result values..." );
            pumpOnKoeoResult = new KOEOTestResult( Translator.getMessage( "fuelsystemtest.result.on.pressure" ),
                ancillaryData.getFpONMinPressure(), ancillaryData.getFpONMaxPressure(),
                PressureSpecRangeType.BETWEEN, 0.0F );
            pumpOnKoeoResult.setFlagStatus( true );
            fuelPressureLeakdownResult.addKoeoTestResult( pumpOnKoeoResult );
            
            pumpOffKoeoResult = new KOEOTestResult( Translator.getMessage( "fuelsystemtest.result.off.pressure" ),
                ancillaryData.getFpOFFMinPressure(), ancillaryData.getFpOFFMaxPressure(),
                PressureSpecRangeType.BETWEEN, 0.0F );
            fuelPressureLeakdownResult.addKoeoTestResult( pumpOffKoeoResult );
            
            tenSecsKoeoResult = new KOEOTestResult( Translator.getMessage( "fuelsystemtest.result.gross.leak.pressure" ), 0.0F, 0.0F,
                PressureSpecRangeType.GREATER_AND_EQUAL, 0.0F );
            fuelPressureLeakdownResult.addKoeoTestResult( tenSecsKoeoResult );
            
            sixtySecsKoeoResult = new KOEOTestResult( Translator.getMessage( "fuelsystemtest.result.leakdown.pressure" ), 0.0F, 0.0F,
                PressureSpecRangeType.GREATER_AND_EQUAL, 0.0F );
            fuelPressureLeakdownResult.addKoeoTestResult( sixtySecsKoeoResult );
        }
        else
        {
            LOG.info( "test is koer.. skipping initialize koeo results" );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(),
                "test is koer.. skipping initialize koeo results." );
        }
    }

    public LeakdownResultDataBuffer getLeakdownResultDataBuffer()
    {
        return leakdownResultDataBuffer;
    }

    public LeakdownResultDataBuffer getKoerLeakdownResultDataBuffer()
    {
        return koerLeakdownResultDataBuffer;
    }

    public LeakdownResultDataBuffer getCurrentDataBuffer()
    {
        return currentDataBuffer;
    }

    /**
     * Points setFTData at the KOEO buffer; until one of these switches is called, chart points go
     * into a buffer that neither getter returns.
     */
    public void setCurrentDataBufferToKOEO()
    {
        this.currentDataBuffer = leakdownResultDataBuffer;
    }

    public void setCurrentDataBufferToKOER()
    {
        this.currentDataBuffer = koerLeakdownResultDataBuffer;
    }

    /**
     * Reuses an existing worker. After stop clears the field, the next call builds a fresh worker
     * over the inherited stream.
     */
    public void start()
    {
        LOG.info( "Starting dataBuffer Thread from - UpdateFSTSignalValues" );
        if ( dataBufferReaderWorker == null )
        {
            dataBufferReaderWorker = new DaqDataBufferReaderWorker( stream, this );
        }
        dataBufferReaderWorker.start();
    }

    /**
     * Only the first call takes effect, so all later time differences are measured from the first
     * sample received.
     */
    void setStartWaitTime( long timeStamp )
    {
        startWaitTime = startWaitTime == 0 ? timeStamp : startWaitTime;
    }

    private long getStartWaitTime()
    {
        return startWaitTime;
    }

    /**
     * If the display is waiting, the worker is told to wait for the HMI before stopping. The
     * stream is cleared so queued samples are dropped, and the field is nulled even when there was
     * no worker.
     */
    public void stop()
    {
        if ( dataBufferReaderWorker != null )
        {
            LOG.info( "Stopping dataBuffer Thread from - UpdateFSTSignalValues" );
            if ( ftdisplay.isWait() )
            {
                dataBufferReaderWorker.setWaitForHmi( true );
            }
            dataBufferReaderWorker.stop();
            stream.clear();
        }
        dataBufferReaderWorker = null;
    }

    /**
     * Time is wall clock since the first sample minus the pump-off NRC handling time. A sample
     * past the deadline only advances the stage and is not charted. Otherwise each acquired signal
     * goes to the first application signal that accepts it, and the loop breaks, so one signal
     * updates at most one application signal. Unlike processMeasurementSample, checkConditions
     * still runs after errorOccurred is set.
     */
    public void processCommsSample( VehicleCommsSample vehicleCommsSample )
    {
        long sampleTS = System.currentTimeMillis();
        setStartWaitTime( sampleTS );
        long timeDiff = ( sampleTS - getStartWaitTime() ) - iocontrol.getPumpOffNRCHandleTime();

        if ( timeDiff > diffToCheck )
        {
            checkConditions( timeDiff );
            return;
        }
        else
        {
            LOG.trace( "timeDiff: " + timeDiff );
            LOG.trace( "diffToCheck inside if loop: " + diffToCheck );
            for ( com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals() )
            {
                // Locks appSignals so its iteration does not interleave with other access on the
                // same list.
                synchronized ( appSignals )
                {
                    boolean didGetProcessed;
                    for ( ApplicationSignal lpfsSignal : appSignals )
                    {
                        didGetProcessed = lpfsSignal.updateSignal( vehicleCommsSample, dataAqSignal );
                        if ( didGetProcessed )
                        {
                            LOG.trace( "    "
                                + String.format( Locale.US, stringHexFormat,
                                    0xFFFF & lpfsSignal.getNodeAddress() )
                                + "    " + lpfsSignal.getDID() + "    " + lpfsSignal.getSignalID() + "    "
                                + lpfsSignal.getRawValue() );                       
                            LOG.trace( "Timestamp in updateData(): " + System.currentTimeMillis() );
                                                   
                            try
                            {
                                if ( !errorOccurred )
                                {
                                    signalProcessing( lpfsSignal, timeDiff );
                                }
                            }
                            catch ( FordEtisRuntimeException | ComplexToolException | IllegalArgumentException
                                | IllegalAccessException | FdtCommsException e )
                            {
                                LOG.error( "processCommsSample failed to get Signals", e );
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same timing as processCommsSample, but an error stops everything, including stage changes. A
     * sample exactly at the deadline goes to checkConditions here, while the comms path would
     * still process it.
     */
    public void processMeasurementSample( MeasurementSample measurementSample )
    {
        long sampleTS = System.currentTimeMillis();
        setStartWaitTime( sampleTS );
        long timeDiff = ( sampleTS - getStartWaitTime() ) - iocontrol.getPumpOffNRCHandleTime();

        if ( errorOccurred )
        {
            return;
        }
        if ( timeDiff < diffToCheck )
        {
            int rawValue = measurementSample.getRawValue( null );
            processMeasurementSignal( rawValue, timeDiff, measurementSample.getTimestamp() );
        }
        else
        {
            checkConditions( timeDiff );
        }
    }

    /**
     * Raw value is micro-psi scaled to psi, then to kPa. Example: 50,000,000 → 50.0 psi → 344.74
     * kPa, which is both charted and checked.
     */
    private void processMeasurementSignal( int rawValue, long timeDiff, long timestamp )
    {
        double psi = rawValue * 1E-6;
        double kpa = psi * 6.8948;
        setFTData( timeDiff, ( float ) kpa );
        processFRPValues( kpa );
    }

    /**
     * Advances one stage per call. The first call turns the pump off and opens the pump-off
     * window, the second opens the 10 s window, the third opens the 60 s window, and the fourth
     * (KOEO only) sets the deadline to Long.MAX_VALUE so the time check never fires again. Each
     * new deadline is counted from the current timeDiff, e.g. pump-off time 3000 reached at
     * timeDiff 3010 gives 6010.
     */
    void checkConditions( long timeDiff )
    {
        AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(),
            "Check condition to identify different interval" );
        if ( !is3Seconds )
        {
            LOG.info( "3 seconds pump ON is complete, turn pump OFF" );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(),
                "3 seconds pump ON is complete, turn pump OFF" );
            // is3Seconds is set before the pump is commanded, so a failed pump-off is not retried
            // on the next sample; the failure goes to handleExceptions and the test is marked for
            // KOEO retest.
            diffToCheck = timeDiff + ancillaryData.getPumpOFFTime();
            is3Seconds = true;
            flp3Seconds = true;
            iocontrol.fuelPump( false );
            if ( iocontrol.isPumpOffFail() )
            {
                ftdisplay.setRetestKoeoOnFailure( true );
                fuelSystemTestImpl.handleExceptions( new FdtCommsException( "IO Control Failed." ) );
                return;
            }
            fuelPressureLeakdownResult.setPumpStatus( "OFF" );
            if ( pumpOffKoeoResult != null )
            {
                pumpOffKoeoResult.setFlagStatus( true );
            }
            try
            {
                CommandHelper.getCommandInvoker().invoke( new PumpOffCommand() );
            }
            catch ( CommandInvokerException e )
            {
                LOG.error( "PumpOffCommand failed", e );
            }

            // Releases IO control of the pump signal once it has been switched off.
            fuelSystemTestImpl.exitIOControl( iocontrol.getPumpSignal().getSignal(), false );
        }
        else if ( is3Seconds && !is6Seconds )
        {
            LOG.info( "6 seconds loop completed" );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(), "6 seconds loop completed" );
            diffToCheck = timeDiff + time10Seconds;
            is6Seconds = true;
            flp6Seconds = true;
            tenSecsKoeoResult.setFlagStatus(true);           
        }
        else if ( is6Seconds && !is10Seconds )
        {
            LOG.info( "10 seconds loop completed" );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(), "10 seconds loop completed" );
            
            diffToCheck = timeDiff + time60Seconds;
            is10Seconds = true;
            flp10Seconds = true;
            sixtySecsKoeoResult.setFlagStatus(true);
        }
        else if ( is10Seconds && !flp60Seconds && !engRunFlag )
        {
            LOG.info( "60 seconds loop completed" );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(), "60 seconds loop completed" );
            flp60Seconds = true;
            diffToCheck = Long.MAX_VALUE;
        }
        else
        {
            LOG.info( "diffToCheck in check conditions: " + diffToCheck );

            // Wait until the engine is turned off
            while ( isEngineRunning() )
            {
                LOG.trace( "....TURN OFF ENGINE...KOER IS DONE....." + isEngineRunning() );
                UtilityFunctions.delaySeconds( 1 );
            }
            LOG.trace( "...TURN OFF ENGINE...KOER IS DONE....." + isEngineRunning() );

            // Stopping Data acquisition
            LOG.trace( "..Stopping stream.." );
            dataBufferReaderWorker.pause();
            this.stop();
            fuelSystemTestImpl.stopCommsSession();
        }
    }

    /**
     * Only the DID checked below feeds the chart and the FRP checks; other converted signals, such
     * as RPM, are logged and dropped here.
     */
    void signalProcessing( ApplicationSignal lpfsSignal, long time ) throws DataDecodingException,
            FordEtisRuntimeException, ComplexToolException, IllegalArgumentException, IllegalAccessException,
            FdtCommsException
    {
        if ( lpfsSignal != null )
        {
            double convertedValue = getConverterValue( lpfsSignal );
            LOG.trace( "Converted value: " + convertedValue );
            

             if ( lpfsSignal.getDidNumber() == 62474 /* 0xF40A */ )
            {
              
                setFTData( time, ( float ) convertedValue );
                processFRPValues( convertedValue );
            }

        }
        else
        {
            LOG.trace( "leak down Signal object value was null" );
        }
    }

    /**
     * Records or rejects one KOEO pressure reading; KOER readings return at once. The leak window
     * is picked from elapsed time: 3.5–17 s for the gross leak check and 17–67 s for the leakdown
     * check, neither used once engRunFlag is set. When fuelSystemTestImpl.isTest() is true, the
     * gross leak failure path runs on every sample regardless of time.
     */
    void processFRPValues( double convertedValue )
    {
        if ( ftdisplay.getKOER() )
        {
            return;
        }
        String value = String.valueOf( ( int ) convertedValue );
        prevConvVal = pumpOffKoeoResult.getOriginalMeasuredPressure();
        long currentTime = ( System.currentTimeMillis() - getStartWaitTime() )
            - iocontrol.getPumpOffNRCHandleTime();
        boolean is10sTimer = ( ( currentTime > 3500 ) && ( currentTime < 17000 ) );
        boolean is60sTimer = ( ( currentTime > 17000 ) && ( currentTime < 67000 ) );

        if ( ( ( !engRunFlag && is10sTimer ) && checkForLeaks( convertedValue ) )
            || fuelSystemTestImpl.isTest() )
        {
            tenSecondsFailurePath( convertedValue );
            return;
        }
        else if ( ( !engRunFlag && is60sTimer ) && check60SecFailure( convertedValue ) )
        {
            LOG.error( "FUEL LEAK DURING 60s DETECTED!!" );
            return;
        }
        // Drop is measured from the recorded pump-off pressure and clamped at 0, e.g. 400 − 385 =
        // 15, while 400 − 410 gives 0.
        float pressureDifference = ( float ) ( prevConvVal - convertedValue );
        float pressureDrop = pressureDifference < 0.0F ? 0.0F : pressureDifference;
        LOG.debug( "Pressure drop: {}", pressureDrop );
        setOriginalPressureDrop( pressureDrop );
        
        // After a tool exit no stage readings are taken; otherwise at most one pending flp stage
        // is handled per sample, in stage order.
        if(!fuelSystemTestImpl.isToolExit()){
        if ( flp3Seconds )
        {
            LOG.info( "FLP at 3 sec KOEO: {}", value );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(), "FLP at 3 sec KOEO: " + value );
            processFlpAt3Seconds( convertedValue );
            leakDownData.put( "PumpOn", convertedValue );
        }
        else if ( flp6Seconds )
        {
            LOG.info( "FLP at 6 sec KOEO: " + value );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(), "FLP at 6 sec KOEO: " + value );
            processFlpAt6Seconds( convertedValue );
            leakDownData.put( "PumpOff", convertedValue );

        }
        else if ( flp10Seconds )
        {
            LOG.info( "FLP at 10 sec KOEO: " + value );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(), "FLP at 10 sec KOEO: " + value );
            processFlpAt10Seconds( convertedValue );
            ftdisplay.enableKoerRifButton();
            leakDownData.put( "10sec", convertedValue );
            
        }
        else if ( flp60Seconds )
        {
            LOG.info( "FLP at 60 sec KOEO: " + value );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(), "FLP at 60 sec KOEO: " + value );
            processFlpAt60Seconds( convertedValue );
            leakDownData.put( "60sec", convertedValue );
        }
            fuelSystemTestImpl.setLeakDownData( leakDownData );
        }
    }

    /**
     * Stored only when isKOER is false; this flag is set through setKOER, not taken from the
     * display.
     */
    private void setOriginalPressureDrop( float pressureDrop )
    {
        if ( !isKOER() )
        {
            fuelPressureLeakdownResult.setOriginalPressureDrop( pressureDrop );
        }
    }

    /**
     * Setting errorOccurred first stops later samples from overwriting results. A failure within
     * 7000 ms of the first sample is recorded as the pump-off reading, later ones as the 10 s
     * gross leak reading. The user then gets an exit-only popup, the tool is marked for exit, and
     * all complex tools are stopped.
     */
    private void tenSecondsFailurePath( double currentPressure )
    {
        this.errorOccurred = true;
        fuelSystemTestImpl.stopKOEOTest();
        long currentTime = System.currentTimeMillis() - startWaitTime;
        String[] messages =
            {
                "fst.lpft.10sGrossLeak.m1", "fst.lpft.10sGrossLeak.m2", "fst.lpft.10sGrossLeak.m3",
                "fst.lpft.10sGrossLeak.m4"
        };
        LOG.error( "Bad value for 10s leak check, There is a major leak, please correct it before continuing "
            + "with the test" );
        CommandHelper.getCommandInvoker().invoke( new Failure60secGrossLeakCommand() );
        if ( currentTime <= 7000 )
        {
            LOG.error( "logging error for PUMP_OFF" );
            processFlpAt6Seconds( currentPressure );
        }
        else
        {
            LOG.error( "logging error for 10s GROSS LEAK" );

            processFlpAt10Seconds( currentPressure );
        }
        SimplePopupRunnable.showPopup( "keystateManager.popup", messages, "fdt.exit" );
        fuelSystemTestImpl.setToolExit( true );      
        if ( fuelSystemTestImpl.isPVTMode() )
        {
            fuelSystemTestImpl.getCheckFailures().getFaliureState( "FST_POPUP_FUEL_LINE_ADAPTER_REMOVAL" );
            FuelSystemTestApplicationView.setSupportPVT( false );
        }
        // call for complextool stop
        fuelSystemTestImpl.getComplexToolApplication().stopAll();

    }

    /**
     * Records the pump-on reading. It passes when it is at or above the minimum spec and above 0.
     * The logged value is rounded to one decimal, e.g. 412.37 → 4123.7 → 4124 → 412.4.
     */
    private void processFlpAt3Seconds( double convertedValue )
    {
        pumpOnKoeoResult.setOriginalMeasuredPressure( ( float ) convertedValue );

        double roundedPressure = Math.round( pumpOnKoeoResult.getOriginalMeasuredPressure() * 10.0 ) / 10.0;
        String pressureSpec = pumpOnKoeoResult.getOriginalMinPressureSpec() + " - "
            + pumpOnKoeoResult.getOriginalMaxPressureSpec() + " kPa";

        boolean isSuccessful = false;
        if ( convertedValue >= pumpOnKoeoResult.getOriginalMinPressureSpec() && ( convertedValue > 0 ) )
        {
            isSuccessful = true;
        }
        fuelTestLogData.logData( FPLDEnumType.PUMP_ON_PRESSURE_3_SECONDS, pressureSpec, "kPa", roundedPressure,
            isSuccessful );

        flp3Seconds = false;
    }

    /**
     * A passing pump-off reading sets the 10 s minimum to the reading minus mmlPumpOffRange,
     * truncated to int (e.g. 400.8 − 20 → 380). A failing reading sets errorOccurred and leaves
     * the 10 s minimum at its earlier value. Either way the 10 s stage is flagged and its HMI
     * command is sent.
     */
    private void processFlpAt6Seconds( double convertedValue )
    {
        pumpOffKoeoResult.setOriginalMeasuredPressure( ( float ) convertedValue );
        double roundedPressure = Math.round( pumpOffKoeoResult.getOriginalMeasuredPressure() * 10.0 ) / 10.0;
        String pressureSpec = pumpOffKoeoResult.getOriginalMinPressureSpec() + " - "
                + pumpOffKoeoResult.getMaxPressureSpec() + " kPa";
            
        if ( convertedValue >= pumpOffKoeoResult.getOriginalMinPressureSpec() && ( convertedValue > 0 ) )
        {
            int nextMinPressureSpec = ( int ) ( convertedValue - mmlPumpOffRange );

            tenSecsKoeoResult.setOriginalMinPressureSpec( nextMinPressureSpec );

            tenSecsKoeoResult.setMinPressureSpec( nextMinPressureSpec );

            fuelTestLogData.logData( FPLDEnumType.PUMP_OFF_PRESSURE, pressureSpec, "kPa", roundedPressure, true );

            LOG.trace( "Set specified pressure after 6 secs:" + tenSecsKoeoResult.getOriginalMinPressureSpec() );
        }
        else
        {
            this.errorOccurred = true;
            fuelTestLogData.logData( FPLDEnumType.PUMP_OFF_PRESSURE, pressureSpec, "kPa", roundedPressure, false );
            LOG.error( "Bad value for PUMP_OFF" );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(),
                "Bad value for PUMP_OFF : " + convertedValue );
        }
        flp6Seconds = false;

        LOG.info( "FLP at 6 sec KOEO: " + convertedValue );

        tenSecsKoeoResult.setFlagStatus(true);
        
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // The invoker is null-checked here only; the other processFlpAt methods call it directly.
        if ( null != commandInvoker )
        {
            try
            {
                commandInvoker.invoke( new Start10SecGrossLeakPressureCommand() );
            }
            catch ( CommandInvokerException e )
            {
                LOG.error( "Start10SecGrossLeakPressureCommand failed", e );
            }
        }
    }

    /**
     * A passing 10 s reading sets the 60 s minimum the same way (e.g. 390 − 20 → 370) and may fill
     * in missing flo limits. A failing reading only logs; unlike the pump-off stage it does not
     * set errorOccurred. The 60 s stage starts in both cases.
     */
    private void processFlpAt10Seconds( double convertedValue )
    {
        tenSecsKoeoResult.setOriginalMeasuredPressure( ( float ) convertedValue );

        double roundedPressure = Math.round( tenSecsKoeoResult.getOriginalMeasuredPressure() * 10.0 ) / 10.0;
        String pressureSpec = " >= " + tenSecsKoeoResult.getOriginalMinPressureSpec() + " kPa";
        int nextMinPressureSpec;
        if ( convertedValue >= tenSecsKoeoResult.getOriginalMinPressureSpec() && ( convertedValue > 0 ) )
        {
            nextMinPressureSpec = ( int ) ( convertedValue - mmlPumpOffRange );
            sixtySecsKoeoResult.setOriginalMinPressureSpec( nextMinPressureSpec );
            sixtySecsKoeoResult.setMinPressureSpec( nextMinPressureSpec );

            fuelTestLogData.logData( FPLDEnumType.GROSS_LEAK_CHECK_10_SECONDS, pressureSpec, "kPa", roundedPressure,
                true );

            checkForValidFloValuesAfter10SecLeakdownValueIsSet( roundedPressure );
            LOG.info( "Set specified pressure after 10 secs:" + sixtySecsKoeoResult.getOriginalMinPressureSpec() );
        }
        else
        {
            fuelTestLogData.logData( FPLDEnumType.GROSS_LEAK_CHECK_10_SECONDS, pressureSpec, "kPa", roundedPressure,
                false );
            LOG.error( "Bad value for 10s leak check" );
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(),
                "Bad value for 10 second leak check : " + convertedValue );
        }
        flp10Seconds = false;
        sixtySecsKoeoResult.setFlagStatus(true);
        try
        {
            CommandHelper.getCommandInvoker().invoke( new Start60SecGrossLeakPressureCommand() );
        }
        catch ( CommandInvokerException e )
        {
            LOG.error( "Start60SecGrossLeakPressureCommand failed", e );
        }
    }

    /**
     * The flag is cleared before the check, so the 60 s reading is taken once even when the later
     * command fails. The pass rule is the same as the other stages: at or above the minimum and
     * above 0.
     */
    private void processFlpAt60Seconds( double convertedValue )
    {
        sixtySecsKoeoResult.setOriginalMeasuredPressure( ( float ) convertedValue );
        double roundedPressure = Math.round( sixtySecsKoeoResult.getOriginalMeasuredPressure() * 10.0 ) / 10.0;
        String pressureSpec = " >= " + sixtySecsKoeoResult.getOriginalMinPressureSpec() + " kPa";

        flp60Seconds = false;
        boolean isSuccessful = false;

        if ( ( convertedValue >= sixtySecsKoeoResult.getOriginalMinPressureSpec() ) && ( convertedValue > 0 ) )
        {
            isSuccessful = true;
        }

        fuelTestLogData.logData( FPLDEnumType.PRESSURE_LEAKDOWN_60_SECONDS, pressureSpec, "kPa", roundedPressure,
            isSuccessful );

        try
        {
            CommandHelper.getCommandInvoker().invoke( new KOEOTestCompleteCommand() );
        }
        catch ( CommandInvokerException e )
        {
            LOG.error( "KOEOTestCompleteCommand failed", e );
        }
    }

    /**
     * In KOER the engine is checked at most once per 1000 ms of sample time, because
     * isEngineRunning is only called after the && checks pass. If the engine has stopped, data
     * acquisition and the KOER test stop, hybrid vehicles get an engine pull-up routine, and
     * ENGINE_RUNNING is requested: if granted, KOER is retested, otherwise errorOccurred blocks
     * further samples. The point is not charted then.
     */
    void setFTData( long time, float value )
    {
        koerTimeDiff = time - prevKoerTime;
        if ( ftdisplay.getKOER() == true && ( koerTimeDiff >= 1000L && !isEngineRunning() ) )
        {
            stop();
            fuelSystemTestImpl.stopKOERTest();
            FuelSystemTestApplicationView.stopKOERTest();
            koerTimeDiff = 0L;
            prevKoerTime = 0L;
            if ( fuelSystemTestImpl.isHybridMode() )
            {
                try
                {
                    LOG.info( "Sending koer engine pullup routine" );
                    EngPullUpRoutine pullUpRoutine = new EngPullUpRoutine( fuelSystemTestImpl );
                    pullUpRoutine.sendRoutine();
                    fuelSystemTestImpl.startTesterPresent();
                    LOG.info( "Pullup sent" );
                }
                catch ( FdtCommsException e )
                {
                    LOG.error( "Error sending engine pullup routine" );
                }
            }
            if ( fuelSystemTestImpl.getkeyStateManager().ignitionStateRequest( "ENGINE_RUNNING" ) )
            {
                fuelSystemTestImpl.retestKOERTest();
            }
            else
            {
                this.errorOccurred = true;
            }
            return;
        }
        else if ( koerTimeDiff >= 1000L )
        {
            prevKoerTime = time;
        }
        // Time is truncated to whole seconds, so samples at 2000 and 2999 ms share point 2.
        long timer = time / 1000L;
        LOG.trace( "Pump Status: " + fuelPressureLeakdownResult.getPumpStatus() );
        LOG.trace( "Timer in seconds: " + timer );

        MeasurePressureData newValue = new MeasurePressureData( ( int ) timer, value );
        authorLogRPMFRP( newValue );
        currentDataBuffer.add( newValue );
    }

    /**
     * RPM is read on every call but only logged in KOER, and at most once every 5000 ms.
     */
    private void authorLogRPMFRP( MeasurePressureData newValue )
    {
        int rpmLevel = fuelSystemTestImpl.getRPMKSM();
        long currentTime = System.currentTimeMillis();
        if ( ftdisplay.getKOER() && ( currentTime - authorLogFRPTime >= 5000L ) )
        {
            AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(),
                "KOER - RPM : " + rpmLevel + ", FRP : " + newValue.getCurrentValue() );
            authorLogFRPTime = System.currentTimeMillis();
        }
    }

    /**
     * Checks three conditions, any of which marks a leak. Before 4000 ms, the recorded pump-on
     * pressure is below the ancillary minimum. Before 7000 ms, the current pressure is below the
     * pump-off minimum. After 7000 ms, the current pressure is below the 10 s spec. Time here is
     * counted from the first sample without the NRC adjustment, and the 10 s spec stays 0 until
     * the pump-off reading sets it.
     */
    boolean checkForLeaks( double currentPressure )
    {
        boolean pumpOnLeak = false;
        boolean pumpOffLeak = false;
        boolean tenSecLeak = false;
        float fpONMin = ancillaryData.getFpONMinPressure();
        float fpONPress = pumpOnKoeoResult.getOriginalMeasuredPressure();
        float fpOFFMin = ancillaryData.getFpOFFMinPressure();

        float specPress10sec = tenSecsKoeoResult.getOriginalMinPressureSpec();

        long currentTime = System.currentTimeMillis() - startWaitTime;
        if ( currentTime < 4000 && fpONPress < fpONMin )
        {
            pumpOnLeak = true;
            LOG.error( "FP On pressure is low" );
        }
        if ( currentTime < 7000 && currentPressure < fpOFFMin )
        {
            pumpOffLeak = true;
            LOG.error( "FP Off pressure is low" );
        }
        LOG.trace(
            "10 sec measure and spec pressure in enableKOERButton(): " + currentPressure + "," + specPress10sec );

        if ( ( currentTime > 7000 ) && ( currentPressure < specPress10sec ) )
        {
            tenSecLeak = true;
            LOG.error( "10 sec measured pressure is low" );
        }
        // The system property can force a 10 second failure for testing
        return pumpOnLeak || pumpOffLeak || tenSecLeak
            || Boolean.parseBoolean( SystemProperties.getProperty( SystemPropertyType.FST_TENSECOND_FAILURE,
                "false" ) );
    }

    /**
     * RPM above 5 counts as running. In KOER with RPM at 5 or below, up to three popups ask the
     * user to start the engine, and the method calls itself after each to read RPM again. Once the
     * retries are used up, a low RPM simply returns false.
     */
    public boolean isEngineRunning()
    {
        int rpmLevel = fuelSystemTestImpl.getRPMKSM();
        boolean isCranking = false;
        
        String[] messages = new String[1];
        if ( rpmLevel > 5 )
        {
            isCranking = true;
            LOG.info( "rpmLevel....." + rpmLevel );
            LOG.trace( "ENGINE is RUNNING......" );
        }
        else
        {
            if ( ftdisplay.getKOER() && ( this.numRetries < 3 ) )
            {
                this.numRetries++;
                LOG.info( "Engine off and test is KOER, displaying popup to turn engine on." );
                AuthorLogUtil.createAuthorLogInfo( fuelSystemTestImpl.getApplication(),
                    "Engine off and test is KOER, displaying popup to turn engine on." );
                messages[0] = Translator.getMessage( "keystateManager.koer" );
                SimplePopupRunnable.showPopup( "keystateManager.popup", messages, "fdt.continue", true );
                return isEngineRunning();
            }
        }
        return isCranking;
    }

    public boolean isKOER()
    {
        return isKOER;
    }

    public void setKOER( boolean isKOER )
    {
        this.isKOER = isKOER;
    }

    /**
     * A reading below the 60 s minimum, or the FST_SIXTYSECOND_FAILURE property set to true,
     * records the 60 s result as a failure and asks the user to exit or continue. Exit marks the
     * tool for exit and stops the complex tools; continue stops the KOEO test. On every path this
     * returns false.
     */
    boolean check60SecFailure( double currentPressure )
    {
        float specPress60sec = sixtySecsKoeoResult.getOriginalMinPressureSpec();

        // Float.compare gives a negative value when the current pressure is below the spec; that
        // sign is all that is used below.
        int compVal = Float.compare( ( float ) currentPressure, specPress60sec );
        if ( Boolean.parseBoolean( SystemProperties.getProperty( SystemPropertyType.FST_SIXTYSECOND_FAILURE,
            "false" ) ) )
        {
            compVal = -10; // dummy value for test purpose
        }
        if ( compVal < 0 )
        {
            this.errorOccurred = true;
            processFlpAt60Seconds( currentPressure );
            try
            {
                CommandHelper.getCommandInvoker().invoke( new Failure60secGrossLeakCommand() );
            }
            catch ( CommandInvokerException e )
            {
                LOG.error( "Failure60secGrossLeakCommand failed", e );
            }

            String[] messages =
                { "fst.lpft.60sFailure.m1", "fst.lpft.60sFailure.m2" };
            boolean userChoice = SimplePopupRunnable.showPopup( "keystateManager.popup", messages, "fdt.exit",
                "fdt.continue" );
            if ( !userChoice )
            {
                if ( fuelSystemTestImpl.isPVTMode() )
                {
                    fuelSystemTestImpl.getCheckFailures().getFaliureState( "FST_POPUP_FUEL_LINE_ADAPTER_REMOVAL" );
                    FuelSystemTestApplicationView.setSupportPVT( false );
                }
                fuelSystemTestImpl.setToolExit( true );
                fuelSystemTestImpl.getComplexToolApplication().stopAll();
                return false;
            }
            fuelSystemTestImpl.stopKOEOTest();

        }
        return false;
    }

    /**
     * Any device error event is handled as a loss of communication.
     */
    public void processError( ErrorEvent errorEvent ) throws VCIException
    {
        LOG.error( "FST: ErrorEvent: {}", errorEvent );
        LOG.error( "FST: ErrorEventType: {}", errorEvent.getType() );
        handleDeviceCommsLoss();
    }

    /**
     * Negative responses are only logged and do not trigger communication-loss handling.
     */
    public void processNegativeResponse( NegativeResponseEvent negativeResponseEvent )
    {
        LOG.error( "FST: NegativeResponseEvent: {}", negativeResponseEvent );
        LOG.error( "FST: NegativeResponseEventType: {}", negativeResponseEvent.getType() );
    }

    public void processNoResponse( NoResponseEvent noResponseEvent )
    {
        LOG.error( "NoResponseEvent : {}", noResponseEvent );
        handleDeviceCommsLoss();
    }
    
    /**
     * Requests the ignition state matching the running test (ENGINE_RUNNING for KOER, KOEO
     * otherwise) and marks the KOEO test for retest. If the request is granted, the display
     * refreshes and a RefreshException unwinds the caller; if not, the display handler is
     * cancelled.
     */
    private void handleDeviceCommsLoss()
    {
        LOG.info( "Calling handleDeviceCommsLoss ::: " );

        String status = ftdisplay.getKOER() ? "ENGINE_RUNNING" : "KOEO";
        ftdisplay.setRetestKoeoOnFailure( true );
        if ( fuelSystemTestImpl.getkeyStateManager().ignitionStateRequest( status ) )
        {
            ftdisplay.refresh();
            throw new RefreshException( " RefreshException Exception from ProcessNOResponse" );
        }
        ftdisplay.cancelHandler();
    }

    /**
     * Fills in only the flo limits that are 0. flo_max is the 10 s pressure minus 34.5, rounded
     * down to a multiple of 10, and flo_min is that value minus 70. Example: 390.0 → 355.5 → 350,
     * and flo_min = 280.
     */
    private void checkForValidFloValuesAfter10SecLeakdownValueIsSet( double roundedPressure )
    {
        int floMax = fuelSystemTestImpl.getTestParameters().getFlowmax();
        int floMin = fuelSystemTestImpl.getTestParameters().getFlowmin();
        if ( floMax == 0 || floMin == 0 )
        {
            int newFloMax = ( int ) ( Math.floor( ( roundedPressure - FIVE_PSI_IN_KPA ) / 10.0 ) * 10.0 );
            int newFloMin = newFloMax - FLO_MIN_DEDUCTION_VALUE;
            if ( floMax == 0 )
            {
                fuelSystemTestImpl.getTestParameters().setFlowMax( newFloMax );
                LOG.info( "The new flo_max derived from the 10 sec leakdown pressure is : " + newFloMax );
            }

            if ( floMin == 0 )
            {
                fuelSystemTestImpl.getTestParameters().setFlowMin( newFloMin );
                LOG.info( "The new flo_min derived from the 10 sec leakdown pressure is : " + newFloMin );
            }
        }
    }

    /**
     * Recording, trigger and rapid-data-stop events are only traced; they do not affect the test
     * state.
     */
    public void processRecording( RecordingEvent recordingEvent )
    {
        LOG.trace( "RecordingEvent : " + recordingEvent );
    }

    public void processTrigger( TriggerEvent triggerEvent )
    {
        LOG.trace( "TriggerEvent : " + triggerEvent );
    }

    public void processRapidDataStopEvent( RapidDataStopEvent rapidDataStopEvent )
    {
        LOG.trace( "RapidDataStopEvent : " + rapidDataStopEvent );
    }

    /**
     * Any runtime exception passed here stops the whole application, not just this test.
     */
    @Override
    public void handleRuntimeException( Exception e )
    {
        fuelSystemTestImpl.stopApplication();        
    }
}
