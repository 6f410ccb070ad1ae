/*
 * Runs one diesel high-pressure fuel test against the PCM at node 0x7e0. runModule makes live
 * vehicle checks, processModule picks and packages the signals, createSession checks preconditions
 * and opens the stream, and one of three routines runs the test and tears it down. The logic value
 * from DieselHpftImpl ("offboard" or "onboard") decides which signal subset, signal processor and
 * routine are used, and the onboard case also depends on FD94 support. State passes through
 * fields: the relief flag set in runModule steers signal selection, allSignals and hpSignals
 * filled in processModule feed createSession, and the processors built there are started and
 * stopped by the routines. The calls must run in that order, since the routines use processors
 * that only createSession assigns.
 */
package com.melbevan.fdt.application.dieselhpft.systemselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;
import com.melbevan.fdt.application.dieselhpft.common.BuildUpDropDownCalc;
import com.melbevan.fdt.application.dieselhpft.common.HPIOControl;
import com.melbevan.fdt.application.dieselhpft.common.HPParameterSelectValue;
import com.melbevan.fdt.application.dieselhpft.common.HPRoutine;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemSelect extends ModuleFramePackaging {

    private static final Logger LOG = LoggerFactory.getLogger(SystemSelect.class);
    /**
     * Shared application object; every step reads its settings and flags from it and sends comms,
     * logging and HMI calls through it.
     */
    private final DieselHpftImpl dieselHPFT;
    /**
     * Assigned in createSession only for the offboard logic; offboardRoutine starts it and
     * releaseSession stops it when present.
     */
    private ProcessHPSignalsManual processSignalsManual;

    /**
     * Assigned in createSession only for the onboard logic; both onboard routines start and stop
     * it, and stopOnboardDaq checks it for null first.
     */
    private ProcessHPSignalsOnBoard processSignalsOnboard;

    /**
     * Built on the first createSession call and reused afterwards, so the logic and signal list
     * given to its constructor come from that first call; later calls pass fresh values only to
     * intializeTempDidLists.
     */
    private ProcessPreConditions processPreConditions;
    /**
     * Set by checkForRPMsettle for the module address and used there to read the RPM DID.
     */
    private ModuleController moduleController;
    /**
     * Created in createSession from the comms session; it is cleared before being wrapped and
     * again before the routine starts.
     */
    private Stream stream = null;
    private StreamVariable streamVariable = null;
    /**
     * Full list from setSignals, replaced on each processModule call and given to the precondition
     * checks.
     */
    private List<Signal> allSignals = new ArrayList<Signal>();
    /**
     * Subset chosen for the active logic, in the order of the selected list, and handed to the
     * signal processor in createSession; it is cleared and refilled in place rather than replaced.
     */
    private List<Signal> hpSignals = new ArrayList<Signal>();


    /**
     * Created lazily by getHPParameterSelectValue.
     */
    private HPParameterSelectValue hpParameterSelectValue;

    // 62476 engine rpm
    static final int ENGR_RPM = 0xf40c;

    // 1128 fuel rail pressure
    static final int FUEL_RAIL = 0x468;

    // 62469 ect
    static final int ECT = 0xf405;

    // 62537 Accelerator pedal position D
    static final int ACC_PED_OFFBOARD = 0xf449;

    // 2324 Accelerator pedal position sensor 1
    static final int ACC_PED_ONBOARD = 0x914;

    // 2331 Accelerator pedal position mode
    static final int ACC_PED_RELATIVE = 0x91b;

    // 962 fuel volume control valve
    static final int FUEL_VOLUME = 0x3c2;

    // 11008 brake pedal position
    static final int BRAKE_INPUT = 0x2b00;

    // 1314 fuel rail temperature
    static final int FUEL_TEMP = 0x522;

    // 38913 air conditioning clutch
    static final int PCM_BITMAP = 0x9801;

    // 38913 alternative air conditioning DID
    static final int PCM_AC = 0x9801;

    // 988 desired fuel rail pressure
    static final int PRESSURE_COMMAND = 0x3dc;


    // 62573 fuel pressure control
    static final int FUEL_PRESS_CONTROL = 0xf46d;

    // 963 fuel pressure control valve
    static final int FUEL_PRESS_RELIEF = 0x3c3;

    // 962 fuel volume control valve
    static final int FUEL_VOLUME_CONTROL = 0x3c2;

    // 62567 engine coolant temp
    static final int ENGR_COOLANT = 0xf467;

    // 1046 IO Control
    static final int ENGR_INPUT_OUTPUT = 0x416;

    /**
     * Compared with getHpftLogicVal using equals; processModule treats any other value as onboard
     * when choosing signals, whereas createSession needs exactly HP_ROUTINE_ONBOARD to build the
     * onboard processor.
     */
    static final String HP_ROUTINE_MANUAL = "offboard";

    static final String HP_ROUTINE_ONBOARD = "onboard";

    /**
     * Starts true and turns false only when runModule fails to read FUEL_PRESS_RELIEF, after which
     * the onboard selector puts FUEL_TEMP in slot 2 instead. When runModule skips its reads (fake
     * connection or test mode) it stays true.
     */
    private boolean FuelPresRelief = true;

    static final int PCM_NODE_ADDR = 0x7e0; // PCM node address

    /**
     * Prefix followed by the ECT value, used in both the logger and author log lines of the
     * onboard routines.
     */
    private static final String ECT_CELCIUS = "Getting Build Drop Time - ECT Celcius:";

    /**
     * Same text goes to the logger and the author log before the routine results are read.
     */
    private static final String ROUTINE_RESULT = "Get routine results from SystemSelect";

    /**
     * Logged to both the logger and the author log on every early-exit path.
     */
    private static final String TEST_ABORT = "User initiated test abort";


    /**
     * Hands the application to ModuleFramePackaging, which supplies the doModuleFramePackaging
     * used in processModule, and keeps a typed reference of its own.
     */
    public SystemSelect(DieselHpftImpl dieselHPImpl) {

        super(dieselHPImpl);
        this.dieselHPFT = dieselHPImpl;
    }

    /**
     * Created on the first call with this instance as its argument and returned unchanged
     * afterwards; the null check is not synchronized.
     */
    public HPParameterSelectValue getHPParameterSelectValue() {
        if (this.hpParameterSelectValue == null) {
            this.hpParameterSelectValue = new HPParameterSelectValue(this);
        }
        return this.hpParameterSelectValue;
    }

    public DieselHpftImpl getDieselHPFT() {
        return this.dieselHPFT;
    }

    /**
     * The live vehicle checks run only when the connection is real and the app is not in test
     * mode; processModule runs in every other case. Any of the four checked exception types from
     * processModule ends the run: stop all, stop comms, close the device connection, then log.
     */
    public void runModule() {
        if (!Common.checkFakeConnection() && !this.dieselHPFT.isTest()) {

            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Read RPM value");
            boolean rpmCorrect = this.dieselHPFT.readRPMvalue(true);
            // If the RPM check fails, the key state decides whether to stop.
            if (!rpmCorrect) {
                AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Check key state");
                boolean check = this.dieselHPFT.checkKSM();
                if (!check) {
                    // Both calls run before returning, so processModule never runs after a failed
                    // key state check.
                    this.dieselHPFT.getComplexToolApplication().stopAll();
                    this.dieselHPFT.getComplexToolApplication().closeDeviceConnection();
                    return;
                }
            }

            try {
                LOG.info("read AC did");
                AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Read AC did");
                // Only the outcome matters: if reading DID 2459 fails with FdtCommsException the
                // AC DID is set to PCM_AC, and on success the value read is discarded and the AC
                // DID is left as it was.
                this.dieselHPFT.readDid(2459);
            }
            catch (FdtCommsException e) {
                this.dieselHPFT.setAcDID(PCM_AC);
                AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Unsupported AC DID use alternative");
            }
            try {
                LOG.info("read fuel pressure relief");
                AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Read fuel pressure relief");
                // A failure here clears the relief flag, so the onboard selector uses FUEL_TEMP in
                // slot 2.
                this.dieselHPFT.readDid(FUEL_PRESS_RELIEF);
            }
            catch (FdtCommsException e) {
                setFuelPresRelief(false);
                AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Unsupported pressure relief DID use alternative");
            }
        }

        try {
            processModule();
        }
        catch (VehicleServiceException | DataDecodingException | ComplexToolException | FdtCommsException e) {

            // Teardown order is stop the tool application, stop comms, then close the device
            // connection; the exception is logged and not rethrown, so runModule returns normally.
            this.dieselHPFT.getComplexToolApplication().stopAll();
            this.dieselHPFT.stopComms();
            this.dieselHPFT.getComplexToolApplication().closeDeviceConnection();
            LOG.error("processModule failed", e);
            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "processModule failed: " + e);

        }
    }

    /**
     * Processes the PCM module, builds its rapid rate packets and starts the session.
     * 
     * @throws ComplexToolException
     * @throws DataDecodingException
     * @throws VehicleServiceException
     * @throws FdtCommsException
     */
    public void processModule() throws VehicleServiceException, DataDecodingException, ComplexToolException,
            FdtCommsException {
        LOG.info("HPFT diesel process Module");
        AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "HPFT diesel process Module");

        // The lookup is for the single configured module address; only a returned module at
        // PCM_NODE_ADDR is processed, so with no such module nothing is packaged in the loop.
        List<Integer> addressList = new ArrayList<>();
        addressList.add(this.dieselHPFT.getModuleAddress());
        List<Module> modules = this.dieselHPFT.getModulesAndSystems().getModules(addressList);

        for (Module module : modules) {

            if (module.getNodeAddress() == PCM_NODE_ADDR) {
                Application application = this.dieselHPFT.getComplexToolApplication().getApplication();
                // Both limits stay 0 when getMDXHelper returns null, and those zeros reach
                // doModuleFramePackaging unchanged.
                long maxActivePeriodicIds = 0;
                long maxPeriodicIdSize = 0;
                try {
                    MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), application);
                    if (mdxHelper != null) {
                        maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                        maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();
                    }
                }
                catch (MdxResolutionException e) {
                    LOG.error("Cannot retrieve Command Invoker or Mdx Helper");
                    // Wrapped so the failure leaves as a VehicleServiceException, which runModule
                    // handles.
                    throw new VehicleServiceException("Cannot retrieve Command Invoker or Mdx Helper", e);
                }

                // The module is added to the selected modules on each call, with no check for an
                // earlier entry.
                this.dieselHPFT.getSelectedModules().add(module);

                HmiComplexToolApplication hpApp = this.dieselHPFT.getComplexToolApplication();

                BusyScreen busyScreen = null;
                // Created in every case but shown only outside test mode; the finally block still
                // calls closeBusyScreen on it.
                busyScreen = new BusyScreen(hpApp);
                if (!this.dieselHPFT.isTest()) {
                    busyScreen.showBusyScreen(Translator.getMessage("dieselhpft.title"),
                        Translator.getMessage("application.please.wait"));
                }
                try {
                this.dieselHPFT.getRapidRateNodeAdds().add(module.getNodeAddress());

                List<Signal> signals = setSignals(module);
                // Replaced on each call, as hpSignals is below.
                this.allSignals = new ArrayList<>(signals);

                List<SignalDetails> signalDetailsList = new ArrayList<>();
                for (Signal signal : signals) {
                    // Each Signal is wrapped so the selectors can set a packet position on it.
                    signalDetailsList.add(new SignalDetails(signal));
                }
                List<SignalDetails> finalSignals = null;
                // An exact match with HP_ROUTINE_MANUAL picks the offboard list; every other
                // value, including HP_ROUTINE_ONBOARD, picks the onboard list.
                if (this.dieselHPFT.getHpftLogicVal().equals(HP_ROUTINE_MANUAL)) {
                    AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Starting Test Logic: OFFBOARD");
                    LOG.info("OffBoard Logic");
                    finalSignals = createFinalListOfSignalsForHpftLogicOneManual(signalDetailsList);
                }
                else {
                    AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Starting Test Logic: ONBOARD");
                    LOG.info("OnBoard Logic");
                    finalSignals = createFinalListOfSignalsForHpftLogicTwoOnBoard(signalDetailsList);
                }

                // Cleared first so packets from an earlier call are not kept beside the new ones;
                // packaging uses the two limits read from the MdxHelper.
                this.dieselHPFT.getRapidRatePackets().clear();
                this.dieselHPFT.getRapidRatePackets().addAll(
                    doModuleFramePackaging(finalSignals, maxPeriodicIdSize, maxActivePeriodicIds));

                // Rebuilt in the order of finalSignals so hpSignals matches the packaged set later
                // handed to the signal processors.
                this.hpSignals.clear();
                for (SignalDetails signalDetails : finalSignals) {
                    this.hpSignals.add(signalDetails.getSignal());
                }
                }
                finally {
                    busyScreen.closeBusyScreen();
                }
            }
        }

        // The session starts only when packaging left at least one packet and the app is not in
        // test mode.
        if (this.dieselHPFT.getRapidRatePackets() != null && this.dieselHPFT.getRapidRatePackets().size() > 0
                && !this.dieselHPFT.isTest()) {
            try {
                createSession();
            }
            catch (DataDecodingException e1) {
                LOG.error("processModule failed", e1);
                // Rethrown after logging so runModule runs its teardown.
                throw e1;
            }
        }

    }

    /**
     * Processes the preconditions, waits for the RPM to settle, starts the comms session and the signal processing,
     * then runs the routine for the selected logic.
     * 
     * @throws DataDecodingException
     */
    public void createSession() throws DataDecodingException {
        LOG.info("Create Session");
        AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Create Session");
        
        try {

            String hpftLogic = this.dieselHPFT.getHpftLogicVal();
            boolean validConditions = false;
            boolean validConditionsTwo = false;
            if (this.processPreConditions == null) {

                this.processPreConditions = new ProcessPreConditions(this.dieselHPFT, hpftLogic, this.allSignals);

            }
            // Process precondition First
            validConditions = this.processPreConditions.processPreCondition("precondition");

            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Initialize the temp did list");
            // Runs between the two precondition checks, with the current logic and signal list.
            this.processPreConditions.intializeTempDidLists(hpftLogic, this.allSignals);

            // These author log entries are written whatever the two checks return; only the if
            // below acts on validConditions and validConditionsTwo.
            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Precondition Test passed");
            // Process temp precondition
            LOG.info("check for temp");
            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "check for temp");
            validConditionsTwo = this.processPreConditions.processPreCondition("temp");
            
            // The RPM settle wait runs before the check results are looked at, so it happens even
            // when a check has failed.
            checkForRPMsettle();

            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Temperature Precondition passed");

            // startTest and setRetry(false) also run before the results are checked.
            this.dieselHPFT.getFeedbackInstance().startTest("HP");
            this.dieselHPFT.setRetry(false);
            // Both checks must pass; otherwise the method returns without opening a comms session
            // or running a routine.
            if (validConditions && validConditionsTwo) {	
            	this.dieselHPFT.createCommsSession();  
                this.stream = this.dieselHPFT.getSession().createStream();


                this.stream.clear();
                // The stream is wrapped in a StreamVariable, which is what the signal processors
                // receive.
                this.streamVariable = new StreamVariable(new StreamWrapper(this.stream));
                
                LOG.info("processSignals...");

                // No processor is built when the logic is neither value.
                if (hpftLogic.equals(HP_ROUTINE_MANUAL)) {
                    this.processSignalsManual = new ProcessHPSignalsManual(this.dieselHPFT, this.hpSignals, this.streamVariable);
                }
                else if (hpftLogic.equals(HP_ROUTINE_ONBOARD)) {
                    this.processSignalsOnboard = new ProcessHPSignalsOnBoard(this.dieselHPFT, this.hpSignals, this.streamVariable);
                }
                this.dieselHPFT.startCommsSession();   
            }
            else {
                return;
            }
            // Cleared again after the comms session starts and before the routine runs.
            this.stream.clear();
            // Offboard runs offboardRoutine, onboard with FD94 support runs onboardRoutine, and
            // any other case, including onboard without FD94, runs onboardRoutineNoFD94.
            if (hpftLogic.equals(HP_ROUTINE_MANUAL)) {
                offboardRoutine();
            }
            else {
                if (hpftLogic.equals(HP_ROUTINE_ONBOARD) && this.dieselHPFT.getFD94Support()) {
                    onboardRoutine();
                }
                else {
                    onboardRoutineNoFD94();
                }
            }
        }
        catch (FdtCommsException e1) {
            // Comms and complex tool failures both lead to releaseSession after logging.
            LOG.error("createSession failed", e1);
            releaseSession();
        }
        catch (ComplexToolException e) {
            LOG.error("ComplexToolException ", e);
            releaseSession();
        }
        catch (FordEtisRuntimeException e) {
            // Only logged; releaseSession is not called on this path.
            LOG.error("FordEtisRuntimeException ", e);
        }
    }

    /**
     * Undoes createSession in this order: stop the onboard processor through stopOnboardDaq, stop
     * the manual processor if one exists, free the baton lock, stop the comms session, then remove
     * exclusive. The null checks cover whichever processor was never created.
     */
    private void releaseSession() {
        stopOnboardDaq();
        if (this.processSignalsManual != null) {
            this.processSignalsManual.stop();
        }
        ToolApplicationBatonListener.getInstance((this.dieselHPFT.getApplication().getProcUid()))
            .setLockFreeStatus(true);
        this.dieselHPFT.stopCommsSession();
        this.dieselHPFT.removeExclusive();
    }
    
    // Waits until the RPM stops decreasing, or at most about 6 seconds, before the test starts
    private void  checkForRPMsettle() throws DataDecodingException {

    	List<KeyedDataResponse<Did, DidValue>> dataResponse = null;
    	int previousValue = 30000;
    	long startOfCheck =  System.currentTimeMillis();
    	LOG.info("Start of rpm settle check: " + startOfCheck);
        try{   
        	 this.moduleController = this.dieselHPFT.getModuleController(this.dieselHPFT.getModuleAddress());
        	 LOG.info("Create module controller for rpm settle check");
             
         } catch (FdtCommsException e) {
             // A failure to get the module controller leaves as an unchecked RuntimeException,
             // which none of createSession's catch clauses handle.
             throw new RuntimeException(e);
         }            
            
        while(true) {
            try {
                Thread.sleep(200);                          
            } catch (InterruptedException e) {
                LOG.error("Monitoring interrupted.");
                // Restores the interrupt flag and returns, so the caller goes on without a settled
                // reading.
                Thread.currentThread().interrupt();            
                return;
            }  
            //get the didvalue by readdidbyidentifier method by the did id
           
            try {
            	 dataResponse = this.moduleController.readDidByIdentifier(new Integer[]{ENGR_RPM});	   
          
            } catch (FdtCommsException e1) {
				LOG.error("FdtCommsException readDidByIdentifier {}", ENGR_RPM, e1);
				// A failed read retries after the next sleep until the time limit passes;
				// dataResponse is not used on this path.
				if (System.currentTimeMillis() >= startOfCheck + 6000) {
				    break;
				}
				continue;
			}
            
            // Only the first response is used; two bytes are taken from its raw data with
            // getArray(7, 2) and decoded as an unsigned big-endian value.
            KeyedDataResponse<Did, DidValue> response = dataResponse.get(0);
            byte[] data = response.getRawData().getArray(7, 2);  
            
            int currentValue = convertTwoBytesToInt(data);
            
            LOG.info("RPM decoded value "+currentValue);
            LOG.info("Observed value: " + currentValue + " (Previous: " + previousValue + ")");
            long endOfCheck = System.currentTimeMillis();
            // Stops once the value no longer falls (an equal reading counts) or the limit has
            // passed. The time is checked only after a read, so a slow read can push the total
            // past 6000 ms.
            if (currentValue >= previousValue || endOfCheck >= startOfCheck + 6000) {
                LOG.info("End of rpm settle check: " + endOfCheck);
            	LOG.info("Value has leveled off or started increasing. Stopping check.");            	
            	break;
            }
            previousValue = currentValue;
        }
    }



	/**
	 * Decodes big-endian and unsigned, so {0x03, 0x20} gives 0x0320 = 800. The 0xFF masks stop
	 * sign extension, so a byte 0xFF counts as 255 rather than -1 and the result spans 0 to 65535.
	 * A null array or any length other than 2 throws IllegalArgumentException.
	 */
	public static int convertTwoBytesToInt(byte[] bytes) {
			if (bytes == null || bytes.length != 2) {
	            throw new IllegalArgumentException("Input byte array must be of length 2.");
	        }

	        // Convert bytes to integer using bitwise operations
	        return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		}	
    
    
    
    /**
     * Onboard test with FD94 support. It starts the onboard processor first, gains security (or
     * asks for it by popup when the system property send.security.manually is true), sends the
     * routine through HPRoutine, then reads and reports the results. Each path that returns
     * normally stops the processor and the comms session.
     */
    public void onboardRoutine() throws FdtCommsException {



        final ToolApplicationBatonListener applicationBatonListener =
            ToolApplicationBatonListener.getInstance((this.dieselHPFT.getApplication().getProcUid()));
        // Started before security and the routine, so the processor is running while they execute.
        this.processSignalsOnboard.start();

        
        HPRoutine hpRoutine = new HPRoutine(this.dieselHPFT);
        HPIOControl gainSecurity = new HPIOControl(this.dieselHPFT);
        LOG.info("Gaining security access");
        
        // When the property is true, sendSecurityAccess is skipped and only a popup is shown; this
        // method then sends the routine without any security check.
        if (Boolean.parseBoolean(System.getProperty("send.security.manually", "false"))) {
        	
            String[] messages = { "Send Security Now" };

            SimplePopupRunnable.showPopup("Send Security", messages, "fdt.close");

        }
        else {
            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(),
                "Sending Security Access for Diesel HPFT Application");


            // On denial the popup is shown and the teardown runs in order: stop processor, free
            // baton lock, stop comms, remove exclusive, then retest.
            if (!gainSecurity.sendSecurityAccess()) {


                String[] messages = { "iocontrolfailure.securityAccessDenied" };

                SimplePopupRunnable.showPopup("vcmm.error", messages, "fdt.exit");

                
                this.processSignalsOnboard.stop();
                applicationBatonListener.setLockFreeStatus(true);
                this.dieselHPFT.stopCommsSession();
                this.dieselHPFT.removeExclusive();
                this.dieselHPFT.getHPRetestCommandReceiver().retest();
                return;
            }


            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(),
                "Security Access Granted for Diesel HPFT Application");
        }

        AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Sending 0x4055 routine");
        LOG.info("Sending Routine");
        // buildRoutineNormal returns true on error, so isError being true means the routine
        // failed.
        boolean isError = hpRoutine.buildRoutineNormal();
        if (isError) {
            LOG.info("Error Sending Routine");

            final Exception e = new Exception("Service 31 error for Diesel HPFT application");

            AuthorLogUtil.createAuthorErrorLogSnapshot(this.dieselHPFT.getApplication(), "Service 31 01 error", e);
            // Recorded with MEDIUM severity and the SERVICE_31_ERROR subtype, then followed by the
            // same teardown as a security failure.
            AuthorLogUtil.storeApplicationError(this.dieselHPFT.getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM,
                ApplicationStateSubtype.SERVICE_31_ERROR);
            this.processSignalsOnboard.stop();
            applicationBatonListener.setLockFreeStatus(true);
            this.dieselHPFT.stopCommsSession();
            this.dieselHPFT.removeExclusive();
            this.dieselHPFT.getHPRetestCommandReceiver().retest();
            return;
        }
        LOG.info("Now Delaying");

        // Exclusive is removed before the exit-early check, so both branches below run without it.
        this.dieselHPFT.removeExclusive();
        if (!this.dieselHPFT.isExitEarly()) {
            BuildUpDropDownCalc calGraph = new BuildUpDropDownCalc(this.dieselHPFT);

            // The ECT value comes from the onboard processor and selects the min/max limits; the
            // test count goes up by one for each run that reaches this branch.
            this.dieselHPFT.setEctValue(this.processSignalsOnboard.getEctValue());
            this.dieselHPFT.setDieselHpftTestCount(this.dieselHPFT.getDieselHpftTestCount() + 1);
            LOG.info(ECT_CELCIUS + this.dieselHPFT.getEctValue());
            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), ECT_CELCIUS + this.dieselHPFT.getEctValue());
            // Based on ECT get the min and max for each step
            ArrayList<Integer> listMinMax = calGraph.calculateMinMaxRoutineBased(this.dieselHPFT.getEctValue());

            // Find out which tests passed or failed.
            applicationBatonListener.setLockFreeStatus(true);
            LOG.info(ROUTINE_RESULT);
            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), ROUTINE_RESULT);
            // The log line below needs at least 9 results and at least 18 listMinMax entries, or
            // get throws IndexOutOfBoundsException.
            ArrayList<Integer> onBorardResults = hpRoutine.getRoutineResults();

            // Each step is written as min/max_result pairs, two pairs for s1 to s4 and one for s5.
            // Example: listMinMax entries 10 and 20 with result 15 give s1,10/20_15 for the first
            // pair.
            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Diesel HPFT Results  #"
                    + this.dieselHPFT.getDieselHpftTestCount() + ":{" + "s1," + listMinMax.get(0) + "/"
                    + listMinMax.get(1) + "_" + onBorardResults.get(0) + "," + listMinMax.get(2) + "/"
                    + listMinMax.get(3) + "_" + onBorardResults.get(1) + ";" + "s2," + listMinMax.get(4) + "/"
                    + listMinMax.get(5) + "_" + onBorardResults.get(2) + "," + listMinMax.get(6) + "/"
                    + listMinMax.get(7) + "_" + onBorardResults.get(3) + ";" + "s3," + listMinMax.get(8) + "/"
                    + listMinMax.get(9) + "_" + onBorardResults.get(4) + "," + listMinMax.get(10) + "/"
                    + listMinMax.get(11) + "_" + onBorardResults.get(5) + ";" + "s4," + listMinMax.get(12) + "/"
                    + listMinMax.get(13) + "_" + onBorardResults.get(6) + "," + listMinMax.get(14) + "/"
                    + listMinMax.get(15) + "_" + onBorardResults.get(7) + ";" + "s5," + listMinMax.get(16) + "/"
                    + listMinMax.get(17) + "_" + onBorardResults.get(8) + "}");

            this.processSignalsOnboard.getResultsFromRoutine(onBorardResults, listMinMax);
            LOG.info("Finish gathering results and for HMI to close");
            // isExitEarly is read again after this delay and the teardown. Exit early without
            // retry stops the whole tool, exit early with retry reruns the test, and otherwise the
            // method waits for the HMI to close.
            this.dieselHPFT.delaySecInterrupt(5);

            this.processSignalsOnboard.stop();
            this.dieselHPFT.stopCommsSession();
            if ((this.dieselHPFT.isExitEarly()) && (!this.dieselHPFT.isRetry())) {
                this.dieselHPFT.getComplexToolApplication().stopAll();
            }
            else if ((this.dieselHPFT.isExitEarly()) && (this.dieselHPFT.isRetry())) {
                this.dieselHPFT.getHPRetestCommandReceiver().retest();
                this.dieselHPFT.retryHP();
            }
            else {
                this.dieselHPFT.waitForHmiToClose();
            }
        }
        else {
            // The flag is reset to false before retest and retryHP, so the rerun starts with it
            // cleared.
            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Premature exit has been detected");
            LOG.info("Premature exit has been detected");
            this.processSignalsOnboard.stop();
            LOG.info("Stop Comms Session");
            this.dieselHPFT.stopCommsSession();

            LOG.info(TEST_ABORT);
            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), TEST_ABORT);

            this.dieselHPFT.setExitEarly(false);
            this.dieselHPFT.getHPRetestCommandReceiver().retest();
            this.dieselHPFT.retryHP();
        }

    }

    /**
     * Works like onboardRoutine with these differences: security access is always sent with no
     * manual option, a denial stores a HIGH severity SECURITY error, delaySecInterrupt(100) runs
     * after the routine, and only the results go to getResultsFromRoutineNoFD94, with no ECT-based
     * limits and no test count increment.
     */
    public void onboardRoutineNoFD94() throws FdtCommsException {



        final ToolApplicationBatonListener applicationBatonListener =
            ToolApplicationBatonListener.getInstance((this.dieselHPFT.getApplication().getProcUid()));
        this.processSignalsOnboard.start();


        HPRoutine hpRoutine = new HPRoutine(this.dieselHPFT);
        HPIOControl gainSecurity = new HPIOControl(this.dieselHPFT);
        LOG.info("Gaining security access");
        boolean securityGranted = gainSecurity.sendSecurityAccess();
        if (!securityGranted) {

            final Exception e = new Exception("Security error for Diesel HPFT application");
            AuthorLogUtil.storeApplicationError(this.dieselHPFT.getApplication(), e, ApplicationState.APP_ERROR, Severity.HIGH,
                ApplicationStateSubtype.SECURITY);

            String[] messages = { "iocontrolfailure.securityAccessDenied" };
         
            SimplePopupRunnable.showPopup("vcmm.error", messages, "fdt.exit");
            
            this.processSignalsOnboard.stop();
            applicationBatonListener.setLockFreeStatus(true);
            this.dieselHPFT.stopCommsSession();
            this.dieselHPFT.removeExclusive();
            this.dieselHPFT.getHPRetestCommandReceiver().retest();
            return;
        }

        AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), "Sending 0x4055 routine, no FD94");

        LOG.info("Sending Routine");
        boolean isError = hpRoutine.buildRoutineNormal();
        if (isError) {
            LOG.info("Error Sending Routine");

            final Exception e = new Exception("Service 31 error for Diesel HPFT application");

            AuthorLogUtil.createAuthorErrorLogSnapshot(this.dieselHPFT.getApplication(), "Service 31 01 error", e);
            AuthorLogUtil.storeApplicationError(this.dieselHPFT.getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM,
                ApplicationStateSubtype.SERVICE_31_ERROR);
            this.processSignalsOnboard.stop();
            applicationBatonListener.setLockFreeStatus(true);
            this.dieselHPFT.stopCommsSession();
            this.dieselHPFT.removeExclusive();
            this.dieselHPFT.getHPRetestCommandReceiver().retest();
            return;
        }
        LOG.info("Now Delaying");

        // This wait occurs only in this variant; onboardRoutine goes straight on to
        // removeExclusive.
        this.dieselHPFT.delaySecInterrupt(100);

        this.dieselHPFT.removeExclusive();
        if (!this.dieselHPFT.isExitEarly()) {

            this.dieselHPFT.setEctValue(this.processSignalsOnboard.getEctValue());

            LOG.info(ECT_CELCIUS + this.dieselHPFT.getEctValue());
            applicationBatonListener.setLockFreeStatus(true);
            LOG.info(ROUTINE_RESULT);
            ArrayList<Integer> onBorardResults = hpRoutine.getRoutineResults();

            this.processSignalsOnboard.getResultsFromRoutineNoFD94(onBorardResults);
            LOG.info("Finish gathering results and for HMI to close");
            this.dieselHPFT.delaySecInterrupt(5);

            this.processSignalsOnboard.stop();
            this.dieselHPFT.stopCommsSession();
            if ((this.dieselHPFT.isExitEarly()) && (!this.dieselHPFT.isRetry())) {
                this.dieselHPFT.getComplexToolApplication().stopAll();
            }
            else if ((this.dieselHPFT.isExitEarly()) && (this.dieselHPFT.isRetry())) {
                this.dieselHPFT.getHPRetestCommandReceiver().retest();
                this.dieselHPFT.retryHP();
            }
            else {
                this.dieselHPFT.waitForHmiToClose();
            }
        }
        else {
            // Unlike onboardRoutine, no author log entry marks the premature exit here, although
            // TEST_ABORT is still logged.
            LOG.info("Premature exit has been detected");
            this.processSignalsOnboard.stop();
            LOG.info("Stop Comms Session");
            this.dieselHPFT.stopCommsSession();

            LOG.info(TEST_ABORT);
            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), TEST_ABORT);
            this.dieselHPFT.setExitEarly(false);
            this.dieselHPFT.getHPRetestCommandReceiver().retest();
            this.dieselHPFT.retryHP();
        }
    }

    /**
     * Starts the manual processor, runs the IO control steps through HPIOControl, removes
     * exclusive, then stops the processor and comms. A normal end marks the test finished and
     * waits for the HMI. An early exit calls retest but, unlike the onboard routines, leaves the
     * exit-early flag set and does not call retryHP.
     */
    public void offboardRoutine() {

        this.processSignalsManual.start();

        HPIOControl ioControl = new HPIOControl(this.dieselHPFT);
        ioControl.startIOControlSteps();

        this.dieselHPFT.removeExclusive();
        if (!this.dieselHPFT.isExitEarly()) {

            this.dieselHPFT.setFinished(true);
            LOG.info("After 3 minute delay HPFT");


            this.processSignalsManual.stop();
            this.dieselHPFT.stopCommsSession();
            this.dieselHPFT.waitForHmiToClose();
        }
        else {

            this.processSignalsManual.stop();
            this.dieselHPFT.stopCommsSession();

            LOG.info(TEST_ABORT);
            AuthorLogUtil.createAuthorLogInfo(this.dieselHPFT.getApplication(), TEST_ABORT);
            this.dieselHPFT.getHPRetestCommandReceiver().retest();

        }

    }

    /**
     * Selects the signals used by the offboard logic and assigns their packet positions.
     */
    List<SignalDetails> createFinalListOfSignalsForHpftLogicOneManual(List<SignalDetails> signalDetailsList) {
        LOG.info("Offboard Create Diesel list for Rapid Rate");
        List<SignalDetails> finalSignalList = new ArrayList<>();

        for (SignalDetails signalDetails : signalDetailsList) {

            // A signal keeps -1 and is dropped unless its name matches one of nine constants; the
            // match sets its slot, from PRESSURE_COMMAND at 0 to PCM_BITMAP at 8.
            int position = -1;
            if (signalDetails.getSignal().getName() == PRESSURE_COMMAND) {
                position = 0;
            }
            else if (signalDetails.getSignal().getName() == FUEL_RAIL) {
                position = 1;
            }
            else if (signalDetails.getSignal().getName() == FUEL_TEMP) {
                position = 2;
            }
            else if (signalDetails.getSignal().getName() == ENGR_RPM) {
                position = 3;
            }
            else if (signalDetails.getSignal().getName() == FUEL_VOLUME) {
                position = 4;
            }
            else if (signalDetails.getSignal().getName() == ECT) {
                position = 5;
            }
            else if (signalDetails.getSignal().getName() == BRAKE_INPUT) {
                position = 6;
            }
            else if (signalDetails.getSignal().getName() == ACC_PED_OFFBOARD) {
                position = 7;
            }
            else if (signalDetails.getSignal().getName() == PCM_BITMAP) {
                position = 8;
            }

            if (position > -1) {
                // Packet position is 100 minus the slot, so slot 0 gets 100 and slot 8 gets 92;
                // earlier slots get larger values.
                signalDetails.setSignalPacketPosition(100 - position);
                finalSignalList.add(signalDetails);
            }
        }
        return finalSignalList;

    }

    /**
     * Returns a new BusyScreen for the application without showing it.
     */
    public BusyScreen createbusyScreen() {
        HmiComplexToolApplication dieselHPFTApp = this.dieselHPFT.getComplexToolApplication();

        return new BusyScreen(dieselHPFTApp);
    }

    /**
     * Selects the signals used by the onboard logic and assigns their packet positions.
     */
    List<SignalDetails> createFinalListOfSignalsForHpftLogicTwoOnBoard(List<SignalDetails> signalDetailsList) {

        List<SignalDetails> finalSignalList = new ArrayList<>();


        for (SignalDetails signalDetails : signalDetailsList) {
            // Slot 2 goes to exactly one of FUEL_PRESS_RELIEF and FUEL_TEMP, decided by the relief
            // flag: true keeps FUEL_PRESS_RELIEF, false keeps FUEL_TEMP, and the other stays at -1
            // and is dropped.
            int position = -1;
            if (signalDetails.getSignal().getName() == FUEL_RAIL) {
                position = 0;
            }
            else if (signalDetails.getSignal().getName() == ENGR_RPM) {
                position = 1;
            }
            else if (signalDetails.getSignal().getName() == FUEL_PRESS_RELIEF) {
                if (isFuelPresRelief()) {
                    position = 2;
                }
            }
            else if (signalDetails.getSignal().getName() == FUEL_TEMP) {
                if (!isFuelPresRelief()) {
                    position = 2;
                }
            }
            else if (signalDetails.getSignal().getName() == FUEL_VOLUME) {
                position = 3;
            }
            else if (signalDetails.getSignal().getName() == ECT) {
                position = 4;
            }
            else if (signalDetails.getSignal().getName() == PRESSURE_COMMAND) {
                position = 5;
            }
            else if (signalDetails.getSignal().getName() == ACC_PED_ONBOARD) {
                position = 6;
            }
            else if (signalDetails.getSignal().getName() == ACC_PED_RELATIVE) {
                position = 7;
            }
            else if (signalDetails.getSignal().getName() == BRAKE_INPUT) {
                position = 8;
            }
            else if (signalDetails.getSignal().getName() == PCM_BITMAP) {
                // PCM_BITMAP gets slot 9 only while the AC DID equals PCM_AC, the value runModule
                // sets when reading DID 2459 fails.
                if (this.dieselHPFT.getAcDID() == PCM_AC) {
                    position = 9;
                }
            }
            else if ((signalDetails.getSignal().getName() == PCM_BITMAP)
                    && (this.dieselHPFT.getAcDID() == 2459)) {
                position = 9;
            }

            if (position > -1) {
                // Same mapping as the offboard list: slot 0 gives 100 and slot 9 gives 91.
                signalDetails.setSignalPacketPosition(100 - position);
                finalSignalList.add(signalDetails);
            }
        }
        return finalSignalList;

    }

    /**
     * Builds a fixed list of 14 signals for the given module, each carrying the same one-element
     * Parameter set with TOOL_ENABLE set to true. The second constructor argument matches the
     * decimal DID numbers noted beside the constants, such as 62469 for ECT (0xf405) and 1128 for
     * FUEL_RAIL (0x468). The list order follows the add calls, not the packet slots.
     */
    public List<Signal> setSignals(Module module) {
        Parameter paramValue1 = new Parameter("TOOL_ENABLE", "String", "true");
        Set<Parameter> parameter = new HashSet<>();
        parameter.add(paramValue1);

        Signal ect = new Signal(409, 62469, "ECT", 0, 7, "GGDS", module, parameter,
            "Engine Coolant Temperature", null);
        Signal rpm = new Signal(414, 62476, "RPM", 0, 15, "GGDS", module, parameter,
            "Engine Revolutions Per Minute", null);
        Signal preComnd = new Signal(1146, 988, "FRP_DSD", 0, 15, "GGDS", module, parameter,
            "Fuel Rail Pressure Desired", null);
        Signal accPed = new Signal(1435, 2324, "APP1", 0, 15, "GGDS", module, parameter,
            "Accelerator pedal position sensor 1", null);
        Signal accMode = new Signal(1438, 2331, "APP_MODE", 0, 7, "GGDS", module, parameter,
            "Accelerator Pedal Position Mode (APP)", null);
        Signal brakeInput = new Signal(1538, 11008, "BOO1", 26, 26, "GGDS", module, parameter,
            "Brake Pedal Position", null);
        Signal fuelRail = new Signal(5739, 1128, "FRP_A_CORR", 0, 15, "GGDS", module, parameter,
            "Fuel Rail Pressure A - Corrected", null);
        Signal acClutch = new Signal(6593, 38913, "AC_Clutch", 31, 31, "GGDS", module, parameter,
            "Air Conditioning Clutch", null);
        Signal fuelControl = new Signal(7755, 962, "F_VCV", 0, 7, "GGDS", module, parameter,
            "Fuel Volume Control Valve", null);
        Signal fPcv = new Signal(23048, 963, "F_PCV", 0, 7, "GGDS", module, parameter,
            "Fuel Pressure Control Valve", null);
        Signal ac = new Signal(115, 2459, "ACC_CMD", 5, 5, "GGDS", module, parameter,
            "Air Conditioning Compressor Commanded State", null);
        Signal ped = new Signal(537, 62537, "APP1 [APP_D]", 0, 7, "GGDS", module, parameter,
            "Accelerator Pedal Position D", null);
        Signal fuelTemp = new Signal(5752, 1314, "FRT", 0, 7, "GGDS", module, parameter,
            "Fuel Rail Temperature", null);
        Signal engOil = new Signal(5882, 62556, "EOT", 0, 7, "GGDS", module, parameter,
            "Engine Oil Temperature", null);

        List<Signal> signalList = new ArrayList<>();
        signalList.add(ect);
        signalList.add(rpm);
        signalList.add(preComnd);
        signalList.add(accPed);
        signalList.add(accMode);
        signalList.add(brakeInput);
        signalList.add(fuelRail);
        signalList.add(acClutch);
        signalList.add(fuelControl);
        signalList.add(fPcv);
        signalList.add(ac);
        signalList.add(ped);
        signalList.add(fuelTemp);
        signalList.add(engOil);

        return signalList;

    }


    /**
     * Busy-waits on the clock, holding the thread and a CPU core for the whole delay; zero or
     * negative seconds return at once. 1000L keeps the product a long, so large counts do not
     * overflow int.
     */
    public void delaySec(int seconds) {

        long startTime = System.currentTimeMillis();
        long waitTime = 1000L * seconds; // seconds in millisec

        while ((System.currentTimeMillis() - startTime) < waitTime) {
        }
    }

    /**
     * Does nothing when no onboard processor was created, as with the offboard logic.
     */
    public void stopOnboardDaq() {

        if (this.processSignalsOnboard != null) {
            this.processSignalsOnboard.stop();
        }
    }

    public boolean isFuelPresRelief() {
        return this.FuelPresRelief;
    }

    /**
     * Called by runModule with false; the onboard selector reads the flag through
     * isFuelPresRelief.
     */
    public void setFuelPresRelief(boolean presRelief) {
        this.FuelPresRelief = presRelief;
    }

}
