/*
 * Turns live vehicle diagnostic samples into the data behind a diesel high-pressure fuel test and
 * stores the test's timing results. A reader worker feeds samples in through processCommsSample,
 * and dieselEngineProcessing routes each decoded value by its DID number into fields that hold the
 * latest readings. Each coolant-temperature sample packs those fields into a snapshot for the
 * result screen. Brake, accelerator and PCM bitmap samples can abort the test through a retry or
 * exit popup, guarded by the exit-early flag of DieselHpftImpl. Routine results arrive through
 * getResultsFromRoutine or getResultsFromRoutineNoFD94 and are written as five-phase engineering
 * log data, while comms errors and rapid-data stops end the session as incomplete.
 */
package com.melbevan.fdt.application.dieselhpft.systemselect;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.Codec;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;
import com.melbevan.fdt.application.dieselhpft.common.HPIOControl;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CheckKSMCommand;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.dieselhpft.FullResult;
import com.melbevan.fdt.hmi.dieselhpft.Rr;
import com.melbevan.fdt.hmi.dieselhpft.RrTestData;
import com.melbevan.fdt.hmi.dieselhpft.SingleResult;
import com.melbevan.fdt.hmi.dieselhpft.commands.HPDieselCommsSaveExceptionCommand;
import com.melbevan.fdt.hmi.dieselhpft.commands.RetestCommand;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.HPFSTBPhaseResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.HPFSTBResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.HPFSTBTimeResultsType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TemperatureType;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Signal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the listener for the data buffer reader worker, so all of the process* callbacks below
 * run from that worker's delivery of events.
 */
public class ProcessHPSignalsOnBoard extends AppDataBufferProcessor {

    /**
     * Application object that owns this processor; it holds the exit-early, retry and results
     * status and the comms session that this class reads and changes.
     */
    private final DieselHpftImpl dieselHPFTImpl;
    
    /**
     * Kinds of feedback packet accepted by writeFeedbackData.
     */
    public enum FeedbackPacketType {
        HPDATA,
        STOPTEST,
        RPMISSUE
    }

    private static final transient Logger LOG = LoggerFactory.getLogger(ProcessHPSignalsOnBoard.class);
    /**
     * Created lazily by start and set to null by stop, so each start after a stop builds a new
     * worker on the current stream.
     */
    protected DataBufferReaderWorker dataBufferReaderWorker;
    static final int FRP_32D_PRESS_ACHIEVED_COUNTER = 0x04;
    /**
     * Gathers one Rr snapshot per coolant-temperature sample; the same object is handed to the
     * result screen once and is then appended to on later samples.
     */
    private RrTestData rrPacket1 = new RrTestData();
    /**
     * Set after the first call to showResultScreen so that the screen is opened only once per
     * processor.
     */
    private boolean showScreen=false;
    /**
     * Diagnostic identifiers compared with getDidNumber in dieselEngineProcessing; PCM_BITMAP and
     * PCM_AC share one value, so a sample with that number takes the PCM_BITMAP branch.
     */
    public static final int ENGR_RPM                        = 0xF40C;
    static final int FUEL_RAIL                            = 0x0468;
    public static final int ECT                             = 0xF405;
    static final int ACC_PED                              = 0x0914;
    static final int FUEL_VOLUME                          = 0x03C2;
    static final int BRAKE_INPUT                          = 0x2B00;
    public static final int FUEL_PRESS_RELIEF                     = 0x03C3;     /* fuel pressure relief cntrl*/
    static final int PCM_BITMAP                           = 0x9801;             /* PCM bitmap */
    static final int PCM_AC                               = 0x9801;
    public static final int PRESSURE_COMMAND                       = 0x03DC;             /* fuel pressure command */
    public static final int  FUEL_TEMP                        = 0x0522;
    static final int MASK                                 = 0x00FF;
    static final int PCM_NODE_ADDR                        = 0x07E0;             /* PCM node address */
    static final int INJ_RUN_CTRL                         = 0x030B;             /* injector run control */
    static final int IGN_SW_ACC                           = 0xA45F;
    /**
     * Threshold value of 450 declared beside the DID constants.
     */
    static final int VALID_RPM_LEVEL                      = 450;
    /**
     * Starts true so that the first rapid-data stop event gets checked; processRapidDataStopEvent
     * clears it before each check.
     */
    protected boolean isRetryRapidDataStop = true;
    private boolean complete=false;
    /**
     * Latest decoded readings, each truncated to int; they are overwritten sample by sample and
     * copied into an Rr snapshot by passtoHMI.
     */
    private int comPres,meaPress,frtVal,rpmRR,fVcv,ect;
    
    private String rpmUnit;
    /**
     * Replaced with a new FullResult each time routine results arrive; every later snapshot
     * carries the most recent one.
     */
    private FullResult hpftFullResults = new FullResult();
    /**
     * Results are appended and never cleared here; writeEngineeingLog and the error report read
     * positions 0 to 4, that is, the first five entries added.
     */
    private List<SingleResult> singleResultList = new ArrayList<>();
    
    /**
     * Diagnostic signal objects from the most recent samples of each kind, passed along with the
     * values so the screen can show signal details; frtSignal is shared by the relief-control and
     * fuel-temperature branches.
     */
    private Signal commandSignal,measureSignal,ectSignal,frtSignal;
    
    /**
     * The application is stored before signal processing, and converters are set only after
     * processApplicationSignal has handled the given signal list and stream.
     */
    public ProcessHPSignalsOnBoard(DieselHpftImpl hpImpl, List<Signal> signalsListWrapper, StreamVariable streamVariable) {
        
        this.dieselHPFTImpl = hpImpl;
        
        processApplicationSignal(signalsListWrapper, streamVariable);
        
        // Each application signal gets its converter from the application, which getDecodedValue
        // needs later; a signal without one decodes to 0.
        for (ApplicationSignal appSignal : appSignals) {
            hpImpl.setConverterForAppSignal(appSignal);
        }
        
    }
    
    /**
     * Returns 0 when the fake.connection system property is "true" or the converter is null, so
     * callers still get a number with no live decoding. Otherwise the codec is chosen from the
     * converter's target type: Double for java.lang.Double and Integer for any other type, with
     * the integer widened to double.
     */
    public double getDecodedValue(CommsConverter<?> converter, ByteCollection rawValue) throws DataDecodingException {
        double returnVal=0;
        if (!(Boolean.parseBoolean(System.getProperty("fake.connection", "false"))) && converter != null) {
            String className = converter.getTargetType().getName();
            if(className.equals("java.lang.Double")){
                Codec<Double> codec = converter.<Double>getCodec();
                Double decodeVal = codec.decode(rawValue);
                returnVal= decodeVal;
            }else{
                Codec<Integer> codec = converter.<Integer>getCodec();
                returnVal = codec.decode(rawValue);
            }
            
            
        }
            return returnVal;

        
    }
    
    /**
     * Reuses an existing worker; only a null worker leads to creation and listener registration,
     * so calling start twice does not register this listener twice.
     */
    @Override
    public void start() {
        if (dataBufferReaderWorker == null) {
            dataBufferReaderWorker = new DataBufferReaderWorker(stream);
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }
        
        dataBufferReaderWorker.start();
    }
    
    @Override
    public void stop() {
        if (dataBufferReaderWorker != null) {
            dataBufferReaderWorker.stop();
        }
        
        // Cleared even when no worker existed, so a later start always begins from a fresh worker.
        dataBufferReaderWorker = null;
    }
    
    /**
     * Each data-acquisition signal in the sample is handed to the first application signal whose
     * updateSignal accepts it; the break means at most one application signal is processed per
     * incoming signal.
     */
    @Override
    public void processCommsSample(VehicleCommsSample vehicleCommsSample) {
        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals()) {
            // Locks appSignals for each incoming signal so the list cannot change while it is
            // scanned and dispatched.
            synchronized (appSignals) {
                for (ApplicationSignal rcSignal : appSignals) {
                    if (rcSignal.updateSignal(vehicleCommsSample, dataAqSignal)) {
                        dieselEngineProcessing(rcSignal, vehicleCommsSample);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Copies the current field values into a new Rr, so each snapshot keeps the readings as they
     * were at that moment, together with the latest FullResult.
     */
    public void passtoHMI(){
        Rr tempData = new Rr();
        
        tempData.setCommandPressure(comPres);
        tempData.setCommandPressureSignal(commandSignal);
        tempData.setMeasuredPressure(meaPress);
        tempData.setMeasuredPressureSignal(measureSignal);
        tempData.setRpm(rpmRR);
        tempData.setRpmUnit(rpmUnit);
        tempData.setVcv(fVcv);
        tempData.setEct(ect);
        tempData.setEctSignal(ectSignal);
        tempData.setFrt(frtVal);
        tempData.setFrtSignal(frtSignal);
        tempData.setResults(hpftFullResults);
        
        rrPacket1.add(tempData);
        
        // The first call passes rrPacket1 itself to the screen, and later snapshots are added to
        // that same object.
        if(!showScreen){
        dieselHPFTImpl.showResultScreen(rrPacket1);
        showScreen=true;
        }
    }
    
    /**
     * Returns the ECT reading stored by this processor, which is separate from the getEctValue of
     * DieselHpftImpl used in the logs.
     */
    public int getEctValue(){
        return ect;
    }
    
    /**
     * Dispatches one updated signal by DID number. Value DIDs decode through getDecodedValue and
     * store the result, cast to int so fractions are truncated (for example 12.9 becomes 12). The
     * PCM bitmap, brake and accelerator DIDs check raw bits or values and can abort the test. A
     * DataDecodingException is logged and ends this sample only, leaving the earlier field values
     * in place.
     */
    @SuppressFBWarnings("DB_DUPLICATE_SWITCH_CLAUSES")
       public void dieselEngineProcessing(ApplicationSignal hpSignal, VehicleCommsSample vehicleCommsSample) {

        try {
            // The converter and raw value are read once here and shared by every decoding branch
            // below.
            final CommsConverter<?> myConverter = (CommsConverter<?>) hpSignal.getConveter();
            final ByteCollection rawValue = hpSignal.getRawValue();
            
            switch (hpSignal.getDidNumber()) {

                case FUEL_VOLUME:
                    fVcv = (int) getDecodedValue(myConverter,rawValue);
                    break;
                case FUEL_PRESS_RELIEF:
                    frtSignal = hpSignal.getDiagnosticSignal();
                    frtVal= (int) getDecodedValue(myConverter,rawValue);
                    break;

                case PRESSURE_COMMAND:
                    commandSignal = hpSignal.getDiagnosticSignal();

                    comPres = (int) getDecodedValue(myConverter,rawValue);
                    
                    break;

                case FUEL_RAIL: //sets measured pressure
                    measureSignal = hpSignal.getDiagnosticSignal();
                    meaPress = (int) getDecodedValue(myConverter,rawValue);
                    
                    break; 

                case ENGR_RPM:
                    rpmRR= (int) getDecodedValue(myConverter, rawValue);
                    rpmUnit=hpSignal.getUnits();
                    break;

                // Fuel temperature writes the same frtSignal and frtVal as the relief-control
                // case, so whichever of the two arrives last is what the next snapshot shows.
                case FUEL_TEMP:
                    frtSignal = hpSignal.getDiagnosticSignal();
                    frtVal= (int) getDecodedValue(myConverter,rawValue);
                    break;

                // Coolant temperature is the only DID that calls passtoHMI, so snapshots are
                // produced at the rate ECT samples arrive, each holding the latest values of all
                // other readings.
                case ECT:
                ectSignal = hpSignal.getDiagnosticSignal();
                ect= (int) getDecodedValue(myConverter, rawValue);
                passtoHMI();
                break;

                case PCM_BITMAP:  /* PCM bitmap */
                    ByteCollection convertedValue = hpSignal.getRawValue();
                    
                    // Only getBit(0,7) of the raw bytes is read; the rest of the bitmap is
                    // ignored.
                    int pcmAc = (convertedValue.getBit(0,7)) ? 1 : 0; //bit:7
                    
                    // The exit-early check shows the abort popup at most once; after it runs the
                    // flag is set and later matching samples do nothing until the flag is cleared
                    // elsewhere.
                    if ((pcmAc == 1) && !dieselHPFTImpl.isExitEarly()) {
                        
                        boolean isRetry = abortPopup();
                        
                        handleRetryExit(isRetry);
                        
                        dieselHPFTImpl.setExitEarly(true);
                    }
                    break;
                // Aborts only when bits 1 and 2 of byte 0 are both set; either bit on its own is
                // ignored.
                case BRAKE_INPUT:  /* Brake Input */
                    ByteCollection rawValue11008 = hpSignal.getRawValue();
                    int bfd = (rawValue11008.getBit(0,1)) ? 1 : 0;
                    int ssv = (rawValue11008.getBit(0,2)) ? 1 : 0;
                    if ((bfd == 1) && (ssv == 1) && !dieselHPFTImpl.isExitEarly()) {
                        
                        boolean isRetry = abortPopup();
                        
                        handleRetryExit(isRetry);
                        
                        dieselHPFTImpl.setExitEarly(true);
                    }
                    break;

                case ACC_PED:  /* ACC_PED */
                    // Strips the first and last characters of the raw value's string form and
                    // removes the commas, leaving text that is parsed as hexadecimal.
                    String newvalue = hpSignal.getRawValue().toString().substring(1, hpSignal.getRawValue().toString().length()-1).replace(",", "");
                    // shortValue keeps the low 16 bits as a signed number, so parsed values above
                    // 0x7FFF become negative and cannot pass the threshold.
                    int decimalExample = Integer.valueOf(newvalue, 16).shortValue();
                    // Aborts above 1280; for example, a remaining text of "0501" parses to 1281
                    // and triggers the popup, while "0500" gives exactly 1280 and does not.
                    if ((decimalExample> 1280) && (!dieselHPFTImpl.isExitEarly())) {
                        boolean isRetry = abortPopup();
                        
                        handleRetryExit(isRetry);
                        
                        dieselHPFTImpl.setExitEarly(true);
                    }
                    break;

                default:
                    break;
            }
        } catch (DataDecodingException ex) {
            LOG.error("nonDieselEngineProcessing failed", ex);
        }
    }

    
    /**
     * Shows a blocking popup with exit and retry choices and returns its boolean result, which
     * handleRetryExit treats as true for retry.
     */
    private boolean abortPopup() {
        
        String[] messages = { "otx.screen.evapresults.testfailed", "fst.rif.failure.m2"};

        return SimplePopupRunnable.showPopup("keystateManager.popup", messages, "fdt.exit", "fdt.retry");
    }
    
    /**
     * Logs the operator's choice and records it on the application as the retry flag, for use
     * after the exit-early flag is set.
     */
    private void handleRetryExit(boolean isRetry) {
        if (isRetry) {
            AuthorLogUtil.createAuthorLogInfo(dieselHPFTImpl.getApplication(), "RETRY Selected --");
            dieselHPFTImpl.setRetry(true);
        } else {
            AuthorLogUtil.createAuthorLogInfo(dieselHPFTImpl.getApplication(), "EXIT Selected --");
            dieselHPFTImpl.setRetry(false);
        }
    }

    /**
     * Builds the five-phase results record and passes it to the application for storage. It needs
     * at least five entries in singleResultList and reads the first five, so it is only called
     * after those entries exist.
     */
    public void writeEngineeingLog() {
        List<JAXBElement<? extends JAXBSerialisable>> dhpftResultsData = new ArrayList<>();
        
        HPFSTBResultsType hPFSTBResultsType = new HPFSTBResultsType();
        TemperatureType temp = new TemperatureType();
        temp.setUnits("Celcius");
        // Coolant temperature comes from the application, not from this processor's own ect field.
        temp.setValue(BigDecimal.valueOf(dieselHPFTImpl.getEctValue()));
        hPFSTBResultsType.setEngineCoolantTemperature(temp);
        
        
        // Phases 1 to 4 each get a build-up and a drop-down record. A time passes when min < time
        // <= max: with min 100, max 300 and time 250 it passes, but a time of exactly 100 fails
        // because the lower bound is strict.
        for(int i=0; i<4;i++){
            HPFSTBTimeResultsType hPFSTBTimeResultsType = new HPFSTBTimeResultsType();
            hPFSTBTimeResultsType.setMaxTime(BigInteger.valueOf(singleResultList.get(i).getMax()));
            hPFSTBTimeResultsType.setMinTime(BigInteger.valueOf(singleResultList.get(i).getMin()));
            hPFSTBTimeResultsType.setTimeMs(BigInteger.valueOf(singleResultList.get(i).getTimestamp()));
            if(singleResultList.get(i).getMax()>= singleResultList.get(i).getTimestamp() && singleResultList.get(i).getMin() < singleResultList.get(i).getTimestamp()){
                hPFSTBTimeResultsType.setPassFail(SuccessType.PASS);
            }
            else{
                hPFSTBTimeResultsType.setPassFail(SuccessType.FAIL);
            }
            
            HPFSTBTimeResultsType dropdown = new HPFSTBTimeResultsType();
            dropdown.setMaxTime(BigInteger.valueOf(singleResultList.get(i).getDropMax()));
            dropdown.setMinTime(BigInteger.valueOf(singleResultList.get(i).getDropMin()));
            dropdown.setTimeMs(BigInteger.valueOf(singleResultList.get(i).getDropTimestamp()));
            if(singleResultList.get(i).getDropMax()>= singleResultList.get(i).getDropTimestamp() && singleResultList.get(i).getDropMin() < singleResultList.get(i).getDropTimestamp()){
                dropdown.setPassFail(SuccessType.PASS);
            }
            else{
                dropdown.setPassFail(SuccessType.FAIL);
            }
            
            HPFSTBPhaseResultsType hPFSTBPhaseResultsType = new HPFSTBPhaseResultsType();
            hPFSTBPhaseResultsType.setPhaseNumber(BigInteger.valueOf(i+1));
            hPFSTBPhaseResultsType.setHPFSTBBuildUpResults(hPFSTBTimeResultsType);
            hPFSTBPhaseResultsType.setHPFSTBDropDownResults(dropdown);
            hPFSTBResultsType.getHPFSTBPhaseResults().add(hPFSTBPhaseResultsType);
            
            
        }
        
        // Phase 5 comes from the fifth entry; its drop-down uses the same min/max rule, while its
        // build-up below carries only the time and is always marked PASS with zero limits.
        HPFSTBTimeResultsType dropdownLast = new HPFSTBTimeResultsType();
        dropdownLast.setMaxTime(BigInteger.valueOf(singleResultList.get(4).getDropMax()));
        dropdownLast.setMinTime(BigInteger.valueOf(singleResultList.get(4).getDropMin()));
        dropdownLast.setTimeMs(BigInteger.valueOf(singleResultList.get(4).getDropTimestamp()));
        if(singleResultList.get(4).getDropMax()>= singleResultList.get(4).getDropTimestamp() && singleResultList.get(4).getDropMin() < singleResultList.get(4).getDropTimestamp()){
            dropdownLast.setPassFail(SuccessType.PASS);
        }
        else{
            dropdownLast.setPassFail(SuccessType.FAIL);
        }
        HPFSTBTimeResultsType buildUpLast = new HPFSTBTimeResultsType();
        buildUpLast.setMaxTime(BigInteger.valueOf(0));
        buildUpLast.setMinTime(BigInteger.valueOf(0));
        buildUpLast.setTimeMs(BigInteger.valueOf(singleResultList.get(4).getTimestamp()));
        buildUpLast.setPassFail(SuccessType.PASS);
        
        HPFSTBPhaseResultsType hPFSTBPhaseResultsTypeLast = new HPFSTBPhaseResultsType();
        hPFSTBPhaseResultsTypeLast.setPhaseNumber(BigInteger.valueOf(5));
        hPFSTBPhaseResultsTypeLast.setHPFSTBDropDownResults(dropdownLast);
        hPFSTBPhaseResultsTypeLast.setHPFSTBBuildUpResults(buildUpLast);
        hPFSTBResultsType.getHPFSTBPhaseResults().add(hPFSTBPhaseResultsTypeLast);
        
        // The results are wrapped as one JAXB element through the application's factory before the
        // list is handed on for storage.
        dhpftResultsData.add(dieselHPFTImpl.getToolsFactoryInstance().createHPFSTBResults(hPFSTBResultsType));
        
        dieselHPFTImpl.storeResultData(dhpftResultsData);
    }

    /**
     * Hands the injector run control DID back to the ECU through HPIOControl and returns whether
     * that succeeded.
     */
    public boolean stopIOControl() {
       HPIOControl ioControl = new HPIOControl(dieselHPFTImpl);
       return ioControl.returnControlToECU(INJ_RUN_CTRL);
    }

    /**
     * Accepts a packet type and does nothing with it.
     */
    public void writeFeedbackData(FeedbackPacketType nFeedBackPacketType) {
    }

    /**
     * Ends the run after a comms error in a fixed order: exclusive access is released, the
     * exception is queued for saving, the session and comms are stopped, the retest popup is
     * queued, the results are marked incomplete, and finally the reader worker is stopped.
     */
    @Override
    public void processError(ErrorEvent errorEvent) {
        LOG.info("ProcessError USB Disconnect, appears to be depricated");
        dieselHPFTImpl.removeExclusive();

        LOG.error("ErrorEvent : " + errorEvent);
        LOG.debug("RC : ErrorEvent : {}", errorEvent);
        LOG.debug("RC : ErrorEvent Type: {}", errorEvent.getType());

        // The exception saved is built from the error event's class name.
        sendHPFTCommsExceptionSaveCommandToApplication(new VCIException(errorEvent.getClassName()));

        dieselHPFTImpl.stopCommsSession();
        
        dieselHPFTImpl.stopComms();
        // show ErrorEvent popup
        sendHPFTCommsResetPopupCommandToApplication();
        
        dieselHPFTImpl.setResultsDone(DieselHpftImpl.Status.INCOMPLETE);

        stop();
    }

    @Override
    public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) {
        LOG.info("NegativeResponseEvent : " + negativeResponseEvent);
    }

    @Override
    public void processNoResponse(NoResponseEvent noResponseEvent) {
        LOG.info("NoResponseEvent : " + noResponseEvent);
    }

    @Override
    public void processRecording(RecordingEvent recordingEvent) {
    }

    @Override
    public void processTrigger(TriggerEvent triggerEvent) {

    }

    /**
     * The loop body clears the flag before checking, so one event leads to exactly one check
     * unless something sets isRetryRapidDataStop back to true during that check.
     */
    @Override
    public void processRapidDataStopEvent(final RapidDataStopEvent rapidDataStopEvent) {
        
        while (isRetryRapidDataStop) {
            // we only want to do this once or only if a retry sets this
            // back to true
            isRetryRapidDataStop = false;

            checkKSMForRapidData(rapidDataStopEvent);
        }

    }

    /**
     * Decides how to react when rapid data stops, by whether a diagnostic session read (0xD100)
     * succeeds.
     */
    private void checkKSMForRapidData(final RapidDataStopEvent rapidDataStopEvent) {

        LOG.info("check if we can read comms. If we can't lets show USB popup, else try keystate");

        // yes we can talk to the network, so try a subtle key state popup
        boolean tryKeyState = true;
        boolean stillInDiagSession = true;
        // The read has three outcomes: it throws, which is treated as lost communication; it
        // returns false, which leads to the key-state check; or it returns true, in which case
        // this method does nothing further.
        try {
            stillInDiagSession = dieselHPFTImpl.readDiagSession(0xD100);
            
        } catch (FdtCommsException e1) {
            // Clearing tryKeyState keeps the key-state branch below from also running after this
            // teardown.
            tryKeyState = false;
            sendHPFTCommsExceptionSaveCommandToApplication(new VCIException("J2534Exception"));
            LOG.info("Can't read CAN traffic USB popup");
            dieselHPFTImpl.removeExclusive();
            dieselHPFTImpl.stopCommsSession();
            dieselHPFTImpl.stopComms();
            dieselHPFTImpl.setResultsDone(DieselHpftImpl.Status.INCOMPLETE);
            dieselHPFTImpl.getHPRetestCommandReceiver().showPopup();
            dieselHPFTImpl.setExitEarly(true);
            
            // The exit-early flag is set before the worker stops so that the sample-processing
            // paths raise no further abort popups.
            stop();
        }

        // Reached only when the read worked but reported that the session is no longer active.
        if (tryKeyState && !stillInDiagSession) {
            final CheckKSMCommand checkKSMCommand = new CheckKSMCommand(rapidDataStopEvent);
            // The key-state check runs before the session is torn down, and it is given the stop
            // event.
            CommandUtil.invokeCommand(checkKSMCommand);
            sendHPFTCommsExceptionSaveCommandToApplication(new VCIException(rapidDataStopEvent.getClass().getName()));
            dieselHPFTImpl.stopCommsSession();
            dieselHPFTImpl.stopComms();

            dieselHPFTImpl.setResultsDone(DieselHpftImpl.Status.INCOMPLETE);

            stop();
            // Once the run has stopped, the baton listener for this application's process id is
            // marked lock-free.
            final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(dieselHPFTImpl.getApplication().getProcUid());
            applicationBatonListener.setLockFreeStatus(true);

            dieselHPFTImpl.setExitEarly(true);
        }

    }

    /**
     * Queues a command that saves the given exception, without waiting for it. Both callbacks
     * ignore the outcome, nothing is sent when no command invoker is available, and a
     * CommandInvokerException is only logged.
     */
    public static void sendHPFTCommsExceptionSaveCommandToApplication(Exception lastException) {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new HPDieselCommsSaveExceptionCommand(lastException),
                        new RequestOriginator<Void>() {
                            @Override
                            public void onCommandExecutionSuccess(Void result) {
                                // Do nothing...
                            }

                            public void onCommandExecutionError(Exception e) {
                                // Do nothing...
                            }
                        });
            } catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendPBCommsExceptionSaveCommandToApplication failed", e);
            }
        }
    }

    /**
     * Queues the retest popup command in the same fire-and-forget way: the outcome is ignored and
     * failures to invoke are only logged.
     */
    public static void sendHPFTCommsResetPopupCommandToApplication() {
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(new RetestCommand(), new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        // Do nothing...
                    }

                    public void onCommandExecutionError(Exception e) {
                        // Do nothing...
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("Datalogger : sendPBCommsResetPopupCommandToApplication failed", e);
            }
        }
    }

    /**
     * Stops every part of the complex tool application and does nothing else to this processor's
     * state.
     */
    public void handleRuntimeException(Exception e) {
        LOG.info("Enter error handleRuntimeException");
        dieselHPFTImpl.getComplexToolApplication().stopAll();
    }

    /**
     * @return the complete
     */
    public boolean isComplete() {
        // The flag is read and written only through these accessors here; no processing path in
        // this class changes it.
        return complete;
    }

    /**
     * @param complete the complete to set
     */
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    @Override
    public void processMeasurementSample(MeasurementSample measurementSample) {
        //Do nothing
    }
    
    /**
     * Fills in the results for the routine's five phases. Phase i (0 to 3) takes build-up min/max
     * and drop min/max from tableMinMax[4i..4i+3], and its build-up and drop times from
     * results[2i] and results[2i+1]. For example, phase 3 (i=2) uses table entries 8 to 11 and
     * results 4 and 5.
     */
    public void getResultsFromRoutine(ArrayList<Integer> results,ArrayList<Integer> tableMinMax){
         boolean outOfRange=false;
         for(int i=0;i<4;i++){
         SingleResult singleResult = new SingleResult();
         singleResult.setMin(tableMinMax.get(0+i*4));
         singleResult.setMax(tableMinMax.get(1+i*4));
         singleResult.setDropMin(tableMinMax.get(2+i*4));
         singleResult.setDropMax(tableMinMax.get(3+i*4));
         singleResult.setTimestamp(results.get(0+i*2));
         singleResult.setDropTimestamp(results.get(1+i*2));
         // A phase is out of range when the build-up time is above its max, or the drop time is
         // below its min or above its max; the build-up minimum is not checked here.
         if(singleResult.getTimestamp() > singleResult.getMax() || singleResult.getDropMin() > singleResult.getDropTimestamp() || singleResult.getDropTimestamp()> singleResult.getDropMax()){
             outOfRange=true;
         }
        singleResultList.add(singleResult);
        }
         // Phase 5 has only drop limits, taken from the last two table entries; its drop time is
         // the second-to-last result and its build-up time is results[9], so results needs at
         // least ten entries.
         SingleResult singleResult = new SingleResult();
         singleResult.setDropMin(tableMinMax.get(tableMinMax.size()-2));
         singleResult.setDropMax(tableMinMax.get(tableMinMax.size()-1));
         singleResult.setDropTimestamp(results.get(results.size()-2));
         singleResult.setTimestamp(results.get(9));
        singleResultList.add(singleResult);
         
        // The full result is rebuilt over the shared list, so snapshots taken after this point
        // carry the new phase data.
        hpftFullResults=new FullResult(singleResultList);
        
        // The log is written before any error report; the report is raised only if at least one of
        // phases 1 to 4 was out of range.
        writeEngineeingLog();
        if(outOfRange){
            writeErrorReportOutOfRange(tableMinMax);
        }
    }
    
    /**
     * Adds only a phase-5 style entry, built from the second-to-last result for drop time and
     * results[9] for build-up time, with no limits set.
     */
    public void getResultsFromRoutineNoFD94(ArrayList<Integer> results){
         
         SingleResult singleResult = new SingleResult();
         singleResult.setDropTimestamp(results.get(results.size()-2));
         singleResult.setTimestamp(results.get(9));
        singleResultList.add(singleResult);
         
        hpftFullResults=new FullResult(singleResultList);
        
        // The log is written only once the list holds at least five entries, because
        // writeEngineeingLog reads positions 0 to 4.
        if (singleResultList.size() >= 5) {
            writeEngineeingLog();
        }
    }
    
    /**
     * Sends an error report that lists the ECT value and one line for each of the first four
     * phases, in the order max, [time], drop min, (drop time), drop max. For example, a phase with
     * max 300, time 350, drop min 50, drop time 80 and drop max 120 appears as "1:
     * 300__[350]_______50__(80)__120".
     */
    public void writeErrorReportOutOfRange(ArrayList<Integer> tableMinMax){
        
        dieselHPFTImpl.configErrorReport("Table Results Out Of Range", "G1962104", new NullPointerException("test"), 
                "Ect value: "+dieselHPFTImpl.getEctValue() + "\r\n" +
        "Step-BuildUpMax-[TimeStamp]-DropDownMin-(DropDownTimeStamp)-DropDownMax\r\n" +
        "1:  " +singleResultList.get(0).getMax()+"__["+singleResultList.get(0).getTimestamp()+"]_______"+singleResultList.get(0).getDropMin() +"__("+singleResultList.get(0).getDropTimestamp()+")__"+
                singleResultList.get(0).getDropMax() + "\r\n" +
         "2:  " +singleResultList.get(1).getMax()+"__["+singleResultList.get(1).getTimestamp()+"]_______"+singleResultList.get(1).getDropMin() +"__("+singleResultList.get(1).getDropTimestamp()+")__"+
                singleResultList.get(1).getDropMax() + "\r\n" +
         "3:  " +singleResultList.get(2).getMax()+"__["+singleResultList.get(2).getTimestamp()+"]_______"+singleResultList.get(2).getDropMin() +"__("+singleResultList.get(2).getDropTimestamp()+")__"+
                singleResultList.get(2).getDropMax() + "\r\n" +
         "4:  " +singleResultList.get(3).getMax()+"__["+singleResultList.get(3).getTimestamp()+"]_______"+singleResultList.get(3).getDropMin() +"__("+singleResultList.get(3).getDropTimestamp()+")__"+
                singleResultList.get(3).getDropMax() + "\r\n" );
    }
    
}
