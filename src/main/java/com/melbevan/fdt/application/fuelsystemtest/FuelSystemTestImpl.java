package com.melbevan.fdt.application.fuelsystemtest;

import com.bosch.vcmm.measurement.MeasurementException;
import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesValidateDIDValues;
import com.melbevan.fdt.application.core.dtc.DTCCheck;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.fuelsystemtest.commands.FuelSystemTestCommandReceiver;
import com.melbevan.fdt.application.fuelsystemtest.common.HookupScreenAndPopup;
import com.melbevan.fdt.application.fuelsystemtest.datareport.Reporter;
import com.melbevan.fdt.application.fuelsystemtest.datareport.RifDataReporterImpl;
import com.melbevan.fdt.application.fuelsystemtest.results.FTResultsDisplay;
import com.melbevan.fdt.application.fuelsystemtest.select.IOControl;
import com.melbevan.fdt.application.fuelsystemtest.select.TestParameters;
import com.melbevan.fdt.application.fuelsystemtest.simulation.FuelSystemTestSimulator;
import com.melbevan.fdt.application.fuelsystemtest.util.FuelTestLogData;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.fuelsystemtest.FuelSystemTestApplicationView;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.FTCommandReceiver;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.StopKOEOTestCommand;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.tools.checkstate.CheckStatus;
import com.melbevan.fdt.hmi.tools.common.ApplicationUtil;
import com.melbevan.fdt.hmi.tools.common.MRFSDeviceErrorPopup;
import com.melbevan.fdt.hmi.tools.failurecheck.CheckFailures;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProviderImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.VcmmMinMaxType;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.ActiveConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.ActiveConfigurationImpl;
import com.melbevan.fdt.services.deviceselection.vcmm.ProbeReconnectHandler;
import com.melbevan.fdt.services.deviceselection.vcmm.PvtOperations;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDEnumType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

/**
 * This class is responsible for initialising all class instances required for running the Fuel System Test.
 */

public class FuelSystemTestImpl extends CommsServicesValidateDIDValues implements ToolChangeListener, NonAppReleaseFocusCommandReceiver 
{
    /**
     * Logger reference.
     */
    private static final Logger LOG = LoggerFactory.getLogger(FuelSystemTestImpl.class);

    /**
     * The module address of PCM
     */
    private static final int PCM_MODULE_ADDRESS = 0x7E0;

    /*
     * Simulator instance to stimulate FuelSystemTestSession
     */
    private FuelSystemTestSimulator ftCommon;
    private FuelSystemTestApplicationView ftAppView;
    private FTResultsDisplay ftdisplay;
    private HookupScreenAndPopup hookupPopup;
    private KeyStateManager keyStateManager;
    private CheckStatus checkStatus;
    private CheckFailures checkFailures;
    private boolean quit = false;
    private boolean test = false;
    private boolean wasToolRan = false;
    private final FuelTestLogData ftLogData;
    private Reporter reporter = new RifDataReporterImpl();
    private SignalProvider signalProvider;
    private boolean pvtMode = false;
    private boolean hybridMode = false;
    private final PvtOperations pvtOperations;
    private boolean tAdapterConnected = false;
    private boolean bStopFuelSystemTestApp = false;
    private boolean bBackToInstructionScreen = false;
    private BusyScreen busyScreen = null;
    private Module module;
    private TestParameters testParameters;
    private boolean toolExit = false;
    private Map<String, Double> leakDownData = new HashMap<>();
    private int koeoTestCount;
    private ToolApplicationBatonListener applicationBatonListener = null;
    private FuelSystemTestApplicationView fuelAppView = null;

    /**
     * Main Constructor.
     *
     */
    public FuelSystemTestImpl()
    {
        ftCommon = new FuelSystemTestSimulator(this);
        ftdisplay = new FTResultsDisplay(this);
        hookupPopup = new HookupScreenAndPopup(this);
        ftLogData = new FuelTestLogData(this);
        // Calling getCheckFailures() here creates checkFailures, so that field is non-null for the
        // rest of the object's life.
        pvtOperations = new PvtOperations(this, new MRFSDeviceErrorPopup(getCheckFailures()));
    }

    /**
     * Gets the fuel system test application view.
     *
     * @return The fuel system test application view.
     */
    public FuelSystemTestApplicationView getFuelAppViewInstance()
    {
    	// The singleton is cached once it is non-null. A null result is retried on the next call.
    	if(fuelAppView == null){
    		fuelAppView = FuelSystemTestApplicationView.getSingleton();
    	}
        return fuelAppView;
    }

    /**
     * get leak down data
     */
    public Map<String, Double> getLeakDownData() {
	return leakDownData;
    }

    /**
     * set leak down data
     */
    public void setLeakDownData(Map<String, Double> leakDownData) {
	this.leakDownData = leakDownData;
    }

    /**
     * initialize the fuel system test
     */
    private void initializeFuelSystemTest() 
    {    
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Initialize Fuel System Test");

        // Gather module, test parameters and signal provider
        initModule();
        readTestParameters();
        createSignalProvider();
        getCommsService().setIsFuelApplication(true);
    	FuelSystemTestApplicationView.setSupportPVT(false);
    }

    /**
     * Initialize PCM module
     */
    private void initModule() 
    {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Initialize Module");
        // This runs only once per instance and keeps the first non-null module returned for the
        // PCM address. If none is returned, module stays null.
        if (module == null) 
        {
            List<Integer> addressList = new ArrayList<Integer>();
            addressList.add(getModuleAddress());

            List<Module> modules = getModulesAndSystems().getModules(addressList);
            for (Module m : modules) 
            {
                if (null != m) 
                {
                    module = m;
                    break;
                }
            }
        }
    }

    /**
     * Initializes test parameters
     *
     * @return the test parameters
     */
    private TestParameters readTestParameters() 
    {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Read Test Parameters");
        Module module = getModule();
        String mmlFiringOrder = CommonParamUtils.getModuleParameter(module, "FIRING_ORDER");
        String mmlFlomax = CommonParamUtils.getModuleParameter(module, "Flo_max");
        String mmlFlomin = CommonParamUtils.getModuleParameter(module, "Flo_min");
        String mmlRifRetestLimit = CommonParamUtils.getModuleParameter(module, "PF_RIF_CONSECUTIVE_RETEST_LIMIT");
        if (CommonParamUtils.getModuleParameter(module, "HYBRID_VEHICLE").equals("TRUE")) 
        {
        	hybridMode = true;
        }
        testParameters = new TestParameters();
        // Integer.parseInt throws an unchecked NumberFormatException, which is not declared here,
        // when a flow or retest-limit parameter is not a plain integer.
        testParameters.setFiringOrder(mmlFiringOrder).
        setFlowMax(Integer.parseInt(mmlFlomax)).
        setFlowMin(Integer.parseInt(mmlFlomin)).
        setRifRetestLimit(Integer.parseInt(mmlRifRetestLimit));

        LOG.info("********* Data from MML is Flowmax: " + mmlFlomax + " FlowMin: " + mmlFlomin);
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "********* Data from MML is Flowmax: " + mmlFlomax + " FlowMin: " + mmlFlomin);
        return testParameters;
    }

    /**
     * Returns hookupScreenAndPopup object that contains popup handling logic.
     * @return HookupScreenAndPopup
     */
    public HookupScreenAndPopup getHookupPopup() {
        return this.hookupPopup;
    }

    /**
     * get signal provider object
     * @return signalProvider
     */
    public SignalProvider getSignalProvider(){
        return this.signalProvider;
    }

    /**
     * Setup signal provider
     */
    private void createSignalProvider() 
    {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Create Signal Provider.");
        Module module = getModule();
        this.signalProvider = new SignalProviderImpl(module, getApplication(), this.pvtOperations);
    }

    /**
     * @return PVT mode activated or not
     */
    public boolean isPVTMode()
    {
        return this.pvtMode;
    }

    /**
     * @return whether or not this vehicle is a hybrid vehicle
     */
    public boolean isHybridMode()
    {
        return this.hybridMode;
    }

    /**
     * @return the PVT operations instance
     */
    public PvtOperations getPvtOperations()
    {
        return this.pvtOperations;
    }

    /**
     * Get reporter object
     * @return reporter
     */
    public Reporter getReporter() 
    {
        return this.reporter;
    }

    /**
     * This method is responsible for launching the application.
     *
     * @throws ComplexToolException  If a Complex Tool Exception was thrown.
     * @throws MeasurementException If a Measurement exception was thrown.
     * @throws VehicleServiceException If a Vehicle Service exception was thrown
     * @throws FordEtisRuntimeException If a Ford ETIS runtime exception was thrown
     */
    public void startFuelSystemTest() throws ComplexToolException , VehicleServiceException, FordEtisRuntimeException, MeasurementException
    {
        LOG.info("Fuel System Test application has started.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Fuel System Test application has started.");

        MdxHelper mdxHelper = Common.getMDXHelper(PCM_MODULE_ADDRESS, getApplication());
        if(mdxHelper != null)
        {
        	AuthorLogUtil.createAuthorLogInfo(getApplication(), "MDX Loaded: " + mdxHelper.getProcUID());
        }
        /* Register FuelSystemTestCommandReceiver to execute FT commands */
        registerCommandReceiver();
        
        registerToolChangeListener();

        registerNonAppReleaseFocusCommandReceiver();

        boolean testFlowRan = false;
        try
        {
            /* Initialize the Test parameters */
            initializeFuelSystemTest();

            /*
             * Start the PVT hook up screen for Key On Engine Off test
             */
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Check for PVT Hookup Screen started for koeo");
            if (hookupPopup.pvtHookupScreen("LowPressureFuelTestKOEOIntro", "koeo"))
            {
                CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
                BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());

                // The baton is requested only when another application holds it. If the owner already
                // has proc UID "G1840660", the test proceeds without acquiring it.
                if((batonOwner != null) && (batonOwner.getApplication() != null) &&
                        !(batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1840660")))
                {
                    applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
                    if(!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener))
                    {
                        // Acquiring the baton failed, so the lock is marked free and the test does not
                        // start.
                        applicationBatonListener.setLockFreeStatus(true);
                        return;
                    }
                    applicationBatonListener.setLockFreeStatus(false);
                }

                pvtSupportCheck();
                startFuelSystemTestHelper();
                testFlowRan = true;
            }
        }
        finally
        {
            // These run whenever this flow ends, so the receivers stay registered
            // for the whole test.
            unregisterCommandReceiver();
            deregisterToolChangeListener();
            deregisterNonAppReleaseFocusCommandReceiver();
        }

        // Going back to the instructions restarts the whole flow recursively. The receivers
        // and listeners were just deregistered, so the restart registers them again. A
        // requested tool exit stops the loop.
        if (testFlowRan && bBackToInstructionScreen && !isToolExit())
        {
            bBackToInstructionScreen = false;
            startFuelSystemTest();
        }
    }

    public void startFuelSystemTestHelper() throws VehicleServiceException, FordEtisRuntimeException, ComplexToolException
    {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Start Fuel System in MRFS if pvt mode else on ERFS.");
        if (isPVTMode()) // use MRFS if PVT flag enabled.
        {
            //  We are using new design we will run using MRFS
            runFuelSystemTestInMRFS();
        }
        else
        {
            //  Old Design and will run on ERFS
            runFuelSystemTestInERFS();
        }
        
        // The listener exists only when the baton was acquired in startFuelSystemTest. Releasing
        // the lock here ends the test's hold on it.
        if(applicationBatonListener != null){
        	applicationBatonListener.setLockFreeStatus(true);
        }
      
    }

    /**
     * this method executes (OLD_ERFS) tool logic and runs the tool in Electronically Released Fuel System mode or MRFS
     *
     * @throws ComplexToolException If a Complex Tool Exception was thrown.
     * @throws FordEtisRuntimeException If a Ford ETIS runtimeexceptionwas thrown
     * @throws VehicleServiceException If a Vehicle Service exception was thrown
     */
    private void runFuelSystemTestInERFS() throws ComplexToolException, FordEtisRuntimeException, VehicleServiceException 
    {
        LOG.info("Starting fuel test in mode: ERFS");
        getCommsService().setIsFuelApplication(true);
        // set up the Fuel System Test
        if (!Common.checkFakeConnection())
        {
            try 
            {
                runModule();
                if (bBackToInstructionScreen)
                {
                    return;
                }
                ftdisplay.initialSetUp();
                ftdisplay.createSession();
                if(CommonParamUtils.getModuleParameter(module, "TOOL_MML_SET").equals("FALSE"))
                {
                    configErrorReport("FST - MML Error", "G1840660", new NullPointerException("MML was never looked at or verified for this MDX"), "Data: N/A");

                }
                wasToolRan = true;
                // start Key on Engine off test
                ftdisplay.startKOEOTest();
            }
            catch (FdtCommsException e1)
            {
                LOG.error("****************************FdtCommsException: ", e1);
                if (checkConditions())
                {
                    ftdisplay.stopKOEO();
                    // After a comms error the display's KOEO is stopped and the ERFS flow reruns
                    // from the start. This repeats while ignition and battery pass or the retest
                    // popup is accepted.
                    runFuelSystemTestInERFS();
                }
                return;
            }
        }
        else
        {
            showBusyScreen(Translator.getMessage("fuelsystemtest.title"), Translator.getMessage("application.please.wait"));
            LOG.trace("BUSY SCREEN CALLED");
            processModule();
            closeBusyScreen();
            ftCommon.koeoSimulatedDisplay();
        }
    }

    /**
     * Runs the PVT based workflow
     * @throws VehicleServiceException
     * @throws FordEtisRuntimeException
     * @throws ComplexToolException
     */
    private void runFuelSystemTestInMRFS() throws VehicleServiceException, FordEtisRuntimeException, ComplexToolException 
    {
        LOG.info("Starting fuel test in mode: MRFS");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting fuel system test in mode: MRFS");

        try 
        {
            // The reconnect handler is registered before the VCMM check so that probe drops during
            // any later step reach the display.
            registerProbeListener(); //register pvt reconnect listener
            
            if (!pvtOperations.verifyVCMMConnected(getApplication()))
            {
                LOG.error("Couldn't validate measurement connection.. Exit the Application");
                return;
            }
            runModule();
            
            if (bBackToInstructionScreen)
            {
                LOG.error("...navigating back to instructions");
                return;
            }
            
            ftdisplay.initialSetUp();
            // The valve is released from any earlier test state before the T-adapter is fitted.
            new IOControl(this).depressurizeFuelSystem(); //Turn off IO control (release the valve from a test state if it was previously in one.
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Check for PVT Hookup Screen started for T-Adapter");
            
            if (!hookupPopup.pvtHookupScreen("T-Adapter", "tAdapter"))
            	return;
            tAdapterConnected = true;
        	// PVT support is enabled only after the T-adapter screen is confirmed.
        	// initializeFuelSystemTest resets it to false on every start.
        	FuelSystemTestApplicationView.setSupportPVT(true);
            
            // The probe must be zeroed before the PVT hookup. Failing this step, or the PVT
            // hookup, sends the user back to the instructions.
            if (!removeResidualPressureStep())
            {
                LOG.error("Issue with removing residual pressure, going back to instructions..");
                bBackToInstructionScreen = true;
                return;
            }
            
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Check for PVT Hookup Screen started for pvt");
            if (!hookupPopup.pvtHookupScreen("PVT", "pvt"))
            {
                LOG.error("Issue with pvt hookup screen, going back to instructions..");
                bBackToInstructionScreen = true;
                return;
            }

            ftdisplay.createSession();

            // start tests only if the ignition state is on and battery charge state is good, or a KOEO retest is pending
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Check Ignition state Request for KOEO");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Check Pre Condition State Request for Battery Charge");
            // A fake connection skips the ignition and battery checks. A pending KOEO retest also
            // bypasses them.
            if (Common.checkFakeConnection() || 
                (getkeyStateManager().ignitionStateRequest("KOEO") && getCheckStatus().
                preCondtionsStateRequest("BATTERY_CHARGE")) || ftdisplay.isRetestKoeo()) 
            {
                LOG.info("Starting KOEO process");
                if (Common.checkFakeConnection()) 
                {
                    showBusyScreen(Translator.getMessage("fuelsystemtest.title"), Translator.getMessage("login.busy.pleasewait"));
                    LOG.info("BUSY SCREEN CALLED");
                    processModule(); // process the PCM module
                    closeBusyScreen();
                    ftCommon.koeoSimulatedDisplay();
                }
                else 
                {
                	if(CommonParamUtils.getModuleParameter(module, "TOOL_MML_SET").equals("FALSE"))
                    {
                        configErrorReport("FST - MML Error", "G1840660", new NullPointerException("MML was never looked at or verified for this MDX"), "Data: N/A");
                    }
                	wasToolRan = true;
                    ftdisplay.startKOEOTest();// start Key on Engine off test
                }
            }
            else
            {
                bBackToInstructionScreen = true;
                disconnectVCMMChannels();
            }
        }
        catch (FdtCommsException e) 
        {
            // Channels and the handler are cleared first because handleExceptions may rerun this
            // whole MRFS flow and open new ones.
            disconnectVCMMChannels();
            pvtOperations.clearChannelHandler();
            handleExceptions(e);
        }
    }

    /**
     * Call {@link PvtOperations#clearChannelHandler}
     */
    public void clearChannelHandler()
    {
        pvtOperations.clearChannelHandler();
    }

    /**
     * Shows the PVT zeroing screen and zeroes out the probe
     * @return true if test can continue
     */
    @SuppressWarnings("nls")
    private boolean removeResidualPressureStep()
    {
        LOG.info("FST - Removing residual pressure");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "FST - Removing residual pressure");
        BusyScreen calibrationBusyScreen = new BusyScreen(getComplexToolApplication());
        boolean canContinue = false;
        // If the zeroing screen is not confirmed, canContinue stays false and the step fails.
        if (hookupPopup.pvtHookupScreen("PVT_Zeroing", "pvtZero"))
        {
            calibrationBusyScreen.showBusyScreen(Translator.getMessage("fuelsystemtest.title"), "Calibrating PVT...");
            canContinue = pvtOperations.checkProbeConnection();
            if (!canContinue)
            {
                LOG.error("issue with pvt probe connection... going back to instructions");
                calibrationBusyScreen.closeBusyScreen();
                return canContinue;
            }
            try
            {
                pvtOperations.zeroingOutProbe();
                // This gives the probe 1.5 s after zeroing. An interrupted sleep is only logged
                // and does not fail the step, because zeroing has already completed.
                TimeUnit.MILLISECONDS.sleep(1500);
            }
            catch (MeasurementException e)
            {
                LOG.error("could not zero out probe... ", e);
                canContinue = false;
            }
            catch (InterruptedException e)
            {
                LOG.error("sleep was interrupted : ", e);
            }
            finally {
                calibrationBusyScreen.closeBusyScreen();
            }
        }
        // Ignition and battery are checked only after a successful zeroing, because &&
        // short-circuits.
        return canContinue && checkIgnitionAndBattery();
    }

    /**
     * Stops the running test and tries to restart the KOEO test after an exception
     * @param e exception thrown
     */
    public void handleExceptions(Exception e)
    {
        //first stop test
        if (!ftdisplay.getKOER())
        {
            stopKOEOTest();
            FuelSystemTestApplicationView.stopKOEOTest();
        }
        else
        {
            stopKOERTest();
            FuelSystemTestApplicationView.stopKOERTest();
        }
        LOG.error("Handling exception...", e);
        //given error, try to restart the koeo test
        if (checkIgnitionAndBattery())
        {
            // need to check whether it's a retest or not
            if (ftdisplay.isRetestKoeoOnFailure()) 
            {
                retestKOEOTest();
            }
            else 
            {
                try 
                {
                    // A failure in the rerun is handled by calling this method again, so nested
                    // failures recurse for as long as ignition and battery keep passing.
                    runFuelSystemTestInMRFS();
                } 
                catch (Exception ex) 
                {
                    handleExceptions(ex);
                }
            }
        }
        LOG.error("After checkConditions(), returning...");
        // This is set even after a successful restart above, so the caller always goes back to the
        // instruction screen once exception handling returns.
        bBackToInstructionScreen = true;
    }

    /**
     * @return true if ignition and battery conditions are satisfied or if there is a retest prompt.
     */
    private boolean checkConditions()
    {
        // The retest popup is consulted only when the ignition or battery check fails.
        return checkIgnitionAndBattery() || getCheckFailures().getFaliureState("FST_POPUP_RETEST");
    }

    /**
     * Checks if PVT is supported or not.
     */
    private void pvtSupportCheck()	{
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "PVT Support Check");
        String fuelTAdapter = this.hookupPopup.hookupIdFromMML("FUEL_T_ADAPTER");
        // Only "1", "2" or "3" select PVT (MRFS) mode. Any other value, including an empty string,
        // runs ERFS.
        this.pvtMode = (fuelTAdapter.equals("1")|| fuelTAdapter.equals("2") || fuelTAdapter.equals("3"));
    }

    /**
     * returns key state manager
     * @return keyStateManager
     */
    public KeyStateManager getkeyStateManager()
    {
        if (keyStateManager == null) 
        {
            keyStateManager = new KeyStateManager(this);
        }
        return keyStateManager;
    }

    /**
     * returns check status
     * @return checkStatus
     */
    public CheckStatus getCheckStatus() 
    {
        if (checkStatus == null) 
        {
            checkStatus = new CheckStatus(this);
        }
        return checkStatus;
    }

    /**
     * returns checkFailues
     * @return checkFailues
     */
    public CheckFailures getCheckFailures() 
    {
        if (checkFailures == null) 
        {
            checkFailures = new CheckFailures(this);
        }
        return checkFailures;
    }

    /**
     * Register FuelSystemTestCommandReceiver to execute FT commands.
     */
    private void registerCommandReceiver()
    {
        LOG.trace("Register FTCommandReceiver...");
        CommandUtil.registerReceiver(FTCommandReceiver.class, new FuelSystemTestCommandReceiver(this));
    }

    /**
     * UnRegister/deregister the created FuelSystemTestCommandReceiver.
     */
    public void unregisterCommandReceiver()
    {
        LOG.trace("UnRegister FTCommandReceiver...");
        CommandUtil.deregisterReceiver(FTCommandReceiver.class);
    }
    
    /**
     * connects to the PCM and set session into default
     * @throws FdtCommsException exception in CAN connection
     * @throws ComplexToolException exception when running the tool
     */
    public void runModule() throws FdtCommsException, ComplexToolException, DataDecodingException,  VehicleServiceException
    {
        LOG.info("FST - runModule()");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "FST- runModule()");
        ftLogData.logSwitchTest(FPLDEnumType.LAST_SCREEN_LOGGED, "Running KOEO");

        showBusyScreen(Translator.getMessage("fuelsystemtest.title"), Translator.getMessage("application.please.wait"));
        ModuleController moduleController;

        try
        {
            getComplexToolApplication().getApplication();
            moduleController = getModuleController(getModuleAddress());
        }
        catch (ComplexToolException | FdtCommsException e)
        {
            LOG.error("No application found, return from Impl class" + e);
            closeBusyScreen();
            throw e;
        }

        closeBusyScreen();
        processSingleRateModule();

        boolean validRpm = getkeyStateManager().ignitionStateRequest("KOEO");

        // The preconditions are met by a fake connection, by KOEO ignition plus battery charge, or
        // by a pending KOEO retest. Otherwise the back-to-instructions flag is set, and callers
        // check it right after this call.
        if (Common.checkFakeConnection() || ((validRpm) && (getCheckStatus().
                preCondtionsStateRequest("BATTERY_CHARGE"))) || ftdisplay.isRetestKoeo()) 
        {
            LOG.trace("Pre-conditions satisfied");
        } 
        else 
        {
            bBackToInstructionScreen = true;
            // Exit on the key-state popup released the baton: the tool ends there instead of
            // showing its instructions again without the baton.
            if (ApplicationUtil.getGNumFromBaton().isEmpty())
            {
                setToolExit(true);
                getComplexToolApplication().stopApplication();
            }
            return;
        }

        //retrieve DTCs and determine whether ERFS DTC exists
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Retrieve DTCs and determine whether ERFS (electronically return fuel system)  DTC exists. ");
        // An ERFS DTC is only logged and does not stop the test.
        if(DTCCheck.checkErfsCmpCkpDtcs(moduleController))
        {
            LOG.error(" ERFS(Fuel System) DTC is detected, please correct the issue before continuing with the test.");
        }

        //Session on Default Diagnostic mode
        moduleController.enterDiagnosticSession(SessionName.DEFAULT, false);
    }

    public void stopApplication()
    {
        // The stop flag is set first so that isApplicationStopped reports true during the cleanup
        // below.
        bStopFuelSystemTestApp = true;
        getCommsService().setIsFuelApplication(false);
        // This reports the case where the tool was opened but KOEO was never started in either
        // mode.
        if(!wasToolRan){
            configErrorReport("FST - No Run", "G1840660", new NullPointerException("Tool was opened but never ran"), "Data: N/A");
        }
        if ((!Common.checkFakeConnection()) && (this.ftdisplay != null))
        {
            // KOER is stopped before KOEO. Comms and VCMM cleanup are skipped on a fake
            // connection.
            if (ftdisplay.getKOER())
            {
                ftdisplay.stopKOER();
            }
            ftdisplay.stopKOEO();
            stopCommsSession();
            disconnectVCMMChannels();
            clearChannelHandler();
        }
        unregisterCommandReceiver();
    }

    /**
     * Disconnects the VCMM channel when running in PVT mode.
     */
    public void disconnectVCMMChannels()
    {
        // This does nothing outside PVT mode. If disconnecting throws, the handler is not cleared
        // here, which is why callers also call clearChannelHandler.
        if (isPVTMode())
        {
            try
            {
                pvtOperations.disconnectChannel();
                pvtOperations.clearChannelHandler();
            }
            catch (MeasurementException e)
            {
                LOG.error("Measurement error in disconnecting channel", e);
            }
        }
    }

    /**
     * get the ftdisplay object to send data to display
     */
    public FTResultsDisplay getFtdisplay() 
    {
        return this.ftdisplay;
    }

    /***
     * Requests level 3 security access from the PCM; the exception is logged and rethrown
     */
    public void sendSecurityAccess() throws FdtCommsException 
    {
        ModuleController moduleController = getModuleController(getModuleAddress());
        try 
        {
            moduleController.requestSecurityAccess(SecurityLevel.LEVEL_3);
        }
        catch (FdtCommsException e) 
        {
            // The error is logged and rethrown so the caller still sees the failure.
            LOG.error("" + e);
            throw e;
        }
    }

    /**
     * Adds single rate signals to list.
     */
    public void processSingleRateModule()
    {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Processing Signal Rate Module");
        // In ERFS mode the FRP gauge and RPM are read as single-rate signals. PVT mode adds none
        // here.
        if(!isPVTMode()){
            SignalProvider signalProvider = getSignalProvider();
            addSingleRateSignals(signalProvider.getFrpGaugeSignal());
            addSingleRateSignals(signalProvider.getRpmSignal());
        }
    }

    /**
     * Get Module
     */
    public Module getModule()
    {
        return this.module;
    }

    /**
     * Determine packet positions for signals
     *
     * @throws ComplexToolException If a Complex Tool Exception was thrown.
     * @throws FordEtisRuntimeException if FTT couldn't get mdx data exception is thrown
     */
    public void processModule() throws FordEtisRuntimeException ,ComplexToolException 
    {
        LOG.info("FST - processModule()");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "FST- processModule()");
        // module must already be set by initModule. A null module throws NullPointerException on
        // getNodeAddress.
        getSelectedModules().add(module);
        getRapidRateNodeAdds().add(module.getNodeAddress());
        // Rapid rate packets are not used in PVT mode
        if(!isPVTMode()){
            prepareRapidRatePackets();
        }
    }

    /**
     * Prepares the packets required for sending rapid-rate requests to the ECU
     *
     * @throws ComplexToolException If a Complex Tool Exception was thrown.
     * @throws FordEtisRuntimeException if FTT couldn't get mdx data exception is thrown
     */
    private void prepareRapidRatePackets() throws ComplexToolException, FordEtisRuntimeException 
    {
        SignalProvider signalProvider = getSignalProvider();

        List<SignalDetails> signalDetails = new ArrayList<SignalDetails>();
        SignalDetails sd1 = new SignalDetails(signalProvider.getFrpPressSignal());
        sd1.setSignalPacketPosition(0x64);
        signalDetails.add(sd1);
        SignalDetails sd2 = new SignalDetails(signalProvider.getFrpTimeSignal());
        sd2.setSignalPacketPosition(0x63);
        signalDetails.add(sd2);
        SignalDetails sd3 = new SignalDetails(signalProvider.getRpmSignal());
        sd3.setSignalPacketPosition(0x62);
        signalDetails.add(sd3);
        // Old packets are cleared before rebuilding so repeated calls do not accumulate them. If
        // the MDX helper is missing, the list is left empty.
        this.getRapidRatePackets().clear();
        Module module = getModule();

        Application application = getComplexToolApplication().getApplication();
        MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), application);
        if (null == mdxHelper) 
        {
            throw new FordEtisRuntimeException("Cannot retrieve the commnadInvoker or MdxHelper");
        }
        long maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
        LOG.info("++++++++++ MaxActivePeriodicIds = {}", maxActivePeriodicIds);
        long maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();
        LOG.info("++++++++++ MaxumberOfBytesPerRapidPacket = {}", maxPeriodicIdSize);

        // The three signals are packed within the MDX limits on packet count and bytes per packet.
        List<Packet> packets = new ModuleFramePackaging(this).doModuleFramePackaging(signalDetails, maxPeriodicIdSize, maxActivePeriodicIds);
        this.getRapidRatePackets().addAll(packets);
    }

    /**
     * Retrieve the module address
     *
     * @return the module address
     */
    public int getModuleAddress() 
    {
        return PCM_MODULE_ADDRESS;
    }

    /**
     * send a request to retest KOEO
     */
    public void retestKOEOTest() 
    {
    	if (!leakDownData.isEmpty()) {
    		addLeakDownTestAuthorLog();
    	}
        LOG.info("FST - Retesting KOEO");
        try 
        {
            // Retest errors are logged and not rethrown.
            ftdisplay.retestKOEO();
        } 
        catch (ComplexToolException | FdtCommsException | DataDecodingException | VehicleServiceException e) 
        {
            LOG.error("Failed to restart KOEO" + e);       
        }
    }

    /**
     * send a request to retest KOER
     */
    public void retestKOERTest() 
    {
        LOG.info("FST - Retesting KOER");
        ftdisplay.retestKOER();
    }

    /**
     * send a request to retest RIF
     */
    public void retestRIFTest()
    {
        LOG.info("FST - Retesting RIF");
        ftdisplay.retestRIF();
    }

    /**
     * send a request to stop KOEO
     * adds author log
     * logs the switch test of the test stop
     */
    public void stopKOEOTest() 
    {
        LOG.info("FST - Stopping KOEO");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "FST - Stopping KOEO");
        if (!leakDownData.isEmpty()) {
        	addLeakDownTestAuthorLog();
        }
        ftLogData.logSwitchTest(FPLDEnumType.LAST_SCREEN_LOGGED, "Stopped KOEO");
        ftdisplay.stopKOEO();

    }
    
    private void addLeakDownTestAuthorLog() {
    	// The counter rises once per logged result and is never reset, so entries are numbered #1,
    	// #2, ... for the life of this instance.
    	koeoTestCount++;
        // The author log expects the keys in this order. A missing key prints "n/a", so every
        // entry has all four fields, for example "{PumpOn - 12.4kPa; PumpOff - n/a; 10sec - ...;
        // 60sec - ...; }" with a trailing "; " before the closing brace.
        List<String> orderedKeys = Arrays.asList("PumpOn", "PumpOff", "10sec", "60sec"); //keys in the order that author log expects them
        StringBuilder result = new StringBuilder("{");
        //append values or n/a if they don't exist
        for (String key : orderedKeys) {
        	result.append(key).append(" - ");
        	if (leakDownData.containsKey(key)) { //round data to have at most 1 decimal place
        		double measuredPressure = leakDownData.get(key);
        		// The rounding looks only at the hundredths digit: 12.375 gives 1237, digit 7, so
        		// it rounds up to 12.4. 12.25 gives 1225, digit 5, so 12.3. 12.125 gives 1212,
        		// digit 2, so it rounds down to 12.1.
        		double roundedPressure = 
        				Math.floor(measuredPressure*100)%10 >= 5.0 ? 
        						Math.ceil(measuredPressure*10)/10.0 : Math.floor(measuredPressure*10)/10.0;
        		result.append(roundedPressure).append("kPa"); 
        	} else {
        		result.append("n/a");
        	}
        	result.append("; ");
        }
        result.append("}");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Leakdown Test Results #" + koeoTestCount + ":" + result);
        // Clearing the map stops the same readings from being logged again. Both retestKOEOTest
        // and stopKOEOTest skip logging while the map is empty.
        leakDownData.clear();
    }

    /**
     * send a request to stop KOER
     * stops the comms session and disconnects the VCMM channels
     * logs the switch test of the test stop
     */
    public void stopKOERTest() 
    {
        LOG.info("FST - Stopping KOER");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "FST - Stopping KOER");
        // The comms session and VCMM channels are released before the display stops KOER.
        stopCommsSession();
        disconnectVCMMChannels();
        clearChannelHandler();
        ftLogData.logSwitchTest(FPLDEnumType.LAST_SCREEN_LOGGED, "Stopped KOER");
        ftdisplay.stopKOER();
    }

    /**
     * get quit
     *
     * @return {@link FuelSystemTestImpl#quit}
     */
    public boolean getQuit() 
    {
        return this.quit;
    }

    /**
     * set quit
     *
     * @param quit
     */
    public void setQuit(boolean quit) 
    {
        this.quit = quit;
    }

    /**
     * set test to true if running test
     *
     * @param isTest whether or not current test is test by engineer
     */
    public void setTest(boolean isTest) 
    {
        this.test = isTest;
    }

    /**
     * get test
     *
     * @return {@link FuelSystemTestImpl#test}
     */
    public boolean isTest() 
    {
        return this.test;
    }

    /**
     * get {@link FuelTestLogData}
     *
     * @return {@link FuelTestLogData}
     */
    public FuelTestLogData getSessionLogger() 
    {
        return this.ftLogData;
    }

    /**
     * create a session
     *
     * @param transmissionModes map of supported transmission mode
     */
    public void createSession(Map<Module, TransmissionModeSupported> transmissionModes) throws FdtCommsException
    {
        LOG.info("FST - createSession()");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "FST - createSession()");
        if (isPVTMode()) 
        {
            int streamBufferSize = 1000;
            List<MMSignal> pvtSignal = new ArrayList<MMSignal>();
            pvtSignal.add(this.signalProvider.getPvtSignal());

            // The PVT session uses a 1 s timeout and a fixed stream buffer of 1000, and it carries
            // the PVT signal. The ERFS branch below uses 5 s and the buffer size from the ini
            // file.
            this.session = getCommsService().createSession(getSingleRateSignals(), getRapidRatePackets(),
                    new Time(1L, TimeUnit.SECONDS), streamBufferSize, transmissionModes, false, pvtSignal);

            ActiveConfiguration activeConfiguration = this.session.getConfiguration();
            activeConfiguration.setMeasurementCaptureTime(NumberQuantity.of(2, TimeUnits.Time_s));
            // These VCMM and channel settings are applied only when the configuration is an
            // ActiveConfigurationImpl. Any other implementation keeps its own defaults apart from
            // the 2 s capture time set above.
            if (activeConfiguration instanceof ActiveConfigurationImpl) 
            {
                int samplingRating;
                // The default live and stored sample period is 50 ms. A RIF test or RIF retest
                // drops it to 1 ms for finer resolution.
                if(!ftdisplay.isTestRif() && !ftdisplay.isRetestRif())  //default
                {
                    samplingRating = 50;
                }
                else { //rif changes sampling rate
                    samplingRating = 1;
                }
                ActiveConfigurationImpl activeCon = (ActiveConfigurationImpl) activeConfiguration;
                // Integer division. For RIF, 10/1 gives a block size of 10. For the 50 ms default,
                // 10/50 truncates to 0.
                activeConfiguration.getVCMMSettings().setVcmmBlockSize(10/samplingRating);
                activeConfiguration.getVCMMSettings().setFpgaSamplePeriod(NumberQuantity.of(10, TimeUnits.Time_us));
                for (MeasurementSignal measurementSignal : activeCon.getMeasurementSignalList()) 
                {
                    measurementSignal.getChannelConfig().addIoCtlPair(1610616841,
                    		JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM, JMmApiConstants.ACQUIRE_MODE.MM_AVERAGE);

                    measurementSignal.getChannelConfig().setMinMaxType(VcmmMinMaxType.MAX_ONLY); 
                    measurementSignal.getChannelConfig().setDisplayTimingEnabled(true); //turns on live data timing
                    measurementSignal.getChannelConfig().setLiveSamplePeriod(NumberQuantity.of(samplingRating, TimeUnits.Time_ms));
                    measurementSignal.getChannelConfig().setSamplePeriod(NumberQuantity.of(samplingRating, TimeUnits.Time_ms));
                    int channelHandler = pvtOperations.getChannelHandler();
                    measurementSignal.getChannelConfig()
                    .setChannelHandle(channelHandler != 0 ? Integer.valueOf(channelHandler) : null);
                }
            }
        } 
        else 
        {
            this.session = getCommsService().createSession(getSingleRateSignals(), getRapidRatePackets(),
                    new Time(5L, TimeUnit.SECONDS), getSteamBufferSizeFromIniFile(), transmissionModes);
        }
    }

    /**
     * when the t adapter is connected in PVT mode, shows the adapter removal popup and marks the tool for exit
     */
    public void tAdapterRemoval()
    {
        if (isPVTMode())
        {
            if (tAdapterConnected)
            {
                // This shows the adapter-removal popup only in PVT mode and only after the
                // T-adapter screen was confirmed, then marks the tool for exit.
                checkFailures.getFaliureState("FST_POPUP_FUEL_LINE_ADAPTER_REMOVAL");
                setToolExit(true);
            }
        }
    }

    /**
     * Gets the current status of whether or not App was stopped
     */
    public boolean isApplicationStopped()
    {
        return this.bStopFuelSystemTestApp;
    }

    /**
     * returns test parameters object
     *
     * @return testParameters
     */
    public TestParameters getTestParameters()
    {
        return this.testParameters;
    }

    /**
     * resets the connection and deinitializes the vcmm measurement device
     */
    public void resetCommsClean()
    {
        //release all resources
        HmiComplexToolApplication hmiComplexApp = getComplexToolApplication();
        // Without a complex tool application nothing is reset or deinitialised.
        if (hmiComplexApp != null)
        {
            resetConnection();

            VcmmManager vcmmManager = VcmmManager.getInstance();
            if (vcmmManager != null)
            {

                vcmmManager.deinitMeasurementDevice();
            }
        }
    }

    private void registerProbeListener()
    {
        pvtOperations.registerErrorHandler(new ProbeReconnectHandler()
        {
            @Override
            public void handleReconnect(boolean retry)
            {
                ftdisplay.handlePvtReconnect(retry);
            }
        });
    }

    /**
     * Enters the extended diagnostic session on the PCM
     */
    public void enterExtendedDiagnosticSession() throws FdtCommsException 
    {
        ModuleController moduleController = getModuleController(getModuleAddress());
        moduleController.enterDiagnosticSession(SessionName.EXTENDED, false);
        LOG.trace("Session on Extended Diagnostic mode");
    }

    /**
     * Show busy screen if not test
     *
     * @param title   title
     * @param message message
     */
    public void showBusyScreen(String title, String message) 
    {
        // In test mode no busy screen is shown or created.
        if (isTest()) 
        {
            return;
        }

        if (null == busyScreen) 
        {
            busyScreen = new BusyScreen(this.getComplexToolApplication());
        }
        busyScreen.showBusyScreen(title, message);
    }

    /**
     * close busy screen
     */
    public void closeBusyScreen() 
    {
        if (this.busyScreen != null) 
        {
            this.busyScreen.closeBusyScreen();
        }
    }

    /**
     * Update the busy screen
     *
     * @param titleText title
     * @param messageText message body
     */
    public void updateBusyScreen(String titleText, String messageText) 
    {
        // Call this only after showBusyScreen has created the screen. Otherwise busyScreen is
        // null.
        this.busyScreen.updateBusyScreen(titleText, messageText);
    }

    /**
     * Return toolExit
     * @return toolExit
     */
    public boolean isToolExit() 
    {
        return toolExit;
    }

    /**
     * Sets toolExit
     */
    public void setToolExit(boolean toolExit) 
    {
        this.toolExit = toolExit;
    }

    /**
     * Determines if ignition state request and battery charge state request are satisfied
     */
    public boolean checkIgnitionAndBattery() 
    {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Check Ignition and Battery");
        // Battery charge is queried only when the KOEO ignition state is satisfied.
        return getkeyStateManager().ignitionStateRequest("KOEO") 
        		&& getCheckStatus().preCondtionsStateRequest("BATTERY_CHARGE");
    }

    /**
     * Determine which RIF test to run based on PVT mode
     *
     * @throws ComplexToolException if RIF test fails
     */
    public void continueRIF() throws ComplexToolException
    {
        if (isPVTMode())
        {
            ftdisplay.contRIFTestMRFS();
        }
        else
        {
            ftdisplay.contRIFTestERFS();
        }
    }

    /**
     * Calls FTResultsDisplay method to start the key on
     * engine running test.
     */
    public void continueKOER()throws ComplexToolException
    {
        try
        {
            ftdisplay.contKOERTest();
        }
        catch (FdtCommsException e)
        {
            // Comms errors from KOER are logged and swallowed. ComplexToolException still
            // propagates.
            LOG.error("Error: " + e);
        }
    }

    /*
     * Called to inform about changes in the tool resource so that the tool resources are released timely.
     * Stops running tests, cleans up and releases the baton lock when applicable.
     *
     * @param strTool -The tool for which the resources will be released.
     */
    public void toolReleaseResourceNotification(String strTool)
    {
        // Only notifications for proc UID "G1840660" trigger cleanup. Other tools are ignored.
        if(strTool.compareToIgnoreCase("G1840660") == 0)
        {
            LOG.info("Calling global clean up for :" +strTool);
            stopTest();

            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            // An absent property parses as false, so cleanup runs unless a fake connection is
            // explicitly set.
            if(!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)))
            {
                cleanUp();
            }
            
            // The lock is marked free only when the baton cannot be reacquired and no KOEO test is
            // running.
            if(!applicationBatonListener.acquireApplicationBaton() && !(ftdisplay.getKOEO()))
            {
                applicationBatonListener.setLockFreeStatus(true);
            }
            LOG.info("Successfully cleaned resources for the tool " +strTool);
        }
    }

    private void stopTest()
    {
        if(ftdisplay.getKOEO()){
            stopKOEOTest();
            FuelSystemTestApplicationView.stopKOEOTest();
        }
        if(ftdisplay.getKOER()){
            stopKOERTest();
            FuelSystemTestApplicationView.stopKOERTest();
        }
        // With a fake connection every tab is cycled through tabChanged after the stop.
        if(FuelSystemTestApplicationView.getSingleton() != null && Common.checkFakeConnection())
        {
            TabBar tabBar = FuelSystemTestApplicationView.getSingleton().getTabBar();
            List<TabItem> tabItems = tabBar.getTabItems();
            for(TabItem tabItem: tabItems)
            {
                FuelSystemTestApplicationView.getSingleton().tabChanged(tabItem);
            }
        }
    }

    /*
     * Baton owner notification for the given tool: tries to acquire the application baton
     * and updates the lock status accordingly.
     *
     * @param strTool -The tool whose property has changed.
     */
    public void toolChangeNotification(String strTool)
    {
        LOG.info("Tool change notification ::: "+strTool);
        if(strTool.compareToIgnoreCase("G1840660") == 0)
        {
            if(busyScreen==null){
                busyScreen = new BusyScreen(getComplexToolApplication());
            }

            busyScreen.showBusyScreen(Translator.getMessage("fuelsystemtest.title"), Translator.getMessage("application.please.wait"));
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());

            // The owner already has this proc UID, so there is nothing to acquire and the busy
            // screen just closes.
            if((batonOwner != null) && (batonOwner.getApplication() != null) &&
                    (batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1840660")))
            {
                busyScreen.closeBusyScreen();
                return;
            }

            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            // A successful acquisition marks the lock as held. A failed one marks it free and
            // closes the busy screen.
            if(BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener))
            {
                if(FuelSystemTestApplicationView.getSingleton().isUnitChangeEnabled())
                {
                    busyScreen.closeBusyScreen();
                    FuelSystemTestApplicationView.getSingleton().unitChangeNotification();
                }

                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Baton has been acquired for application "+strTool);

                applicationBatonListener.setLockFreeStatus(false);
                if(Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)))
                {
                    busyScreen.closeBusyScreen();
                    return;
                }
            }
            else
            {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Baton has been released for application "+strTool);
                applicationBatonListener.setLockFreeStatus(true);
                busyScreen.closeBusyScreen();
                return;
            }
        }
        // This also closes the screen left open on the non-fake success path.
        closeBusyScreen();
        LOG.info("Tool change notification received.");
    }
    
    /**
     * registers tool change listener
     */
    private void registerToolChangeListener()
    {
        try
        {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            // With no command invoker the listener is silently not registered.
            if(cmdInvoker != null)
            {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        }
        catch (CommandInvokerException e)
        {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    /**
     * deregisters tool change listener
     */
    private void deregisterToolChangeListener()
    {
        try
        {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if(cmdInvoker != null)
            {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        }
        catch (CommandInvokerException e)
        {
            LOG.error("Failed to call DeregisterToolChangeListener!",e);
        }
    }

    public void registerNonAppReleaseFocusCommandReceiver() 
    { 
        LOG.debug("Register NonAppReleaseFocusCommandReceiver...");
        
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker(); 
        if(commandInvoker != null) 
        {
        	commandInvoker.registerReceiver(NonAppReleaseFocusCommandReceiver.class, this);
        }
    }
    
    public void deregisterNonAppReleaseFocusCommandReceiver() 
    { 
        LOG.debug("UnRegister NonAppReleaseFocusCommandReceiver...");
        
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker(); 
        if(commandInvoker != null) 
        {
        	commandInvoker.deregisterReceiver(NonAppReleaseFocusCommandReceiver.class);
        }
        
        // Deregistering also stops the comms session unless the connection is fake.
        if (!Common.checkFakeConnection())
        {
       		stopCommsSession();
        }
    }

    public void startService()
    {
        BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
        if ((batonOwner != null) && (batonOwner.getApplication() != null) &&
                (batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1840660")))
        {
        	// This hands off to toolChangeNotification, which queries the baton owner again before
        	// doing anything.
        	toolChangeNotification("G1840660");
        }
    }

    /**
     * Checks if there is a negative response for the RPM signal.
     * Stops KOEO and stops the application.
     * @return true if a negative response was detected
     */
    public boolean checkOTANRC(String currentKeyState)
    {
        if (currentKeyState.equalsIgnoreCase("OTA_NEGATIVE_RESPONSE") || getkeyStateManager().isOtaNegResponse())
        {
            LOG.info("Keystate rpm Negative Response: ");
            // The flag is cleared before stopping so that the next check does not report the same
            // negative response again.
            getkeyStateManager().setOtaNegResponse(false);
             
            stopKOEO(); 
            // stopAll triggers the global cleanup, which reaches toolReleaseResourceNotification.
            getComplexToolApplication().stopAll();// generate global clean up
            return true;
        }
        return false;
    }

    public void stopKOEO()
    {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null)
        {
            try
            {
                // KOEO is stopped through the command invoker rather than the display. A failure
                // is only logged.
                commandInvoker.invoke(new StopKOEOTestCommand());
            }
            catch (CommandInvokerException e)
            {
                LOG.error("stopKOEO failed", e);
            }
        }
    }
}
