package com.melbevan.fdt.application.evap.cpv;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.impl.data.DataTypeConverter;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.iocontrol.SuperModuleController;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.evap.EvapImpl;
import com.melbevan.fdt.application.evap.screens.VbvCheckScreen;
import com.melbevan.fdt.application.evap.simulation.EvapSimulationEngine;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.complextools.evap.EvapApplicationView;
import com.melbevan.fdt.hmi.complextools.evap.commands.CpvToolCommandReceiver;
import com.melbevan.fdt.hmi.complextools.evap.common.EvapTbPids;
import com.melbevan.fdt.hmi.complextools.evap.common.EvapTbResults;
import com.melbevan.fdt.hmi.complextools.evap.common.FTPDataBuffer;
import com.melbevan.fdt.hmi.complextools.evap.common.FuelTankPressureData;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenData;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenSignals;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the CPV check, either on a vehicle or in simulation. Duty cycles are commanded through I/O
 * control, fuel tank pressure comes from the data buffer worker, and the result is reported to the
 * EVAP application. Several threads share the stop and device-error flags: the command thread, a
 * 10 ms HMI thread, and the comms callbacks.
 */
public class CPVToolImpl extends AppDataBufferProcessor implements CpvToolCommandReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(CPVToolImpl.class);
    protected DataBufferReaderWorker dataBufferReaderWorker;
    private List<Signal> allSignals = new ArrayList<>();
    private EvapImpl evapImpl;
    private long testLength;
    /**
     * Every timestamp recorded and shown is measured from this start time, which startTimer resets
     * just before the HMI thread starts.
     */
    private long tStart = 0;
    private long currentTime = 0;
    private long timeElapsed = 0;
    private Map<String, Signal> signalsMap = new HashMap<>();
    private Map<Signal, SuperSignal> superSignals = new HashMap<>();
    private String testData;
    private EvapTbPids evapCvPid;
    private EvapTbPids evapCpPid;
    private EvapTbPids rpmPid;
    private EvapTbPids ftpVPid;
    private EvapTbPids vbvPid;
    private EvapTbPids ftpPPid;
    private EvapTbResults cpvResults;
    private FuelTankPressureData fuelTankPressureData;
    private Comms commsService = null;
    /**
     * When set, it ends every wait loop, addWait and the HMI thread. stopCpvTool, stopAndExit and
     * a failed run set it, and each run clears it again.
     */
    private volatile boolean stopCpvTest = false;
    private FTPDataBuffer ftpDataBuffer;
    /**
     * Set by processError and processNoResponse. It ends all wait loops, and once it is set
     * handleCPVCheck does nothing.
     */
    private volatile boolean deviceError = false;
    private EvapApplicationView evapAppView = null;        

    public CPVToolImpl(EvapImpl evapImpl) {
        this.evapImpl = evapImpl;
    }

    public boolean getDeviceError() {
		return deviceError;
	}

	/**
     * The singleton method of EvapApplicationView
     * @return EvapApplicationView
     */
    private EvapApplicationView getEvapAppViewInstance() {
        if (evapAppView == null) {
            evapAppView = EvapApplicationView.getSingleton();
        }
        return evapAppView;
    }
    
    public void startCpvTool(final String selectedTool) {
             
    		// A failure while starting or running the test is logged and passed to handleCPVCheck,
    		// which stops comms and the application unless a device error is already set.
    		try {
	            if (Common.checkFakeConnection()) {
	                LOG.info("Starting CPV Simulation Mode; " + selectedTool);
	                processFakeCpvTest();
	            } else {
	                LOG.info("Starting CPV Test; " + selectedTool);
	                AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Starting CPV Test; " + selectedTool);
	                processCPVTest();
	            }
		    } catch (VehicleServiceException | InterruptedException | FdtCommsException |
		            ComplexToolException | DataDecodingException e) {
	        LOG.error("Starting CPV Test failed", e);
	        AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Starting CPV Test failed " + e);
	        if (e instanceof InterruptedException) {
	            Thread.currentThread().interrupt();
	        }
	        LOG.info("  startCPV -Handle  ");
	        stopCpvTest = true;
	        handleCPVCheck();
	     }   	 
        
    }           
    
    
       
    /**
     * This method is used to run CPV flow in simulation mode
     */
    private void processFakeCpvTest() {
        // The simulated loop lasts up to 240000 ms (240 s). Each cycle shows the values as driven,
        // runs a fresh simulation engine, then shows the valves as closed.
        stopCpvTest = false;
        
        setSignals();
        createCpvResults();
        cpvResults.setStatus("evaptb.test.status.cpvCheck");
        rpmPid.setValue(1200);
        showcpvScreen();
        int counter = 1;
        tStart = System.currentTimeMillis();
        currentTime = System.currentTimeMillis();
        timeElapsed = currentTime - tStart;
        while (timeElapsed <= 240000 && !stopCpvTest) {
            cpvResults.setTimer(240000 - timeElapsed);
            ftpVPid.setValue((float)2.5);
            LOG.info("Timer is still {} ms so repeating cycle :  {} " , (System.currentTimeMillis() - tStart), counter++);
            evapCvPid.setValue(100);
            vbvPid.setValue(100);
            evapCpPid.setValue(14);
            EvapSimulationEngine engine = new EvapSimulationEngine(evapImpl, tStart);
            engine.setFtpDataBufferFrames(ftpDataBuffer);
            engine.start();
            LOG.info("ftp pressure - reached -2.3 kpa = {} ", engine.getFtpPressure());            
            LOG.info("Setting  CPV- 0 and VBV- 0");
            evapCpPid.setValue(0);
            vbvPid.setValue(0);
            evapCvPid.setValue(0);
            currentTime = System.currentTimeMillis();
            timeElapsed = currentTime - tStart;
        }
        cpvResults.setTimer(240000 - timeElapsed);
    }

    /**
     * Private method to implement the CPV logic
     * @throws ComplexToolException 
     * @throws InterruptedException 
     * @throws FdtCommsException 
     * @throws DataDecodingException 
     */

    private void processCPVTest() throws  FdtCommsException, InterruptedException, ComplexToolException, DataDecodingException {        
    	 CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
    	 BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
         ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(evapImpl.getApplication().getProcUid());
         //Acquire application Baton for ftdserver
         LOG.info("CPV Check baton handling");
         // No baton is acquired when there is no owner, no owning application, or the owner has
         // this procUid. A failed acquisition marks the lock free and returns before anything is
         // commanded.
         if (batonOwner == null || batonOwner.getApplication() == null || batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2123875")) {
        	 //Baton is not taken over
         } else if (!BatonManager.acquireApplicationBaton(evapImpl.getApplication(), false, applicationBatonListener)) {
        	 AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Baton has been released for application " + batonOwner.getApplication().getProcUid());
             applicationBatonListener.setLockFreeStatus(true);
        	 return;
         } else {
        	 AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Baton has been acquired for application " + batonOwner.getApplication().getProcUid());
        	 applicationBatonListener.setLockFreeStatus(false);
         }
         AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Start CPV Check");
        if (!runModule()) {
            return;
        }
        stopCpvTest = false;
        deviceError = false;
        testData = "Time (ms), Pressure (Pa): ";
        // Default duration in ms for the remaining-time display. The leak check can add 60000 ms,
        // and a result resets it to the current elapsed time plus 10000 ms.
        testLength = 80000; //80 sec
        // Creates the super signals that commandCPV and commandCVV look up later, so it has to run
        // before cpvCheckLogic.
        callInitialMethods();
        evapImpl.toolCounter("CPV Check");
        cpvCheckLogic();
        stopAndExit();
    }
    
    /**
     * Method to run the CPV logic
     * @throws DataDecodingException 
     * @throws FdtCommsException 
     */
    private void cpvCheckLogic() throws FdtCommsException, DataDecodingException{
        // First FTP reading, taken before the system is opened. The open check reads it again
        // once the CPV has opened.
        double ftpVoltage = readResponse(getSignal("FTP_V"));
        double ftpDelta = 0;
        // Set once the open check fails. It skips the leak check and the final valve commands for
        // that phase.
        boolean skip = false;
        boolean resultsSent = false;    //Used to make sure correct result was sent to SDD
        boolean reportSent = false;     //Used to make sure correct report was sent to SDD
               
        AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "CPV Check logic started at " + timeElapsed + " ms");
        // Busy-waits until 3 s after the timer started, so the t0 reading is taken at about 3000
        // ms.
        while(timeElapsed < 3000 && !stopCpvTest && !deviceError){ // 3sec pause at start                      
        	updateTimer();
        }    
        recordData("t0",timeElapsed,convertVtoPA(readResponse(getSignal("FTP_V"))));
        openEvapSystem(); //open CPV to Atm and wait 4 seconds
        // After opening to atmosphere this holds the reference pressure p0 in Pa. Later it is
        // overwritten with the final pressure minus p0.
        ftpDelta = convertVtoPA(readResponse(getSignal("FTP_V")));
        LOG.info("atmospheric pressure p0: " + ftpDelta);
            
        if(!skip){
        	AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"Start control check");
        	LOG.info("CPV Check - Check cpv open functionality");      
        	AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"CPV Check - Check cpv open functionality");            
        	cpvResults.setStatus("evaptb.test.status.cpvOpen");
        	commandCVV(100); // CVV to open and wait for .5 sec
        	addWait(500);
        	commandCPV(20); //open CPV slightly 
        	recordData("t1",timeElapsed,convertVtoPA(readResponse(getSignal("FTP_V"))));
        	ftpVoltage = readResponse(getSignal("FTP_V"));
        	// Waits until pressure falls below -1000 Pa, which is about 2.054 V, or until 40 s
        	// have elapsed since the start, stop or device error. For example, 2.5 V gives about
        	// -214.8 Pa, so the loop keeps waiting.
        	while(convertVtoPA(ftpVoltage) >= -1000 && timeElapsed < 40000 && !stopCpvTest && !deviceError){ //wait for vacuum up to 40 sec
        		ftpVoltage = readResponse(getSignal("FTP_V"));                
        		updateTimer();
        	}
        	LOG.info("ftpVoltage in Pa: " + convertVtoPA(ftpVoltage));
        	recordData("t2",timeElapsed,convertVtoPA(ftpVoltage));
        	// Both branches also need no stop and no device error, so an interrupted wait produces
        	// neither a pass nor a NO OPEN result.
        	if(convertVtoPA(ftpVoltage) < -1000 && !stopCpvTest && !deviceError){
        		cpvResults.setStatus("evaptb.test.status.cpvOpen.pass");
        		addWait(250);
        		commandCVV(0);        	
        	}else if(convertVtoPA(ftpVoltage) >= -1000 && !stopCpvTest && !deviceError){
        		// With p0 at -214.8 Pa and a final reading of -600 Pa, the delta is -385.2 Pa.
        		ftpDelta = convertVtoPA(ftpVoltage) - ftpDelta;
        		cpvResults.setStatus("evaptb.test.status.cpvOpen.fail");
        		cpvResults.setCpvCheckResult("NO OPEN");
        		evapImpl.setCpvResults("FAIL 12345.6789");
        		resultsSent = true;
        		evapImpl.configErrorReport("EVAPTB - Vacuum Unachieved","G2123875", new NullPointerException("Vacuum Unachieved Failure Path for data collection"),testData);
                reportSent = true;
                // Leaves 10 s of display time after the failure. The final catch-all loop runs
                // until then.
                testLength = timeElapsed + 10000; //10sec after failure
                skip = true;
        	}
        }



        if(!skip){
        	addWait(1000);
        	// The system is vented to atmosphere again before the leak check, so the leak check
        	// starts from p0 and not from the vacuum left by the open check.
        	openEvapSystem(); //open CPV to Atm and wait 4 seconds      
        	recordData("t3",timeElapsed,convertVtoPA(readResponse(getSignal("FTP_V"))));
        	AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"Start leak check");
        	commandCVV(100);
        	LOG.info("CPV Check - 20 second wait");
        	cpvResults.setStatus("evaptb.test.status.cpvCheck");
        	ftpVoltage = readResponse(getSignal("FTP_V"));
        	long timeAtStartofLeakCheck = timeElapsed;  
        	// The CPV stays at 0 while the CVV is open, so any vacuum that forms here is counted
        	// against the CPV. The wait lasts up to 20 s from the start of the leak check.
        	while(convertVtoPA(ftpVoltage) >= -1000 && timeElapsed < timeAtStartofLeakCheck + 20000 && !stopCpvTest && !deviceError){ //wait for vacuum up to 20 sec                
        		ftpVoltage = readResponse(getSignal("FTP_V"));
        		updateTimer();
        	}  
        	// The extension applies only if the full 20 s passed and pressure is still below -200
        	// Pa (about 2.508 V) but has not reached -1000 Pa. The extra window runs up to 80 s
        	// from the start of the leak check, and 60 s is added to the display length.
        	if(convertVtoPA(ftpVoltage) < -200 && timeElapsed >= timeAtStartofLeakCheck + 20000 && !stopCpvTest && !deviceError){ //pressure did not equalize by 20sec
        		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Extended leak check"); //wait an extra 60 sec
        		recordData("t4",timeElapsed,convertVtoPA(ftpVoltage));
        		cpvResults.setStatus("evaptb.test.status.addTime");
        		testLength = testLength + 60000;
        		LOG.info("adding 60 seconds to cpv check test length");
        		while(convertVtoPA(ftpVoltage) >= -1000 && timeElapsed < timeAtStartofLeakCheck + 80000 && !stopCpvTest && !deviceError){ //wait for vacuum up to 80 sec from start of leak check                
        			ftpVoltage = readResponse(getSignal("FTP_V"));
        			updateTimer();
        		}
        	}
        	// Delta against p0. For example, a final -1200 Pa with p0 at -214.8 Pa gives -985.2
        	// Pa.
        	ftpDelta = convertVtoPA(ftpVoltage) - ftpDelta;
        	recordData("t5",timeElapsed,convertVtoPA(ftpVoltage));
        	commandCVV(0);
        	// Vacuum below -1000 Pa with the CPV commanded closed is a leak result. Any other
        	// pressure without stop or device error is a pass.
        	if(convertVtoPA(ftpVoltage) < -1000 && !stopCpvTest && !deviceError){ // cpv is leaky; stop test
        		LOG.info("CPV Check Result - cpv is leaky");
        		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"CPV Check Result - cpv is leaky");
        		cpvResults.setStatus("evaptb.test.status.cpvFail");
        		cpvResults.setCpvCheckResult("FAIL");
        		evapImpl.setCpvResults("FAIL " + ftpDelta);
        		resultsSent = true;
        		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"CPV Check Result: FAIL " + ftpDelta + "pa");
        		evapImpl.configErrorReport("EVAPTB - CPV Leak","G2123875", new NullPointerException("CPV Failure Path for data collection"),testData);
                reportSent = true;
                testLength = timeElapsed + 10000; //10sec after failure
        	}else if(!stopCpvTest && !deviceError){
        		LOG.info("CPV Check Result - cpv is good");
        		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"CPV Check Result - cpv is good");
        		cpvResults.setStatus("evaptb.test.status.cpvPass");
        		cpvResults.setCpvCheckResult("PASS");
        		evapImpl.setCpvResults("PASS " + ftpDelta);
        		resultsSent = true;
        		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"CPV Check Result: PASS " + ftpDelta + "pa");
        		evapImpl.configErrorReport("EVAPTB - CPV Pass","G2123875", new NullPointerException("CPV Passing Path for data collection"),testData);
                reportSent = true;
                testLength = timeElapsed + 10000; //10sec after pass results
        	}
        }
        
        // The CPV is closed before the CVV, with 1 s between them and a 2 s settle afterwards.
        // This is skipped once stopped or on a device error.
        if(!stopCpvTest && !deviceError){
	        commandCPV(0);
	        addWait(1000);
	        commandCVV(0);
	        addWait(2000);
        }        
        // Only PASS and FAIL switch the status to finished, during the last 4000 ms. For example,
        // a pass at 50000 ms sets testLength to 60000, and the status changes after 56000 ms. NO
        // OPEN and ERROR keep their earlier status.
        while(timeElapsed < testLength && !stopCpvTest && !deviceError){//catch all in case unexpected results in cpv 
            updateTimer();
            if(timeElapsed > testLength - 4000 && (cpvResults.getCpvCheckResult().equals("PASS") || cpvResults.getCpvCheckResult().equals("FAIL"))){ //If result was determined
                cpvResults.setStatus("evaptb.test.status.testFinished"); //last few seconds of test
            }
        }
        if(deviceError){
        	LOG.info("CPV Check Result: Device Error in main logic");
        	AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"CPV Check Result: Device Error in main logic");
        	evapImpl.configErrorReport("EVAPTB - CPV Device Error","G2123875", new NullPointerException("CPV Check stopped early"),"deviceError: " + deviceError + " stopCpvTest: " + stopCpvTest);
        	reportSent = true;
        	// When the key-state popup returns true, comms stop and the method returns before the
        	// ERROR and abort fallbacks below.
        	if(evapImpl.getKsmService().showKeyStatePopup("KOEO")){
        		evapImpl.stopCommsSession();
                evapImpl.checkDeviceandCableConnection();
        		return;
        	}
        }
        // Runs only when no branch produced a result, meaning the test was stopped or hit a device
        // error before deciding.
        if(!resultsSent){ //Since evaptb results had not been sent to report screen
        	AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"CPV Check Result: Error");         
        	cpvResults.setCpvCheckResult("ERROR");      
        	evapImpl.setCpvResults("FAIL 9876.5432");
        }
        // Guarantees that every completed run, including a stopped one, sends exactly one of the
        // Vacuum Unachieved, Leak, Pass, Device Error or Aborted reports.
        if(!reportSent){ //Since no error failure report was sent
        	AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"CPV Check Result: Abort");  
        	evapImpl.configErrorReport("EVAPTB - CPV Aborted","G2123875", new NullPointerException("CPV Check stopped early"),"deviceError: " + deviceError + " stopCpvTest: " + stopCpvTest);
        }
        
    }
    /**
     * Method to close system, send report and return to main screen
     * @throws FdtCommsException 
     * @throws DataDecodingException 
     */
    private void stopAndExit() throws FdtCommsException, DataDecodingException{ 
    	LOG.info("CPV Check; stop process");
    	AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"CPV Check; stop process");
    	ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(evapImpl.getApplication().getProcUid());
        // The valves are returned to their start positions while the data buffer and session are
        // still running. It reads current values through readResponse, which depends on live comms
        // samples.
        initialPositionOfPids();
        stop();
        evapImpl.exitDiagSession();        
        evapImpl.stopCommsSession();
        evapImpl.clearSuperModuleControllerMap();
        
        if(cpvResults.getCpvCheckResult().equals("NO OPEN")){
        	String[] messages =
                {
                    " - " + Translator.getMessage("evaptb.popup.vacuumUnachieved1"),
                    " - " + Translator.getMessage("evaptb.popup.vacuumUnachieved2")
                };
        	SimplePopupRunnable.showPopup(Translator.getMessage("evaptb.test.cpv.openFail"), messages, "fdt.ok", true);  
        }
        
        evapImpl.checkKOEO();
        // Setting the flag here also ends the HMI update thread. The baton is released only after
        // that.
        stopCpvTest = true;
        //Release Application Baton For ftdserver
        getEvapAppViewInstance().removeExclusive();
        applicationBatonListener.setLockFreeStatus(true);
        
    }

    /**
     * Method to call the initial methods used in the cpv check including creating the CPV result for the screen advancing
     * to the VBVCheckScreen and setting the rpm to 1200
     * @throws DataDecodingException 
     * @throws FdtCommsException 
     */
    private void callInitialMethods() throws FdtCommsException, DataDecodingException{
        // The order matters. Signals are selected before the session registers them, and the
        // session must be running before pids are read or commanded. The screen creates
        // ftpDataBuffer, which the HMI thread writes to. The timer starts right before that thread
        // so its timestamps begin near zero.
        setSignals();            
        createSession(allSignals);
        createCpvResults();
        initialPositionOfPids(); //set CPV, CVV, VBV to starting positions
        setRPM(1200);
        showcpvScreen();
        startTimer();
        setFtpPressureAndVoltage();
        updateTimer();
    }

    /**
     * Method to initialize a object of cpvREsults as well as all pid objects to their default values
     * Also sets the current test status to start test
     */
    private void createCpvResults() {
        // A new results object and new pid objects are created on every run. The screen built
        // afterwards binds to these instances.
        cpvResults = new EvapTbResults();
        cpvResults.setCpvCheckResult("");
        rpmPid = new EvapTbPids();
        rpmPid.setSignalName("RPM");
        rpmPid.setUnit("RPM");
        cpvResults.setRpm(rpmPid);
        evapCpPid = new EvapTbPids();
        evapCpPid.setSignalName("EVAPCP");
        evapCpPid.setValue(0);
        evapCpPid.setUnit("%");
        cpvResults.setEvapCp(evapCpPid);
        evapCvPid = new EvapTbPids();
        evapCvPid.setSignalName("EVAPCV");
        evapCvPid.setValue(0);
        evapCvPid.setUnit("%");
        cpvResults.setEvapCv(evapCvPid);
        vbvPid = new EvapTbPids();
        vbvPid.setSignalName("EVBV");
        vbvPid.setValue(0);
        vbvPid.setUnit("");
        cpvResults.setVbv(vbvPid);
        ftpVPid = new EvapTbPids();
        ftpVPid.setSignalName("FTP_V");
        ftpVPid.setValue(0);
        ftpVPid.setUnit("V");
        cpvResults.setFtpV(ftpVPid);
        ftpPPid = new EvapTbPids();
        ftpPPid.setSignalName("EVAP_VP");
        ftpPPid.setUnit("psi");
        ftpPPid.setValue(0);
        cpvResults.setFtpP(ftpPPid);
        // At this point testLength is the run's default (80000 ms on a vehicle run), so the screen
        // shows the full duration before the timer starts.
        cpvResults.setTimer(testLength);  
        cpvResults.setStatus("evaptb.test.status.testStart"); //Vehicle connected but no test running
    }

    /**
     * Calls to instantiate a new VBVCheckScreen object and show the screen while passing in the FTP signal, CPV signals as well as cpvResults
     */
    private void showcpvScreen() {
        VbvScreenSignals ftpSignal = new VbvScreenSignals();
        LOG.info("ftp Signal: " + signalsMap.get("FTP_V"));
        // Creates the buffer that the HMI thread appends pressure samples to. It has to exist
        // before setFtpPressureAndVoltage starts.
        VbvScreenData ftpSignalValues = new VbvScreenData(signalsMap.get("FTP_V"),"",-2500,1500,10,-1000,2160,"DIGITAL","OUTSIDE");
        ftpSignal.setVbvScreenData(ftpSignalValues);
        float didValue = 0;
        ftpSignal.setMeasuredValue(didValue);
        ftpSignal.setOriginalMeasuredValue(didValue);
        ftpDataBuffer = new FTPDataBuffer();        
        VbvCheckScreen vbvCheckScreen = new VbvCheckScreen(evapImpl,ftpSignal,cpvResults,ftpDataBuffer);
        // The view the check screen makes exclusive; the stop releases it, even once its tab closed.
        getEvapAppViewInstance();
        vbvCheckScreen.showScreen();
    }


    /**
     * Filters out the signals from the signalList and puts them in a map so they can be accessed quicker.
     * @return allSignals List containing just the required signals
     */
    private List<Signal> setSignals() {   
        String[] requiredCPVSignals;
        // EVBV is requested only when the vehicle supports the VBV DID. Without it,
        // getSignal("EVBV") returns null.
        if(evapImpl.isDIDsupported("VBV")){
            requiredCPVSignals = new String[] {"RPM", "EVAPCP", "EVAPCV", "EVBV", "FTP_V", "RPM_DSD", "EVAP_VP"};
        } else {
            requiredCPVSignals = new String[] {"RPM", "EVAPCP", "EVAPCV", "FTP_V", "RPM_DSD", "EVAP_VP"};
        }
        List<Signal> signals = evapImpl.getSignalList();
        // allSignals and signalsMap are cleared first, so each call, for example a retest, holds
        // the matching signals once. getSignal returns the first match.
        allSignals.clear();
        signalsMap.clear();
        for (Signal signal : signals) {
            if (Arrays.asList(requiredCPVSignals).contains(signal.getSignalId())) {
                LOG.info("setSignal: " + signal);
                signalsMap.put(signal.getSignalId(), signal);
                allSignals.add(signal);
            }
        }
        // An empty signal list from the application is handled as a tool error unless the test is
        // already stopped.
        if (signals.isEmpty() && !stopCpvTest) {  
        	LOG.info("  setSignals -Handle  ");
            handleCPVCheck();
        }
        return allSignals;
    }

    /**
     * The method checks the KOER requirement to ensure that we are in the correct KOER
     * @return false when the tool was stopped, so the check must not go on
     */
    private boolean runModule() {
    	AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"Checking keystate for KOER");
        // If the RPM check fails and the key-state check also fails, the tool application and its
        // device connection are stopped.
        boolean rpmCorrect = evapImpl.readRPMvalue(true);
        if (!rpmCorrect) {
            boolean check = evapImpl.checkKSM();
            if (!check) {
                evapImpl.getComplexToolApplication().stopAll();
                evapImpl.getComplexToolApplication().closeDeviceConnection();
                return false;
            }
        }
        return true;
    }

    /**
     * Method to move CPV, CVV and VBV to the starting position with CPV and CVV at off and VBV at on.
     * @throws DataDecodingException 
     * @throws FdtCommsException 
     */
    private void initialPositionOfPids() throws FdtCommsException, DataDecodingException {
    	AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"Initializing CPV/CVV/VBV to starting position");
        // The value is read as an absolute value and truncated to int, so any reading whose
        // magnitude is below 1 counts as already closed and no command is sent.
        int cpvValue = (int) Math.abs(readResponse(getSignal("EVAPCP")));
        SuperSignal cpvSuperSignal = new SuperSignal(getSignal("EVAPCP"));
        // Registers the super signal that commandCPV retrieves later from superSignals.
        superSignals.put(getSignal("EVAPCP"),cpvSuperSignal);
        if(cpvValue != 0){
            requestIoControl(cpvSuperSignal,getConvertedValue(getSignal("EVAPCP"),0));
            evapCpPid.setValue(0);
        }
        
        int cvvValue = (int) Math.abs(readResponse(getSignal("EVAPCV")));
        SuperSignal cvvSuperSignal = new SuperSignal(getSignal("EVAPCV"));
        superSignals.put(getSignal("EVAPCV"),cvvSuperSignal);
        if(cvvValue != 0){
            requestIoControl(cvvSuperSignal,getConvertedValue(getSignal("EVAPCV"),0));
            evapCvPid.setValue(0);
        }
        
        // Any exception while reading or commanding EVBV is treated as the vehicle having no VBV.
        // In that case the pid shows 50, the same as the unsupported branch.
        if(evapImpl.isDIDsupported("VBV")){         
            try{
                LOG.info("Try; Set VBV to open");
                AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"Try; Set VBV to open");                
                int vbvValue = (int) Math.abs(readResponse(getSignal("EVBV")));
                SuperSignal vbvSuperSignal = new SuperSignal(getSignal("EVBV"));
                superSignals.put(getSignal("EVBV"),vbvSuperSignal);
                vbvPid.setValue(vbvValue);
                if(vbvValue != 100){
                	requestIoControl(vbvSuperSignal,getConvertedValue(getSignal("EVBV"),100));
                    vbvPid.setValue(100);
                }                
            }catch (Exception e){
                LOG.info("Catch; No VBV on vehicle, "+e);
                vbvPid.setValue(50);
            }
            } else {
            LOG.info("No VBV on vehicle, ");
            AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),"No VBV on vehicle");
            vbvPid.setValue(50);
        }
    }


    /**
     * Adds a wait to later in the test
     * @param timer value added to current timestamp to create a goal
     * @return always true
     */
    public boolean addWait(int timer){
        long finishTime = System.currentTimeMillis() + timer;
        while(System.currentTimeMillis() < finishTime && !stopCpvTest && ! deviceError){
            updateTimer();
        }
        return true;
    }

    /**
     * Method used to update the times elapsed value and send the result to the result screen
     */
    public void updateTimer(){
        currentTime = System.currentTimeMillis();
        timeElapsed = currentTime - tStart;
        // The value goes negative once the elapsed time exceeds testLength.
        cpvResults.setTimer(testLength - timeElapsed); //Set timer to desplay remaining time to end of test        
    }

    /**
     * Takes in an integer value that represents the desired rpm and creates an IO control request to raise the rpm value.
     * @param targetRPM target RPM
     * @throws FdtCommsException
     */
    private void setRPM(int targetRPM) throws FdtCommsException {
    	AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "Setting RPM to " + targetRPM);
        Signal rpmSignal = getSignal("RPM_DSD");
        ByteCollection newRaw = getConvertedValue(rpmSignal, targetRPM);
        SuperSignal superSignal = new SuperSignal(rpmSignal);
        superSignals.put(rpmSignal,superSignal);
        requestIoControl(superSignal,newRaw);        
    }

    /**
     * Simply saves the current time to test start variable.
     */
    private void startTimer() {
        // Also serves as the zero point for the HMI thread's pressure samples.
        tStart = System.currentTimeMillis();
    }

    /**
     * Method to command the cpv to a specified duty cycle
     * @param dutyCycle the duty cycle that cpv should be at (0% is closed and 100% is fully open)
     */
    private void commandCPV(int dutyCycle){
        LOG.info("CPV Check - Command CPV to " + dutyCycle + "%");
        // Needs the super signal that initialPositionOfPids registered. The pid shown on screen is
        // updated whether or not the command succeeded.
        requestIoControl(superSignals.get(getSignal("EVAPCP")),getConvertedValue(getSignal("EVAPCP"),dutyCycle));
        evapCpPid.setValue(dutyCycle);
    }

    /**
     * Method to command the cvv a specified duty cycle
     * @param dutyCycle the duty cycle that cvv should be at
     */
    private void commandCVV(int dutyCycle){
        LOG.info("CPV Check - Command CVV to " + dutyCycle + "%");        
        requestIoControl(superSignals.get(getSignal("EVAPCV")),getConvertedValue(getSignal("EVAPCV"),dutyCycle));
        evapCvPid.setValue(dutyCycle);
    }

    /**
     * Method to open the evap system to atmosphere by commanding CPV and CVV to 0
     * Wait for 4 seconds
     * @throws FdtCommsException 
     */
    private void openEvapSystem() throws FdtCommsException{
    	// Closes the CPV before the CVV, 500 ms apart, then allows 4 s for the pressure to
    	// equalize.
    	addWait(500);
    	cpvResults.setStatus("evaptb.test.status.openToAtm");
    	commandCPV(0);
    	addWait(500);
    	commandCVV(0);
    	addWait(4000);
    }

    /**
     * Finds the signal in the list of signals based on the signal ID passed in.
     * @param id signal ID identifier
     * @return the signal if found or a null value
     */
    private Signal getSignal(String id) {
        // Matches ignoring case and returns the first entry, or null when the ID was not selected
        // by setSignals.
        for (Signal entry : allSignals) {
            if (entry.getSignalId().equalsIgnoreCase(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Method used for commanding the signal. Uses a superSignal and passes in the value the signal should be commanded to.
     * Logs the request if the command was not successful.
     * @param superSignal SuperSignal for the specific signal
     * @param newValue value the pid should be commanded to
     */
    private void requestIoControl(SuperSignal superSignal, ByteCollection newValue) {
        // A failed I/O control only produces log lines, and the caller carries on.
        superSignal.setValue(newValue);
        boolean result = evapImpl.enterIOControl(superSignal);
        if (!result && !stopCpvTest) {
        	LOG.info("  Request I/O control -Handle  ");
            LOG.info("superSignal: "+superSignal+" newValue: "+newValue);
        }
    }

    /**
     * Calls method to get the converter for the current signal and then converts the value to a byte collection
     * @param signal the signal that you are getting the byte collection for
     * @param newValue the new value that it should be set to
     * @return ByteCollection newRaw
     */
    private ByteCollection getConvertedValue(Signal signal, int newValue) {
        // Returns null when the converter's signal is not a CommsSignal or when encoding fails.
        // The value is encoded as an Integer sized to the DID byte length.
        CommsSignal commsSignal = null;
        ByteCollection newRaw = null;
        Converter<?> converter = getConverter(signal);
        com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal converterSignal = converter.getSignal();
        if (converterSignal instanceof CommsSignal) {
            commsSignal = (CommsSignal) converterSignal;
        }

        try {
            if (commsSignal != null) {
                DataTypeConverter<Integer> codec = new DataTypeConverter(commsSignal.getSubField(), Integer.class, null);
                newRaw = codec.encode(newValue, (int) commsSignal.getDid().getByteSize());
            }

        } catch (DataEncodingException e) {
            LOG.error("encodeDoubleValue failed", e);
        } catch (DiagnosticServerException e) {
            LOG.error("Unable to get codec for signal", e);
        }

        return newRaw;
    }

    /**
     * Retrieves the requested module controller
     * @param nodeAddr the address of the module you want the controller for
     * @return superControlMod class for the desired controller
     */
    private SuperModuleController getModuleController(int nodeAddr) {
        SuperModuleController superControlMod = null;
        try {
            superControlMod = new SuperModuleController(nodeAddr, evapImpl.getModuleController(nodeAddr), true);
        } catch (FdtCommsException e) {
        	LOG.error("Failed to access Super Module Controller !!", e);
        }
        return superControlMod;
    }

    /**
     * This creates the commsSession while registering the signals you desire to be used and then starts the session.
     * Also from here calls the startDatabuffer thread to parse data from comms
     * @param signals List containing all signals that will be used in the session
     * @throws FdtCommsException
     */
    private void createSession(List<Signal> signals) throws FdtCommsException {
        // The comms session must be running and extended before the stream is created. Converters
        // are attached after processApplicationSignal has filled appSignals, and the data buffer
        // starts last so samples only arrive once they have signals to update.
        LOG.info("Create Session"); 
        evapImpl.setSingleRateSignals(signals);
        evapImpl.createCommsSession();
        evapImpl.getSession().getConfiguration().setMaxDid(2016l, 2);
        LOG.info("MaxDid is set: "+ evapImpl.getSession().getConfiguration().getMaxDid(2016l));
        boolean startSession = evapImpl.startCommsSession();
        if (!startSession && !stopCpvTest) {
        	LOG.info("  Create Session Failed  -Handle  ");
            handleCPVCheck();
            return;
        }            
        startExtendedSession();

        Stream stream = evapImpl.getSession().createStream();
        // Set signals in session
        StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));
        processApplicationSignal(signals, streamVariable);

        for (ApplicationSignal signal : appSignals) {
            evapImpl.setConverterForAppSignal(signal);
        }
        startDatabuffer();

    }
    
    /**
     * Request for extended sessions for the specified Module controller using the Module ID
     * @throws FdtCommsException
     */
    private void startExtendedSession() throws FdtCommsException {        
        // The extended session is entered directly and then also flagged on a new
        // SuperModuleController for the same address.
        evapImpl.getModuleController(getModuleAddress()).enterDiagnosticSession(SessionName.EXTENDED, false);        
        SuperModuleController moduleController = getModuleController(getModuleAddress());
        moduleController.setExtendedSession(true);
               
    }
    
    /**
     * Returns the Module Id
     * @return Module Id
     */
    private int getModuleAddress() {
        return 0x7E0;
    }

    /**
     * Based on the signal requested, returns that pid value as a double
     * @param signal signal for pid that you want information on
     * @return double value for the current value of the pid
     */
    private Double readResponse(Signal signal) {
        // Returns null when no application signal matches or its variable is not a FloatVariable.
        // Callers assign the result to a double, so in that case Java unboxing throws
        // NullPointerException.
        for(ApplicationSignal appSignal : appSignals) {
            if(signal.getSignalId().equalsIgnoreCase(appSignal.getSignalID())) {
                Variable appVariable = appSignal.getAppVariable();
                if(appVariable instanceof FloatVariable) {
                    FloatVariable floatVar = (FloatVariable) appVariable;
                    return floatVar.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Returns the converter based on the requested signal
     * @param signal the signal for which you want the converter for
     * @return converterObject the correct converter object for the pid
     */
    private Converter<?> getConverter(Signal signal) {
        Object converterObject = null;
        // A unit converter is used when the user has a preferred unit. Otherwise the default
        // converter is created. A failure is logged and null is returned.
        Unit cachedUnit = Common.getUserUnit(signal, evapImpl.getApplication());
        try{
            if (cachedUnit != null){
                converterObject = getCommsService().createUnitConverter(signal, cachedUnit);
            } else {
                converterObject = getCommsService().createConverter(signal);
            }
        } catch (Exception e){
            LOG.error(e.getMessage(), e);
        }
        return (Converter<?>) converterObject;
    }

    /**
     * This method is used to create the data buffer worker thread that gets comms data.
     */
    private void startDatabuffer() {
        LOG.info("Starting dataBuffer Thread from - U");
        // The worker is created once per start and registers this object as its listener. stop()
        // clears it, so the next run builds a new one.
        if (dataBufferReaderWorker == null) {
            dataBufferReaderWorker = new DataBufferReaderWorker(stream);
            dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }
        dataBufferReaderWorker.start();
    }

    /**
     * Simple method to stop and nullify the dataBufferReaderWorker thread
     */
    public void stop() {
        if (dataBufferReaderWorker != null) {
            dataBufferReaderWorker.stop();
        }
        dataBufferReaderWorker = null;

    }

    /**
     * Returns the comService if it exists otherwise creates the commsService
     * @return commsService
     */
    private Comms getCommsService() {
        if (commsService == null) {
            try {
                commsService = ServiceManagerFactory.getInstance().getServiceManager().getService(Comms.class);
            } catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
                LOG.error("getCommsService failed", e);
            }
        }
        return commsService;
    }

    @Override
    public void processMeasurementSample(MeasurementSample measurementSample) {

    }

    @Override
    public void processCommsSample(VehicleCommsSample vehicleCommsSample) {
        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : vehicleCommsSample.getSignals()) {
            // Locks appSignals while updating, since the command thread and the HMI thread read
            // the same signals.
            synchronized (appSignals) {
                for (ApplicationSignal signal : appSignals) {
                     signal.updateSignal(vehicleCommsSample, dataAqSignal);
                }
            }
        }

    }
    
    /**
     * Used to store the test data to data collection
     * @param timeVal label for which data point on graph you are saving
     * @param timestamp time the saved data point was made
     * @param pressureVal the pressure at that time stamp
     */
    public void recordData(String timeVal, long timestamp, double pressureVal){
        // Rounds to at most three decimals. For example, -214.80447 is stored as -214.804 and
        // appended as "t0:3000,-214.804; ".
        DecimalFormat decimalFormat=new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
        Double roundedPressure =Double.parseDouble(decimalFormat.format(pressureVal));
        AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(),  timeVal+": "+timestamp + "ms, " + roundedPressure + "Pa");
        testData = testData + timeVal+":"+timestamp + "," + roundedPressure + "; ";
    }

    /**
     * This method is called when communication with the vehicle fails during testing.
     * Stops the session, shows an error popup and stops the application.
     */
    public void handleCPVCheck() {
    	// Does nothing once a device error is set, because the device-error path reports and stops
    	// on its own.
    	if(!deviceError){
    		AuthorLogUtil.createAuthorLogInfo(evapImpl.getApplication(), "EVAPTB - CPV Check: Handling CPV check error");
    		stop();
    		evapImpl.stopCommsSession(); 
    		String[] messages = { Translator.getMessage("fdt.tool.issue"), Translator.getMessage("fdt.tool.exit")};
    		SimplePopupRunnable.showPopup(Translator.getMessage("app.error"), messages, "fdt.close", true);    		
            evapImpl.getComplexToolApplication().stopAll();
    	}
    }

    /**
     * For logging and notifying SDD upon error.
     */
    public void logError() {
        Exception exception = new Exception("Service 22 error for Evap Toolbox application");
        AuthorLogUtil.createAuthorErrorLogSnapshot(evapImpl.getApplication(), "CPV Check; General Error", exception);
        AuthorLogUtil.storeApplicationError(
                evapImpl.getApplication(),
                exception,
                ApplicationState.APP_ERROR,
                Severity.MEDIUM,
                ApplicationStateSubtype.TEST_FAIL
            );
    }

    /**
     * Retrieves the errorEvent from comms and handles it by displaying popup and updating variables accordingly
     * @param errorEvent error event broadcasted from comms
     * @throws VCIException
     */
    @Override
    public void processError(ErrorEvent errorEvent) throws VCIException {
        LOG.error("  ErrorEvent Received : {}", errorEvent);
        stop();
        // The popup is shown only for errors ending in ArrayIndexOutOfBoundsException. Every error
        // sets deviceError and then throws.
        if (errorEvent.getMessage().endsWith("ArrayIndexOutOfBoundsException")) {
            String[] message = {Translator.getMessage("evap.daq.error")};
            if (SimplePopupRunnable.showPopup(Translator.getMessage("app.error"), message, "fdt.close", true)) {
                evapImpl.stopCommsSession();
                evapImpl.getComplexToolApplication().stopAll();
            }
        }

        deviceError = true;
        throw new VCIException(" Device Disconnected !!!!!!!");
    }

    /**
     * Method outputs to the log the receival of a negative response error and handles it by stopping the test,
     * logging the error and handling the CPV check error
     * @param negativeResponseEvent the negative response event received from comms
     */
    @Override
    public void processNegativeResponse(NegativeResponseEvent negativeResponseEvent) {
        LOG.error("Negative Response Received  : {}", negativeResponseEvent);
        stop();
        logError();
        handleCPVCheck();
    }

    /**
     * Method outputs to the log the receival of a no response error from comms and handles it by stopping the test and,
     * if the device is still connected, logging the error and handling the CPV check error; otherwise flags a device error
     * @param noResponseEvent the no response event sent from comms
     */
    @Override
    public void processNoResponse(NoResponseEvent noResponseEvent) {
        LOG.error("  No Response Received  : {}", noResponseEvent);
        stop();
        int vol = evapImpl.getComplexToolApplication().getBatteryVoltage();
        // A missing response counts as a comms fault only if the VCI is connected, battery voltage
        // is above 8 and ignition is not KEY_OFF. Otherwise it is treated as a device error, which
        // ends the test loops.
        if (Common.checkVciDeviceConnection() && vol > 8 && !evapImpl.getKsmService().getCurrentIgnitionState().equals("KEY_OFF")) {
            LOG.info("Device is connected Handling No Response");
            logError();
            handleCPVCheck();
        }
        else {
            deviceError = true;
        }
    }

    @Override
    public void processRecording(RecordingEvent recordingEvent) {

    }

    @Override
    public void processTrigger(TriggerEvent triggerEvent) {

    }

    @Override
    public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent) {

    }

    @Override
    public void retestCpvTool(String selectedTool) {
        startCpvTool(selectedTool);
    }

    @Override
    public void stopCpvTool(String selectedTool) {
        LOG.info("Setting CPV check stop flag");
        stopCpvTest = true;
    }

    /**
     * Method to convert measured FTP voltage to pressure.
     * @param voltage the data point received from comms on pressure
     * @return the given data point but converted to pa from raw voltage
     */
    private double convertVtoPA(double voltage){
        // Linear FTP transfer. 0 V gives -4614 Pa, 2.5 V gives about -214.8 Pa, and -1000 Pa
        // corresponds to about 2.054 V.
        return -4614 + (voltage * 1759.678212);
    }
    /**
     * This method starts a thread to set the FTP pressure and voltage values on the screen.
     * Also gets the FuelTankPressureData class object and adds the data to the dataFrame for the pressure
     * every 10ms.
     */
    private void setFtpPressureAndVoltage(){
        new Thread(new Runnable(){
            @Override
            public void run(){
                // Polls about every 10 ms until stop or device error. Each pass updates the RPM,
                // voltage and pressure pids and appends a sample timestamped from tStart to
                // ftpDataBuffer.
                while (!stopCpvTest && !deviceError) {
                    try {
                        Thread.sleep(10); //every 10 ms update timer counter and HMI
                    } catch (InterruptedException e) {
                        LOG.error(" Updating HMI Failed", e);
                    }
                    long currentMs = System.currentTimeMillis(); //start time stamp
                    double ftpVoltage = readResponse(getSignal("FTP_V"));
                    int rpm = (int) Math.round(readResponse(getSignal("RPM")));
                    rpmPid.setValue(rpm);
                    ftpVPid.setValue((float) ftpVoltage);
                    double ftpPressure = convertVtoPA(ftpVoltage);
                    ftpPPid.setValue((float) convertVtoPA(ftpVoltage));
                    

                    fuelTankPressureData = new FuelTankPressureData(currentMs - tStart,
                            (float) ftpPressure);
                    cpvResults.setFuelTankPressureData(fuelTankPressureData);

                    ftpDataBuffer.add(fuelTankPressureData);
                }

                Thread.currentThread().interrupt();
            }
        }).start();
    }
}
