/*
 * Processes live vehicle-comms samples during a four-phase high-pressure fuel test, decoding each
 * updated application signal by its diagnostic ID and timing how long the measured rail pressure
 * takes to reach each commanded target. The worker created in start() delivers samples to
 * processCommsSample, which passes each matched signal to dieselEngineProcessing; that method
 * keeps the latest decoded values in fields and pushes a snapshot to the HMI on every coolant
 * temperature sample. Rising command pressure arms a phase timer, and rail pressure samples at the
 * current target complete the phase. After the fourth phase, writeEngineeingLog stores the
 * results. Low RPM during an armed phase, error events and rapid-data-stop events tear the session
 * down with INCOMPLETE status.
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
import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;
import com.melbevan.fdt.application.dieselhpft.common.HPIOControl;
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

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the listener of its own DataBufferReaderWorker, so the process* callbacks run as data,
 * errors and stop events arrive from the stream.
 */
public class ProcessHPSignalsManual extends AppDataBufferProcessor {

    /**
     * Kind of feedback packet to write.
     */
    public enum FeedbackPacketType {
        HPDATA,
        STOPTEST,
        RPMISSUE
    }

    /**
     * Supplies the offboard limit table and the converters, and runs every session teardown step
     * (exclusive release, comms stop, result status).
     */
    private final DieselHpftImpl dieselHPFTImpl;

    private static final transient Logger LOG = LoggerFactory.getLogger(ProcessHPSignalsManual.class);

    /**
     * The data buffer reader worker thread.
     */
    protected DataBufferReaderWorker dataBufferReaderWorker;

    /**
     * The number of samples over the achieved pressure threshold.
     */
    static final int FRP_32D_PRESS_ACHIEVED_COUNTER  = 4 ;

    /**
     * Counts measured pressure samples at or above the current commanded target.
     */
    private int counterAchieved = 0;

    /**
     * HP packet structure for HMI.
     * @see #passtoHMI()
     */
    private RrTestData rrPacket1 = new RrTestData();
    /**
     * Set by the first passtoHMI call so the result screen opens once; later snapshots are only
     * appended to rrPacket1.
     */
    private boolean showScreen = false;
    /**
     * True while a phase timer is armed. It is set by rising command pressure and cleared when the
     * phase completes, and it gates both sample counting and the RPM check.
     */
    private boolean initialtime = false;
    /**
     * Time in ms at which the current phase was armed; build-up time is measured from here.
     */
    private long startTime = System.currentTimeMillis();    
    /**
     * Target pressure per phase, indexed by buildUpCounter. A rail sample qualifies when it is at
     * least target minus one, e.g. 129999 or more in phase 2.
     */
    private int commandedArray[] = {100000, 130000, 160000, 175000};
    /**
     * Index of the current phase, 0 to 3; at 4 all phases are done and no more counting or arming
     * happens.
     */
    private int buildUpCounter = 0;
    /**
     * Ensures writeEngineeingLog runs only once, even though rail samples keep arriving after
     * phase four.
     */
    private boolean feedbackWritten = false;
    /**
     * Reset at start and at the end of each phase; a phase can only be armed more than 10000 ms
     * after this time.
     */
    private long beginCalcTime;

    //Command Diagnostic IDs
    static final int ENGR_RPM               =  62476;  //F60C
    static final int FUEL_RAIL              =  1128;   //0468
    static final int ECT                    =  62469;  //F605
    static final int ACC_PED                =  62537;  //F649 // Accelerator Pedal Pos Sensor
    static final int FUEL_VOLUME            =  962;    //03C2
    static final int BRAKE_INPUT            =  11008;  //2B00
    static final int FUEL_TEMP              =  1314;   //0522
    static final int PCM_BITMAP             =  2459;   //099B
    static final int PCM_AC                 =  38913;  //9801 // Clutch & Brk pedal & Trans Gear Pos
    static final int PRESSURE_COMMAND       =  988;    //03DC
    static final int MASK                   =  0xFF;
    static final int PCM_NODE_ADDR          =  2016;   //07E0
    /**
     * Passed to returnControlToECU when the test stops for low RPM.
     */
    static final int INJ_RUN_CTRL           =  779;      //030B I/O Ctrl for Fuel Injector Mode of Operation
    static final int IGN_SW_ACC             =  42079;      //A45F
    
    /**
     * Holds the first sample timestamp (divided by 1000); setStartWaitTime keeps it once it is
     * nonzero.
     */
    private long startWaitTime = 0;
    private boolean isCapturePeriodStarted = false;
    /**
     * Cleared when RPM falls below VALID_RPM_LEVEL while a phase is armed; processCommsSample
     * checks it before processing the next matched signal and stops the test.
     */
    private boolean isRpmValid = true;
    static final int   VALID_RPM_LEVEL = 450;
    /**
     * Cleared on the first rapid-data-stop event; nothing here sets it back to true, so only that
     * first event is handled.
     */
    protected boolean isRetryRapidDataStop = true;
    private boolean isRetry = true;
    private boolean complete = false;
    private int comPres;//gathering command pressure
    /**
     * Previous command pressure; a phase arms only when the command rises between two consecutive
     * command samples.
     */
    private int lastcomPress;
    private int meaPress;//gathering measured pressure
    private String pressUnits;
    private int frt;//gathering fuel rail temperature
    private String frtUnits;
    private int rpm;
    private String rpmUnit;
    private int fVcv;
    private int ect;
    private String ectUnits;
    private FullResult results = new FullResult();
    private List<SingleResult> singleResultList = new ArrayList<SingleResult>();
    /**
     * Per-phase maximum build-up times from the offboard table; it needs at least four entries or
     * the constructor's get(i) throws IndexOutOfBoundsException.
     */
    private List<Integer> maxResult = new ArrayList<Integer>();
    /**
     * Latest diagnostic signal objects, passed with each HMI snapshot alongside their decoded
     * values.
     */
    private Signal commandSignal;            
    private Signal measureSignal;  
    private Signal ectSignal;
    private Signal frtSignal;

    public ProcessHPSignalsManual(DieselHpftImpl rcImpl,
            List<Signal> signalsListWrapper,
            StreamVariable streamVariable) {
        dieselHPFTImpl = rcImpl;
        // Read before the loop below, which takes each phase's maximum from it.
        maxResult = dieselHPFTImpl.getOffboardTable();
        processApplicationSignal( signalsListWrapper, streamVariable);

        // Iterates the appSignals populated by the call above, giving each its converter so
        // decoding can work.
        for ( ApplicationSignal appSignal : appSignals ) {
            rcImpl.setConverterForAppSignal(appSignal);
        }

        // One result per phase, with min 0, max from the table and timestamp 0 until that phase
        // completes.
        for(int i = 0; i < 4; i++) {
            SingleResult singleResult = new SingleResult();
            singleResult.setMin(0);
            singleResult.setMax(maxResult.get(i));
            singleResult.setTimestamp(0);
            singleResultList.add(singleResult);
        }
        LOG.info("Add to Result Data");
        LOG.info("result data: " + singleResultList.toString());
        // Wraps the list in the FullResult attached to every HMI snapshot; the timestamps set
        // later land in these same SingleResult objects.
        results = new FullResult(singleResultList);
    }

    @SuppressWarnings( { "static-method", "unchecked" } )
    public double getDecodedValue(CommsConverter<?> converter, ByteCollection rawValue) throws DataDecodingException {
         double returnVal = 0;
         if (!Boolean.parseBoolean(System.getProperty("fake.connection", "false"))) {
             if (converter != null) {
                 String className = converter.getTargetType().getName();
                 if (className.equals("java.lang.Double")) {
                     Codec<Double> codec = (Codec<Double>) converter.getCodec();
                     Double decodeVal = codec.decode(rawValue);
                     returnVal = decodeVal;
                 } else {
                     Codec<Integer> codec = (Codec<Integer>) converter.getCodec();
                     returnVal = codec.decode(rawValue);
                 }
             }
         } 
         return returnVal;
    }

    public void start() {
        // Resets the holdoff so phase one cannot arm within the first 10000 ms.
        beginCalcTime = System.currentTimeMillis();
        if (dataBufferReaderWorker == null) {
            dataBufferReaderWorker = new DataBufferReaderWorker(stream);
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }
        dataBufferReaderWorker.start();
    }

    public void stop() {
        if (dataBufferReaderWorker != null) {
            dataBufferReaderWorker.stop();
        }
        // Cleared so the next start() builds and registers a fresh worker.
        dataBufferReaderWorker = null;
    }

    /**
     * Extract the samples and update the relevant AppSignal instances.
     * @param vehicleCommsSample the sample to process
     */
    public void processCommsSample(final VehicleCommsSample vehicleCommsSample) {
        // Only the first call has an effect, because setStartWaitTime keeps an existing nonzero
        // value.
        final long vehicleCommsSampleTS =  vehicleCommsSample.getTimestamp()/1000;
        setStartWaitTime(vehicleCommsSampleTS);

        if (!isCapturePeriodStarted) {
            isCapturePeriodStarted = true;
        }

        boolean run = true;


        // Each data-acquisition signal is matched against the application signals while holding
        // the appSignals monitor.
        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals())
        {
            synchronized (appSignals) {
                for (ApplicationSignal rcSignal : appSignals) {
                    // A true result means this application signal took the value; the break stops
                    // the search so one data signal updates at most one application signal.
                    if (rcSignal.updateSignal(vehicleCommsSample, dataAqSignal))
                    {
                        // The flag is tested before processing, so the RPM sample that cleared it
                        // was already handled and the stop happens on the next matched signal.
                        // Teardown releases exclusivity, returns injector control, stops comms,
                        // marks INCOMPLETE and stops the worker; the return also skips the
                        // remaining signals of this sample.
                        if (!isRpmValid) {
                            // If crank RPM is invalid stop test.
                            LOG.info("****Crank RPM isnt valid for testing....stopping test****");
                            dieselHPFTImpl.removeExclusive();
                            stopIOControl();
                            dieselHPFTImpl.stopCommsSession();
                            dieselHPFTImpl.stopComms();
                            dieselHPFTImpl.setResultsDone(DieselHpftImpl.Status.INCOMPLETE);
                            stop();
                            writeFeedbackData(FeedbackPacketType.RPMISSUE);
                            writeFeedbackData(FeedbackPacketType.STOPTEST);
                            return;
                        }
                        this.dieselEngineProcessing (rcSignal, vehicleCommsSample);
                    break;
                    }
                }
            }
        }
    }

    /**
     * Builds a snapshot from the latest field values; a DID not yet received contributes 0 or
     * null. The snapshot is appended to rrPacket1, and the screen opens with that packet on the
     * first call.
     */
    public void passtoHMI() {
        Rr tempData = new Rr();
        tempData.setCommandPressure(comPres);//setting command pressure
        tempData.setCommandPressureSignal(this.commandSignal);
        tempData.setMeasuredPressure(meaPress);//setting measured pressure         
        tempData.setMeasuredPressureSignal(this.measureSignal);
        tempData.setRpm(rpm);//setting rpm
        tempData.setRpmUnit(rpmUnit);//setting rpm unit
        tempData.setVcv(fVcv);
        tempData.setEct(ect);  
        tempData.setEctSignal(this.ectSignal);
        tempData.setFrt(frt);
        tempData.setFrtSignal(this.frtSignal);
        tempData.setResults(results);
        rrPacket1.add(tempData);
        // Show the result screen only once.

        if (!showScreen) {
            dieselHPFTImpl.showResultScreen(rrPacket1);
            showScreen = true;
        }

    }

    /**
     * Dispatches on the signal's DID, storing its decoded value; the pressure DIDs also drive the
     * phase state machine.
     */
    public void dieselEngineProcessing (ApplicationSignal hpSignal, VehicleCommsSample vehicleCommsSample){
        try{
            @SuppressWarnings( "unchecked" )
            CommsConverter <?> myConverter = (CommsConverter<?>)hpSignal.getConveter();
            ByteCollection rawValue = hpSignal.getRawValue();

            if (hpSignal.getDidNumber() == PRESSURE_COMMAND) {
                this.commandSignal = hpSignal.getDiagnosticSignal();
                this.comPres = (int)getDecodedValue(myConverter, rawValue);
                // Arms a phase when all of these hold: phases remain, the command rose since the
                // last command sample, more than 10000 ms have passed since beginCalcTime, the
                // command exceeds 40000, and no phase is armed. Example: the command moves from
                // 100000 to 130000 twelve seconds after phase one ended, so the timer arms.
                if(buildUpCounter < 4 && lastcomPress < comPres && System.currentTimeMillis()-beginCalcTime > 10000 && comPres > 40000 && !initialtime){
                    startTime = System.currentTimeMillis();
                    LOG.info("Start time: " + startTime );
                    initialtime = true;
                }
                // Updated on every command sample, armed or not, so the rise test always compares
                // consecutive values.
                this.lastcomPress = this.comPres;
            } else if (hpSignal.getDidNumber() == FUEL_RAIL) {
                this.measureSignal = hpSignal.getDiagnosticSignal();
                this.meaPress = (int)getDecodedValue(myConverter, rawValue);
                this.pressUnits = hpSignal.getUnits(); //getting pressure unit

                // Counts only while a phase is armed and phases remain; the bound check also keeps
                // commandedArray from being indexed at 4.
                if(buildUpCounter < 4 && commandedArray[buildUpCounter]-1 <= meaPress && initialtime){
                    counterAchieved = counterAchieved + 1;
                    // Qualifying samples need not be consecutive; counterAchieved is reset only
                    // when a phase completes, not when a reading falls below target.
                    if(counterAchieved == FRP_32D_PRESS_ACHIEVED_COUNTER){
                        // Elapsed time from arming to the fourth qualifying sample; if armed at T
                        // and the fourth sample lands at T+850, 850 is stored for this phase.
                        long buildUpTime = System.currentTimeMillis() - startTime;
                        LOG.info("Build-Up time: " + buildUpTime );
                        this.singleResultList.get(buildUpCounter).setTimestamp((int)buildUpTime);
                        // Moves to the next target, disarms, clears the count and restarts the
                        // 10000 ms holdoff before the next phase can arm.
                        buildUpCounter = buildUpCounter + 1;
                        initialtime = false;
                        counterAchieved = 0;
                        beginCalcTime = System.currentTimeMillis();
                    }
                }

                // Runs on the first rail sample after phase four completes.
                if(buildUpCounter == 4 && !feedbackWritten){
                    writeEngineeingLog();
                    feedbackWritten = true;
                }


            } else if (hpSignal.getDidNumber() == FUEL_TEMP) {
                this.frtSignal = hpSignal.getDiagnosticSignal();
                this.frt = (int)getDecodedValue(myConverter, rawValue);
            } else if (hpSignal.getDidNumber() == ENGR_RPM) {
                this.rpm = (int)getDecodedValue(myConverter, rawValue);
                this.rpmUnit = hpSignal.getUnits();
                // RPM is judged only while a phase is armed, so a low idle between phases does not
                // stop the test.
                if (initialtime && this.rpm < VALID_RPM_LEVEL) {
                    isRpmValid = false;
                }
            } else if (hpSignal.getDidNumber() == FUEL_VOLUME){ 
                this.fVcv = (int)getDecodedValue(myConverter, rawValue);
            } else if (hpSignal.getDidNumber() == ECT){
                this.ectSignal = hpSignal.getDiagnosticSignal();
                this.ect = (int)getDecodedValue(myConverter, rawValue);
                // Each ECT sample triggers an HMI update, so snapshots follow the ECT sample rate.
                passtoHMI();
            } 
            
        } catch(DataDecodingException e) {
                // A decode failure drops only this signal; the fields keep their previous values.
                LOG.error("nonDieselEngineProcessing failed", e );
        }
    }

    /**
     * Builds the result record: coolant temperature from the latest ect, then one entry per phase
     * numbered 1 to 4. A phase passes when its time is at or below its maximum; with a max of 500,
     * 480 passes and 520 fails. The record is wrapped by the tools factory and stored through
     * dieselHPFTImpl.
     */
    public void writeEngineeingLog(){
    
        List <JAXBElement <? extends JAXBSerialisable >> dhpftResultsData = new ArrayList <JAXBElement <? extends JAXBSerialisable >>();
        HPFSTBResultsType hPFSTBResultsType = new HPFSTBResultsType();
         TemperatureType temp = new TemperatureType();
        temp.setUnits("Celcius");
        temp.setValue(BigDecimal.valueOf(ect));
        hPFSTBResultsType.setEngineCoolantTemperature(temp);

        for (int i = 0; i < 4; i++) {
            HPFSTBTimeResultsType hPFSTBTimeResultsType = new HPFSTBTimeResultsType();
            hPFSTBTimeResultsType.setMaxTime(BigInteger.valueOf(maxResult.get(i)));
            hPFSTBTimeResultsType.setMinTime(BigInteger.valueOf(0));
            hPFSTBTimeResultsType.setTimeMs(BigInteger.valueOf(singleResultList.get(i).getTimestamp()));
            if(maxResult.get(i)>=singleResultList.get(i).getTimestamp()){
                hPFSTBTimeResultsType.setPassFail(SuccessType.PASS);
            }else{
                hPFSTBTimeResultsType.setPassFail(SuccessType.FAIL);
            }
            HPFSTBPhaseResultsType hPFSTBPhaseResultsType = new HPFSTBPhaseResultsType();
            hPFSTBPhaseResultsType.setPhaseNumber(BigInteger.valueOf(i + 1));
            hPFSTBPhaseResultsType.setHPFSTBBuildUpResults(hPFSTBTimeResultsType);
            hPFSTBPhaseResultsType.setHPFSTBDropDownResults(dropDownTime());
            hPFSTBResultsType.getHPFSTBPhaseResults().add(hPFSTBPhaseResultsType);
        }

        dhpftResultsData.add(dieselHPFTImpl.getToolsFactoryInstance().createHPFSTBResults(hPFSTBResultsType));
        dieselHPFTImpl.storeResultData(dhpftResultsData);
    }

    /**
     * Returns a new drop-down result on each call, with fixed max 1, min 0, time 1 and PASS.
     */
    public HPFSTBTimeResultsType dropDownTime(){
        HPFSTBTimeResultsType dropdown = new HPFSTBTimeResultsType();
        dropdown.setMaxTime(BigInteger.valueOf(1));
        dropdown.setMinTime(BigInteger.valueOf(0));
        dropdown.setTimeMs(BigInteger.valueOf(1));
        dropdown.setPassFail(SuccessType.PASS);
        return dropdown;
    }

    /**
     * Hands injector run control back to the ECU through HPIOControl and returns its boolean
     * result.
     */
    public boolean stopIOControl()
    {
        HPIOControl ioControl = new HPIOControl( this.dieselHPFTImpl );
        return ioControl.returnControlToECU( INJ_RUN_CTRL);

    }

    public void setRCTestData() {
    }

    public void writeFeedbackData(FeedbackPacketType nFeedBackPacketType){

    }

    public void setStartWaitTime (long timeStamp) {
        // A zero timestamp leaves the value at 0, so a later call can still set it.
        startWaitTime = startWaitTime == 0 ? timeStamp : startWaitTime;
    }

    public long getStartWaitTime() {
        return startWaitTime;
    }

    /**
     * Releases exclusivity first, then sends an exception built from the event's class name to the
     * application, stops comms, marks INCOMPLETE and stops the worker. Unlike the RPM path, it
     * does not return injector control.
     */
    public void processError(ErrorEvent errorEvent) {

        dieselHPFTImpl.removeExclusive();
        
        LOG.error("ErrorEvent : " + errorEvent);
        LOG.debug( "RC : ErrorEvent : {}", errorEvent );
        LOG.debug( "RC : ErrorEvent Type: {}", errorEvent.getType() );

        sendRCCommsExceptionSaveCommandToApplication(new VCIException(errorEvent.getClassName()));

        dieselHPFTImpl.stopCommsSession();
        dieselHPFTImpl.stopComms();
        dieselHPFTImpl.setResultsDone(DieselHpftImpl.Status.INCOMPLETE);
        stop();
    }

    public void processNegativeResponse( NegativeResponseEvent negativeResponseEvent ) {
    }

    public void processNoResponse( NoResponseEvent noResponseEvent ) {
    }

    public void processRecording( RecordingEvent recordingEvent ) {
    }

    public void processTrigger( TriggerEvent triggerEvent) {
    }

    public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent) {

        // The flag is cleared before the call, so the body runs once per event and only for the
        // first event.
        while(isRetryRapidDataStop )
        {
            isRetryRapidDataStop = false;
            checkKSMForRapidData(rapidDataStopEvent);
        }
    }

    /**
     * Runs the KSM check command, reports the stop event's class name as an exception and tears
     * down comms. It then marks the baton lock free for this application's process and flags an
     * early exit.
     */
    private void checkKSMForRapidData(RapidDataStopEvent rapidDataStopEvent)
    {
        CheckKSMCommand checkKSMCommand = new CheckKSMCommand(rapidDataStopEvent);
        CommandUtil.invokeCommand(checkKSMCommand);

        sendRCCommsExceptionSaveCommandToApplication(new VCIException(rapidDataStopEvent.getClass().getName()));


        dieselHPFTImpl.stopCommsSession();
        dieselHPFTImpl.stopComms();
        dieselHPFTImpl.setResultsDone(DieselHpftImpl.Status.INCOMPLETE);
        stop();


        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(dieselHPFTImpl.getApplication().getProcUid());
        applicationBatonListener.setLockFreeStatus(true);
        dieselHPFTImpl.setExitEarly( true );
    }


    /**
     * Does nothing when no invoker is available. The command runs asynchronously and both
     * callbacks ignore the outcome, so only a failure to submit the command is logged.
     */
    public static void sendRCCommsExceptionSaveCommandToApplication ( Exception lastException ) {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if ( commandInvoker != null ) {
            try {
                commandInvoker.invokeAsync( new HPDieselCommsSaveExceptionCommand( lastException ),
                        new RequestOriginator<Void>() {
                            @Override
                            public void onCommandExecutionSuccess( Void result ) {
                            }

                            @Override
                            public void onCommandExecutionError( Exception e ) {
                            }
                        } );
            } catch (CommandInvokerException e){
                LOG.error( "Datalogger : sendPBCommsExceptionSaveCommandToApplication failed", e );
            }
        }
    }

    /**
     * Same pattern as above, submitting a RetestCommand; execution results are ignored and only
     * submission failures are logged.
     */
    public static void sendMMCommsResetPopupCommandToApplication () {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if ( commandInvoker != null ) {
            try {
                commandInvoker.invokeAsync( new RetestCommand(),
                        new RequestOriginator<Void>() {
                            @Override
                            public void onCommandExecutionSuccess( Void result ) {
                            }

                            @Override
                            public void onCommandExecutionError( Exception e ) {
                            }
                        } );
            } catch (CommandInvokerException e){
                LOG.error( "Datalogger : sendPBCommsResetPopupCommandToApplication failed", e );
            }
        }
    }

    /**
     * Stops everything in the complex tool application; the exception passed in is not logged or
     * inspected.
     */
    public void handleRuntimeException(final Exception e) {

                LOG.info("Enter error handleRuntimeException");

                dieselHPFTImpl.getComplexToolApplication().stopAll();


    }

    /**
     * Changes only through setComplete; the sample processing here never sets it.
     */
    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * Measurement samples are not used by this test.
     */
    public void processMeasurementSample( MeasurementSample measurementSample ) { }
}
