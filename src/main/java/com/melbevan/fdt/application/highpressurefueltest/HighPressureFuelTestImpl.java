/*
 * Runs one fuel test session against the module at PCM_NODE_ADDR. startHighPressureFuelTest first
 * shows the instruction hookup. It then does one of two things: when the hpft.mmlOverride system
 * property is true it shows a routine parameter screen, and otherwise it calls executeHPFT, which
 * cycles the ignition through the KeyStateManager, shows the pre-condition hookup, takes the
 * application baton and runs SystemSelect or a simulated run. Boolean fields are written by hookup
 * callbacks, command receivers and stopApp, and read by the loops: isToolRunning,
 * returnToInstructionScreen, isFailedCylinders, retry and hpftHasStopped. checkIfTestSuccessful
 * cleans up an interrupted pass and, while returnToInstructionScreen stays true, calls
 * startHighPressureFuelTest again. A separate path reads one status PID through the DSP service
 * into the author log and retries on device loss.
 */
package com.melbevan.fdt.application.highpressurefueltest;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.apps.otx.core.SharedLibrary;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesValidateDIDValues;
import com.melbevan.fdt.application.core.dtc.DTCCheck;
import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.highpressurefueltest.commands.HPFTCountdownCompleteCommandReceiver;
import com.melbevan.fdt.application.highpressurefueltest.commands.HPFTRoutineParamCommandReceiver;
import com.melbevan.fdt.application.highpressurefueltest.commands.HPFTStopCountdownCommandReceiver;
import com.melbevan.fdt.application.highpressurefueltest.commands.HighPressureFuelTestCommandReceiver;
import com.melbevan.fdt.application.highpressurefueltest.comms.SystemSelect;
import com.melbevan.fdt.application.highpressurefueltest.exceptions.CountDownStoppedException;
import com.melbevan.fdt.application.highpressurefueltest.results.HPFTResultsCalculatorData;
import com.melbevan.fdt.application.highpressurefueltest.screens.CountdownScreen;
import com.melbevan.fdt.application.highpressurefueltest.screens.ResultsScreen;
import com.melbevan.fdt.application.highpressurefueltest.screens.RoutineParamsScreen;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTestData;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFuelTestApplicationView;
import com.melbevan.fdt.hmi.highpressurefueltest.InjectorData;
import com.melbevan.fdt.hmi.highpressurefueltest.RoutineParamData;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.BeginCountdownCommand;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.CountdownCompleteCommandReceiver;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.ExitCommandReceiver;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.RestartTestOnFailureCommand;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.RetestCommandReceiver;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.RoutineParamCommandReceiver;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.StopCountdownCommandReceiver;
import com.melbevan.fdt.hmi.highpressurefueltest.commands.StopCountdownOnFailureCommand;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.tools.checkstate.CheckStatus;
import com.melbevan.fdt.hmi.tools.common.ApplicationUtil;
import com.melbevan.fdt.hmi.tools.failurecheck.CheckFailures;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * High pressure fuel test flow for the node at PCM_NODE_ADDR: hookup screens, ignition cycling,
 * baton handling, countdown receivers and retests. It also listens for tool changes and for focus
 * release, and receives the results screen's Exit.
 */
public class HighPressureFuelTestImpl extends CommsServicesValidateDIDValues implements ToolChangeListener,
        NonAppReleaseFocusCommandReceiver, ExitCommandReceiver
{
    /**
     * Application tag for every hookup screen this class shows; the hookup id chosen by
     * hookupIdFromMML picks the page within it.
     */
    private static final String HPFT_INSTRUCTIONS = "HPFuelTestInstructions";
    private static final Logger LOG = LoggerFactory.getLogger(HighPressureFuelTestImpl.class);
    /**
     * Only set and read through the accessors below; nothing in this class assigns them itself.
     */
    private String firingOrder, transmission;
    /**
     * The current run's SystemSelect, created by processHighPressureFuelTest or on the override
     * path and cleared at the start of each pass and by checkForRetry. After a pass that
     * completes, it is already null, so checkIfTestSuccessful only cleans up passes that threw
     * before checkForRetry finished.
     */
    private SystemSelect selectTest;
    /**
     * Node address for the MDX lookup and validation, the module lookups and getModuleAddress; it
     * is package-private, so other classes in this package can reach it.
     */
    static final int PCM_NODE_ADDR = 0x7E0;
    /**
     * Exists only between registerCountdownCommandReceivers and
     * unregisterCountdownCommandReceivers; startSimulatedTest dereferences it, so it must run
     * inside that window.
     */
    private HPFTCountdownCompleteCommandReceiver countdownCompleteCommandReceiver;
    /**
     * Set by the hookup listener's continue callback and read after waitForThread; each screen
     * resets it first, so cancel or abort reads as false.
     */
    private boolean hookupContinue = false;
    /**
     * Created by getKeyStateManager. executeHPFT reads the field directly, and it only gets that
     * far after cycleKeyState returned false, which happens only after getKeyStateManager has run.
     */
    private KeyStateManager keyStateManager;
    private HPFTStopCountdownCommandReceiver stopCountdownCommandReceiver;
    /**
     * Created on first use by getCheckFailures and reused after that, like checkStatus below.
     */
    private CheckFailures checkFailures;
    private CheckStatus checkStatus;
    /**
     * Test mode: cycleKeyState and delaySixtySecs skip the comms stop and the 60 second wait when
     * it is true.
     */
    private boolean test = false;
    /**
     * Set by retestFailedCylinders so executeHPFT skips the ignition cycle and goes straight to
     * the pre-condition screen; only startHighPressureFuelTest resets it.
     */
    private boolean isFailedCylinders = false;
    /**
     * Cylinders to retest, de-duplicated through a HashSet, so their order follows the set and not
     * the input.
     */
    private ArrayList<Integer> nonTestedCylinders;
    /**
     * Taken just before a screen is shown so calculateDelay can log the elapsed time; zero until
     * first set.
     */
    private long startTime = 0;
    private HPFTResultsCalculatorData retestData = null;
    /**
     * While true and the application is still there, checkIfTestSuccessful starts the whole flow
     * again. The hookup abort, an MDX validation failure, an OTA negative response and a lost
     * baton all clear it.
     */
    private boolean returnToInstructionScreen = true;
    /**
     * Threads registered by callers through getSubThreads; waitForSubThreads joins them and then
     * empties the list.
     */
    private final ArrayList<Thread> subThreads = new ArrayList<Thread>();
    /**
     * Read by checkForRetry to decide whether SystemSelect.retryTest runs.
     */
    private boolean retry = false;
    private boolean isDualFuel = false;
    private static final String HOOKUP_KEY_OFF = "HPFTOff";
    private static final String HOOKUP_KEY_ON = "HPFTOn";
    /**
     * Loop condition of executeHPFT; stopApp and the hookup abort callback clear it.
     */
    private boolean isToolRunning = true;
    /**
     * Set only by stopApp and read through isApplicationStopped.
     */
    private boolean bStopHPFTApp = false;
    private boolean isNewCrankPID = false;
    /**
     * When true, checkForRetry skips the retry even if retry was requested.
     */
    private boolean hpftHasStopped = false;
    /**
     * Set to lock-free true whenever the baton is not acquired or a run ends, and to false after a
     * successful acquisition.
     */
    private ToolApplicationBatonListener applicationBatonListener = null;
    /**
     * Routine parameter name to value, rebuilt by each override call; entries whose value is "0"
     * are left out.
     */
    private Map<String, Integer> routineParamsOverriddenMap;
    /**
     * Looked up again on every status PID read and lazily by getDspService.
     */
    private ServiceProcessor dspService;
    /**
     * Attempt count handed to the recursive call of addStatusPidValueToAuthorLogs, then reset to
     * zero once that call returns.
     */
    private int pidReadRetryCount = 0;

    public void setReturnToInstructionScreen(boolean returnToInstructionScreen)
    {
        this.returnToInstructionScreen = returnToInstructionScreen;
    }

    public List<Integer> getNonTestedCylinders()
    {
        return nonTestedCylinders;
    }

    public boolean isFailedCylinders()
    {
        return this.isFailedCylinders;
    }

    public String getFiringOrder()
    {
        return firingOrder;
    }

    public void setTransmission(String transmission)
    {
        this.transmission = transmission;
    }

    public String getTransmission()
    {
        return transmission;
    }

    public void setFiringOrder(String firingOrder)
    {
        this.firingOrder = firingOrder;
    }

    public int getModuleAddress()
    {
        return PCM_NODE_ADDR;

    }

    /**
     * Creates one KeyStateManager bound to this instance on the first call and returns the same
     * one afterwards.
     */
    public KeyStateManager getKeyStateManager()
    {
        if (keyStateManager == null)
        {
            keyStateManager = new KeyStateManager(this);
        }
        return keyStateManager;
    }

    public CheckFailures getCheckFailures()
    {
        if (checkFailures == null)
        {
            checkFailures = new CheckFailures(this);
        }
        return checkFailures;
    }

    public CheckStatus getCheckStatus()
    {
        if (checkStatus == null)
        {
            checkStatus = new CheckStatus(this);
        }
        return checkStatus;
    }

    /**
     * Returns null outside the register and unregister window of the countdown receivers.
     */
    public HPFTCountdownCompleteCommandReceiver getCountDownCommandReciever()
    {
        return countdownCompleteCommandReceiver;
    }

    public HPFTStopCountdownCommandReceiver getStopCountdownCommandReceiver()
    {
        return stopCountdownCommandReceiver;
    }

    /**
     * One pass of the whole tool. checkIfTestSuccessful calls it again while
     * returnToInstructionScreen holds, so each restart nests one more call. A cancelled first
     * instruction screen returns early and skips both the retry check and the restart.
     */
    public void startHighPressureFuelTest()
    {
        // Marks the comms service as serving a fuel application before any hookup runs.
        getCommsService().setIsFuelApplication(true);

        // Log MDX details in author Log
        MdxHelper mdxHelper = Common.getMDXHelper(PCM_NODE_ADDR, this.getApplication());

        // With no MDX helper, only the author log line is skipped.
        if (mdxHelper != null)
        {
            AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "MDX Loaded: " + mdxHelper.getProcUID());
        }

        try
        {

            // Reset for each pass so a previous run's SystemSelect and retest flag do not carry
            // into this one.
            selectTest = null;
            isFailedCylinders = false;
            registerToolChangeListener();
            registerNonAppReleaseFocusCommandReceiver();
            // Cancel on the first instruction screen ends the tool.
            if (!showModalHookupScreen(HPFT_INSTRUCTIONS, "HPFTInstr"))
            {
                // stopAll ends the tool, and the return keeps checkIfTestSuccessful from
                // restarting it.
                exitApplication();
                return;
            }
            // Routine parameter override requested through system property
            if (Boolean.parseBoolean(System.getProperty("hpft.mmlOverride", "false")))
            {
                // The override path only shows the parameter screen here;
                // executeHPFTWithRoutineParamOverride takes the run on from the arguments it is
                // given.
                selectTest = new SystemSelect(this);
                registerRoutineParamCommandReceiver();
                RoutineParamData routineParamData = new RoutineParamData();
                routineParamData.setRoutineParamMap(selectTest.buildRoutineParamsToPassToHMI());
                passRoutineParamstoHMI(routineParamData);
            }
            else
            // Normal MML
            {
                /*
                 * MML execution start here
                 */
                executeHPFT();
            }
            // Joins every live registered sub thread before the retry check runs.
            waitForSubThreads();
            checkForRetry();
        }
        
        catch (CountDownStoppedException | RuntimeException e)
        {
            // Unchecked failures are caught as well, so any failed pass still reaches the cleanup
            // and possible restart below.
            LOG.error("Count down stopped/unexpected error occured... Return to Instruction Screen : " + returnToInstructionScreen, e);
        }

        // Runs after a pass that finished or one that threw.
        checkIfTestSuccessful();
    }

    /**
     * Joins each live thread in turn, skipping null entries and the calling thread, since joining
     * itself would never return. An interrupted join interrupts that sub thread and moves on. The
     * list is cleared afterwards, including skipped entries.
     */
    private void waitForSubThreads()
    {
        for (Thread subThread : getSubThreads())
        {
            if (subThread != null && subThread.isAlive() && !Thread.currentThread().equals(subThread))
            {
                try
                {
                    subThread.join();
                }
                catch (InterruptedException e)
                {
                    subThread.interrupt();
                    LOG.error("InterruptedException :", e);
                }
            }
        }
        getSubThreads().clear();
    }
    
    /**
     * Loops while isToolRunning holds. It leaves through the pre-condition screen once a retest is
     * pending or cycleKeyState returns true. When cycleKeyState returns false, it either stops the
     * application (OTA negative response or baton gone) or shows the instruction screen again and
     * repeats the key cycle. Example: KEY_OFF is refused, cycleKeyState returns false, the baton
     * is still held, so the instruction hookup appears and the loop tries again.
     */
    public void executeHPFT() throws CountDownStoppedException
    {
        while (isToolRunning)
        {
            // isFailedCylinders short-circuits the check, so a retest never cycles the ignition.
            if (isFailedCylinders || cycleKeyState())
            {
                proceedToInstructionScreen();
                break;
            }

            boolean isOtaNegResponse = keyStateManager.isOtaNegResponse();

            // Exit on the key-state popup released the baton: the tool ends there, as it does on
            // an OTA negative response.
            if (isOtaNegResponse || ApplicationUtil.getGNumFromBaton().isEmpty())
            {
                // The flag is cleared so a later pass does not see the same negative response
                // again.
                keyStateManager.setOtaNegResponse(false);
                returnToInstructionScreen = false;
                getComplexToolApplication().stopApplication();
            }
            else
            {
                // The instruction screen's result is not used here: whatever the user picks, the
                // loop tries the key cycle again unless the screen's abort cleared isToolRunning.
                startTime = System.currentTimeMillis();
                showModalHookupScreen(HPFT_INSTRUCTIONS, "HPFTInstr");
            }
        }
        
    }
    
    /**
     * Creates the feedback event factory for the attached complex tool application; a
     * ComplexToolException is only logged.
     */
    @Override
    public void initialize()
    {
        try
        {
            if (getComplexToolApplication() != null)
            {
                getFeedbackInstance().createEventFactory(getComplexToolApplication().getApplication());
            }
        }
        catch (ComplexToolException ex)
        {
            LOG.error(this.getClass().getName() + " initialize faield", ex);
        }
    }

    /**
     * Shows the pre-condition hookup, and only on continue does a run start. It registers the
     * receivers, takes the baton and runs either the simulated or the real test. On a
     * CountDownStoppedException from the real run it frees the baton, stops comms, drops the tool
     * change listener and rethrows. The countdown and retest receivers stay registered, and
     * checkIfTestSuccessful removes them because selectTest is still set then.
     */
    private void proceedToInstructionScreen() throws CountDownStoppedException
    {

        startTime = System.currentTimeMillis();
        if (showModalHookupScreen(HPFT_INSTRUCTIONS, "HPFTPreCon"))
        {
            // The receivers go in before the baton, so countdown and retest commands have a target
            // once the run starts.
            registerRetestCommandReceiver();
            registerCountdownCommandReceivers();
            
            this.applicationBatonListener = ToolApplicationBatonListener.getInstance(this.getApplication().getProcUid());

            // Without the baton, the receivers just registered are removed again and the pass ends
            // without a test.
            if (!BatonManager.acquireApplicationBaton(this.getApplication(), false, applicationBatonListener))
            {
                applicationBatonListener.setLockFreeStatus(true);
                unregisterCountdownCommandReceivers();
                unregisterRetestCommandReceiver();

                return;
            }

            applicationBatonListener.setLockFreeStatus(false);
            // A faked connection runs the simulated test with fixed results instead of talking to
            // the module.
            if (SharedLibrary.isFakedConnection())
            {
                startSimulatedTest();
            }
            else
            {
                LOG.info("HP Fuel Test application has started in real mode!");
                AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "HP Fuel Test application has started in real mode!");

                try
                {
                    // processHighPressureFuelTest returns true whenever it returns normally, so a
                    // completed real run always frees the baton and stops the session.
                    if (processHighPressureFuelTest())
                    {

                        if(applicationBatonListener != null)
                        {
                            applicationBatonListener.setLockFreeStatus(true);
                        }
                        stopCommsSession();
                    }
                }
                catch (CountDownStoppedException e)
                {
                    if (applicationBatonListener != null)
                    {
                        applicationBatonListener.setLockFreeStatus(true);
                    }
                    stopCommsSession();
                    deregisterToolChangeListener();
                    throw e;
                }
            }

            // Runs after a simulated or completed real run. startHighPressureFuelTest registers
            // the tool change listener again on its next pass.
            unregisterCountdownCommandReceivers();
            unregisterRetestCommandReceiver();
            deregisterToolChangeListener();
        }
    }

    /**
     * Shows a 5 second countdown screen, then a 10 second one, starting each after a pause of 1 or
     * 5 seconds. After each start it hands over to the countdown-complete receiver's waitForHMI.
     * It ends with the fixed simulated results. Interrupted sleeps are only logged.
     */
    public void startSimulatedTest()
    {
        showCountdownScreen(5);
        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            LOG.error("Wait Interrupted", e);
        }
        startCountdown();
        countdownCompleteCommandReceiver.waitForHMI();
        showCountdownScreen(10);
        try
        {
            Thread.sleep(5000);
        }
        catch (InterruptedException e)
        {
            LOG.error("Wait Interrupted", e);
        }
        startCountdown();
        countdownCompleteCommandReceiver.waitForHMI();
        simulateHPFuelTest();
    }

    /**
     * Builds a fresh SystemSelect and runs processModule. A ComplexToolException is logged and
     * swallowed, so that path also returns true, while CountDownStoppedException passes to the
     * caller.
     */
    public boolean processHighPressureFuelTest() throws CountDownStoppedException
    {
        LOG.debug("Inside processHighPressureFuelTest method");
        selectTest = new SystemSelect(this);

        LOG.debug("Calling processModule method");
        try
        {
            selectTest.processModule();
        }
        catch (ComplexToolException e)
        {
            LOG.error("" + e);
            LOG.error("Failed in processModule");
        }

        return true;
    }

    public SystemSelect getSelectTest()
    {
        return this.selectTest;
    }

    /**
     * Returns true only if the continue callback ran before waitForThread returned. Cancel leaves
     * it false. Abort also clears returnToInstructionScreen and isToolRunning, which ends the
     * executeHPFT loop and the restart.
     */
    public boolean showModalHookupScreen(String applicationTag, String testType)
    {
        hookupContinue = false;
        String hookupId = hookupIdFromMML(testType);
        Hookup hookup = new GeneralHookup(getComplexToolApplication(), applicationTag, hookupId, true);

        hookup.addHookupListener(new HookupListener()
        {
            @Override
            public void onHookupContinue(HookupEvent e)
            {
                hookupContinue = true;
            }

            @Override
            public void onHookupCancel(HookupEvent e)
            {
                // Nothing ToDO.
            }

            @Override
            public void onHookupApplicationAbort(HookupEvent e)
            {
                // The page's Exit (or its closing) aborts the screen: the tool ends here instead of
                // showing its instruction screen again.
                returnToInstructionScreen = false;
                isToolRunning = false;
            }
        });

        calculateDelay(startTime, testType);

        // calculateDelay has already logged the time since startTime, measured up to just before
        // the screen is shown.
        hookup.showScreen();

        hookup.waitForThread();

        return hookupContinue;
    }

    /**
     * Returns true without a screen when state already matches the ignition: true when it is not
     * "KEY_OFF", false when it is "KEY_OFF". Example: state false and ignition "KEY_OFF" makes the
     * check false == false, so it returns true. An RPM of exactly -400 raises
     * CountDownStoppedException with a connection-loss message. Otherwise it shows the hookup and
     * returns false.
     */
    @Deprecated
    public boolean showModalHookupScreenOnOff(String applicationTag, String testType, final boolean state) throws CountDownStoppedException
    {
        // This check is added to prevent this to be executed second time, if it has been executed first.
        // no need of KSM response
        if (state == !getKeyStateManager().getCurrentIgnitionState().equals("KEY_OFF"))
        {
            return true;
        }

        if (getKeyStateManager().getRpm() == -400)
        {
            throw new CountDownStoppedException("Device Connection Loss. Use pressed cancel!");
        }

        hookupContinue = false;
        String hookupId = hookupIdFromMML(testType);
        Hookup hookup = new GeneralHookup(getComplexToolApplication(), applicationTag, hookupId, true);

        hookup.addHookupListener(new HookupListener()
        {
            @Override
            public void onHookupContinue(HookupEvent e)
            {
                // Continue leaves hookupContinue false. When turning the key off and the ignition
                // already reads "KEY_OFF", the callback itself stops the session and runs the 60
                // second wait.
                hookupContinue = false;

                if (!state && getKeyStateManager().getCurrentIgnitionState().equals("KEY_OFF"))
                {
                    stopCommsSession();
                    delaySixtySecs();
                }

            }

            @Override
            public void onHookupCancel(HookupEvent e)
            {
                // Nothing ToDO.
            }

            @Override
            public void onHookupApplicationAbort(HookupEvent e)
            {
                // Nothing To Do.
            }
        });

        calculateDelay(startTime, testType);

        hookup.showScreen();

        hookup.waitForThread();

        return false;

    }

    /**
     * Validates the MDX file for the node first. An invalid file or a ComplexToolException clears
     * returnToInstructionScreen and throws, so the tool does not restart. The real path requests
     * KEY_OFF, stops comms and waits 60 seconds unless in test mode, then requests KEY_ON. It
     * returns false when either request fails.
     */
    public boolean cycleKeyState() throws CountDownStoppedException
    {
        LOG.info("Cycle Key State function");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Cycle Key State function.");

        /* Validate configured file */
        try
        {
            if (!Common.validateMDXFile(getModuleWithAddress(PCM_NODE_ADDR), getComplexToolApplication().getApplication()))
            {
                setReturnToInstructionScreen(false);
                throw new CountDownStoppedException();
            }

        }
        catch (ComplexToolException e)
        {
            LOG.error("ComplexToolException :", e);
            AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "ComplexToolException :" + e);
            setReturnToInstructionScreen(false);
            throw new CountDownStoppedException();
        }
        // This checks Common.checkFakeConnection, whereas proceedToInstructionScreen asks
        // SharedLibrary.isFakedConnection.
        if (Common.checkFakeConnection())
        {
            startTime = System.currentTimeMillis();
            if (showModalHookupScreen(HPFT_INSTRUCTIONS, HOOKUP_KEY_OFF))
            {
                startTime = System.currentTimeMillis();
                showModalHookupScreen(HPFT_INSTRUCTIONS, HOOKUP_KEY_ON);
            }
            // Returns true even if key-off was cancelled, so executeHPFT goes on to the
            // pre-condition screen.
            return true;
        }

        startTime = System.currentTimeMillis();

        // startTime restarts before each key request, so calculateDelay inside the key state
        // manager's screens measures from here.
        if (!getKeyStateManager().ignitionStateRequest("KEY_OFF"))
        {
            return false;
        }

        // Test mode skips both the session stop and the wait between key-off and key-on.
        if (!isTest())
        {
            stopCommsSession();
            delaySixtySecs();
        }

        startTime = System.currentTimeMillis();

        return getKeyStateManager().ignitionStateRequest("KEY_ON");
    }

    /**
     * Expects selectTest to be set, since it clears its pre-conditions and signals before
     * re-running. Example: input [2, 4, 2] becomes a set of {2, 4} and a two-entry list.
     * isFailedCylinders makes executeHPFT skip the key cycle, and a CountDownStoppedException is
     * only logged.
     */
    public void retestFailedCylinders(List<Integer> inputArray)
    {
        HashSet<Integer> set = new HashSet<>(inputArray);
        nonTestedCylinders = new ArrayList<>(set);
        LOG.debug("Cylinders " + nonTestedCylinders + " will be retested");
        isFailedCylinders = true;
        selectTest.setProcessPreConditions(null);
        selectTest.setProcessSignals(null);
        try
        {
            executeHPFT();
        }
        catch (CountDownStoppedException e)
        {
            LOG.error("" + e);
        }
    }

    public void exitApplication()
    {
        // Ends the complex tool application as a whole, both here and through the results screen's
        // Exit.
        getComplexToolApplication().stopAll();
    }

    /** The results screen's Exit. */
    @Override
    public void exitTest()
    {
        exitApplication();
    }

    /**
     * Cancels everything in the current SystemSelect and then throws in every case, so it never
     * returns normally; selectTest must be set.
     */
    public void checkCountDownStopped() throws CountDownStoppedException
    {
        LOG.info("checkCountDownStopped");
        selectTest.cancelAll();
        throw new CountDownStoppedException();
    }

    /**
     * Registers this instance as the Exit receiver before showing the results, so the screen's
     * Exit reaches exitTest. It waits on the screen's thread, and stopApp later deregisters the
     * receiver.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void passResultstoHMI(HPFTestData hpftTestData)
    {
        CommandUtil.registerReceiver(ExitCommandReceiver.class, this);
        ResultsScreen resultsScreen = new ResultsScreen(this, hpftTestData);
        resultsScreen.showScreen();
        resultsScreen.waitForThread();
    }

    /**
     * Fixed results for six injectors, listed as 1, 2, 4, 6, 5, 3 with time differences from 105
     * to 111; only the simulated run uses them.
     */
    public void simulateHPFuelTest()
    {

        HPFTestData hpftData = new HPFTestData();

        List<InjectorData> injData = new ArrayList<InjectorData>();
        InjectorData inj1 = new InjectorData();
        inj1.setInjectorNumber(1);
        inj1.setInjectorTimeDiff(111);
        injData.add(inj1);

        InjectorData inj2 = new InjectorData();
        inj2.setInjectorNumber(2);
        inj2.setInjectorTimeDiff(107);
        injData.add(inj2);

        InjectorData inj3 = new InjectorData();
        inj3.setInjectorNumber(4);
        inj3.setInjectorTimeDiff(105);
        injData.add(inj3);

        InjectorData inj4 = new InjectorData();
        inj4.setInjectorNumber(6);
        inj4.setInjectorTimeDiff(108);
        injData.add(inj4);

        InjectorData inj5 = new InjectorData();
        inj5.setInjectorNumber(5);
        inj5.setInjectorTimeDiff(110);
        injData.add(inj5);

        InjectorData inj6 = new InjectorData();
        inj6.setInjectorNumber(3);
        inj6.setInjectorTimeDiff(106);
        injData.add(inj6);

        hpftData.setInjectorData(injData);

        passResultstoHMI(hpftData);

    }

    /**
     * Creates new receivers on each call and registers them under the HMI receiver interfaces; the
     * stop receiver is given this instance.
     */
    public void registerCountdownCommandReceivers()
    {
        LOG.debug("Register CountdownCompleteCommandReceiver and StopCountdownCommandReceiver...");
        countdownCompleteCommandReceiver = new HPFTCountdownCompleteCommandReceiver();
        stopCountdownCommandReceiver = new HPFTStopCountdownCommandReceiver(this);
        CommandUtil.registerReceiver(CountdownCompleteCommandReceiver.class, countdownCompleteCommandReceiver);
        CommandUtil.registerReceiver(StopCountdownCommandReceiver.class, stopCountdownCommandReceiver);
    }

    /**
     * Deregisters both by interface and nulls the fields, so the getters return null afterwards.
     */
    public void unregisterCountdownCommandReceivers()
    {
        CommandUtil.deregisterReceiver(CountdownCompleteCommandReceiver.class);
        CommandUtil.deregisterReceiver(StopCountdownCommandReceiver.class);

        countdownCompleteCommandReceiver = null;
        stopCountdownCommandReceiver = null;
    }

    /**
     * executeHPFTWithRoutineParamOverride removes it again before it builds its parameter map.
     */
    public void registerRoutineParamCommandReceiver()
    {
        LOG.debug("Register HPFT retest Receiver...");
        HPFTRoutineParamCommandReceiver hpftRoutineParamCommandReceiver = new HPFTRoutineParamCommandReceiver(this);
        CommandUtil.registerReceiver(RoutineParamCommandReceiver.class, hpftRoutineParamCommandReceiver);
    }

    public void unregisterRoutineParamCommandReceiver()
    {
        CommandUtil.deregisterReceiver(RoutineParamCommandReceiver.class);
    }

    /**
     * Sent asynchronously, so the caller goes straight on to waitForHMI; the two failure commands
     * below use invokeCommand instead.
     */
    public void startCountdown()
    {
        LOG.debug("Invoking BeginCountdownCommand...");
        CommandUtil.invokeCommandAsync(new BeginCountdownCommand());
    }

    /**
     * Sent only while checkComplexToolApplication still reports true.
     */
    public void stopCountdownOnFailure()
    {
        if (checkComplexToolApplication())
        {
            LOG.error("Invoking StopCountdownOnFailureCommand...");
            CommandUtil.invokeCommand(new StopCountdownOnFailureCommand());
        }
    }

    public void restartTestOnFailure()
    {
        LOG.error("Invoking RestartTestOnFailureCommand...");
        CommandUtil.invokeCommand(new RestartTestOnFailureCommand());
    }

    /**
     * Returns right after showing the screen; the countdown begins only when startCountdown sends
     * its command.
     */
    public void showCountdownScreen(int seconds)
    {
        CountdownScreen countdownScreen = new CountdownScreen(this, seconds);
        countdownScreen.showScreen();
    }

    public void calculateDelay(long time, String screen)
    {
        LOG.debug("++++++++Time taken for {} screen to display: {} ms +++++", screen, (System.currentTimeMillis() - time));
    }

    public void registerRetestCommandReceiver()
    {
        LOG.debug("Register HPFT retest Receiver...");
        HighPressureFuelTestCommandReceiver hpfttestCommandReceiver = new HighPressureFuelTestCommandReceiver(this);
        CommandUtil.registerReceiver(RetestCommandReceiver.class, hpfttestCommandReceiver);
    }

    public void unregisterRetestCommandReceiver()
    {
        CommandUtil.deregisterReceiver(RetestCommandReceiver.class);
    }

    public void setTest(boolean isTest)
    {
        this.test = isTest;
    }

    public boolean isTest()
    {
        return this.test;
    }

    /**
     * Builds "FST_" + screen + "_Hook-up" + suffix and maps it through getKeyStateScreenName.
     * Example: "HPFTPreCon" gives "FST_DI_HP_Hook-up2", HOOKUP_KEY_OFF gives
     * "FST_DI_HP_Turn_Key_Off_Hook-up", and an unmatched type gives "FST__Hook-up".
     */
    public String hookupIdFromMML(String testType)
    {
        String whichScreen = "";
        String endScreen = "";
        if ("HPFTInstr".equals(testType))
        {
            whichScreen = "DI_HP";
            endScreen = "1";
        }
        else if ("HPFTPreCon".equals(testType))
        {
            whichScreen = "DI_HP";
            endScreen = "2";
        }
        else if (HOOKUP_KEY_OFF.equals(testType))
        {
            whichScreen = "DI_HP_Turn_Key_Off";
        }
        else if (HOOKUP_KEY_ON.equals(testType))
        {
            whichScreen = "DI_HP_Turn_Key_On";
        }

        String instructionScreenName = "FST_" + whichScreen;
        instructionScreenName = instructionScreenName + "_Hook-up" + endScreen;
        LOG.debug("Hookup screen name sent to MML: " + instructionScreenName);
        String hookupId = getKeyStateScreenName(instructionScreenName);
        LOG.debug("hookupID returned from MML: " + hookupId);
        return hookupId;
    }

    /**
     * Ends the executeHPFT loop, marks the tool stopped and, on a real connection, stops the comms
     * session before removing the Exit receiver.
     */
    public void stopApp()
    {
        isToolRunning = false;
        this.bStopHPFTApp = true;

        LOG.debug("HighPressureFuelTest application has stopped.");
        AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "HighPressureFuelTest application has stopped.");

        if (!Common.checkFakeConnection())
        {
            stopCommsSession();
        }
        CommandUtil.deregisterReceiver(ExitCommandReceiver.class);
        // Closing the tool's screens ends the waits on them, as on a retest the first run still
        // waits on its results screen.
        HPFuelTestApplicationView.getSingleton().closeScreens();
    }

    public boolean isApplicationStopped()
    {
        return this.bStopHPFTApp;
    }

    public void setRetestData(HPFTResultsCalculatorData retestData)
    {
        this.retestData = retestData;
    }

    public HPFTResultsCalculatorData getRetestData()
    {
        return retestData;
    }

    /**
     * Returns the field itself, so threads callers add here are the ones waitForSubThreads joins.
     */
    public ArrayList<Thread> getSubThreads()
    {
        return subThreads;
    }

    public boolean isRetry()
    {
        return retry;
    }

    public void setRetry(boolean retry)
    {
        this.retry = retry;
    }

    /**
     * @return true when the key state request had to ask the user to change the engine state, so
     *         the countdown starts again
     */
    public boolean isRetryRPM()
    {
        return getKeyStateManager().isKeyStatePopupShown();
    }

    /** Forgets the rapid rate packets and modules of the run. */
    public void clearRapidRateData()
    {
        getRapidRatePackets().clear();
        getRapidRateNodeAdds().clear();
    }

    /**
     * @return true when the PCM reports a fuel pump, CMP or CKP DTC
     * @throws FdtCommsException when the DTCs can't be read
     */
    public boolean checkForDTCs() throws FdtCommsException
    {
        return DTCCheck.checkErfsCmpCkpDtcs(getModuleController(getModuleAddress()));
    }

    /** Puts the PCM in the extended diagnostic session. */
    public void enterExtendedDiagSession() throws FdtCommsException
    {
        getModuleController(getModuleAddress()).enterDiagnosticSession(SessionName.EXTENDED, false);
    }

    public Module getModuleWithAddress(int nodeAddr)
    {
        // cycleKeyState passes this lookup to Common.validateMDXFile.
        return getModulesAndSystems().getModuleWithAddress(nodeAddr);
    }

    public void setIsDualFuel(boolean isDualFuelVehicle)
    {
        isDualFuel = isDualFuelVehicle;
    }

    public boolean isDualFuelVehicle()
    {
        return isDualFuel;
    }

    public boolean isNewCrankPID()
    {
        return isNewCrankPID;
    }

    public void setNewCrankPID(boolean isNewCrankPID)
    {
        this.isNewCrankPID = isNewCrankPID;
    }

    /**
     * In test mode it returns at once. Otherwise i runs from 60 down to 0 with a one second sleep
     * before each update, which makes 61 sleeps, about 61 seconds, with the last message showing
     * 0. Interrupted sleeps are logged and the count goes on.
     */
    public void delaySixtySecs()
    {
        if (!test)
        {
            // Busy screen has been shown
            BusyScreen busyScreen = new BusyScreen(this.getComplexToolApplication());
            busyScreen.showBusyScreen(Translator.getMessage("tools.highpressurefueltest"),
                    Translator.getMessage("highpressurefueltest.wait"));

            for (int i = 60; i >= 0; i--)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    LOG.error("Sleep Interrupted");
                }
                busyScreen.updateBusyScreen(Translator.getMessage("tools.highpressurefueltest"),
                        Translator.getMessage("application.please.wait") + " " + i + " "
                                + Translator.getMessage("user.units.unit.seconds"));
            }

            // Close Busy Screen.
            busyScreen.closeBusyScreen();
        }
    }

    public void delayMs(int milliseconds)
    {
        // This local startTime shadows the field, so calculateDelay's timestamp is left alone.
        long startTime = System.currentTimeMillis();

        // Spins the CPU without sleeping. It returns early as soon as checkComplexToolApplication
        // reports false.
        // Busy-wait until the time has passed or the application is gone
        while ((System.currentTimeMillis() - startTime) < milliseconds && checkComplexToolApplication())
        {

        }

    }

    public boolean isHpftHasStopped()
    {
        return hpftHasStopped;
    }

    public void setHpftHasStopped(boolean hpftHasStopped)
    {
        this.hpftHasStopped = hpftHasStopped;
    }

    /**
     * Acts only for that tool id (case ignored) while an application is attached. It stops comms
     * unless the FAKE_CONNECTION system property is true, then marks the baton lock-free.
     */
    @Override
    public void toolReleaseResourceNotification(String strTool)
    {
        if (strTool.compareToIgnoreCase("G1823201") == 0 && this.getApplication() != null)
        {
            LOG.info("Calling global clean up for :" + strTool);
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(this.getApplication().getProcUid());
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)))
            {
                stopCommsSession();
            }

            // Set baton status as true(lockfree)
            applicationBatonListener.setLockFreeStatus(true);
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
    }

    /**
     * Other tool ids are only logged. For that id, it returns if the baton owner already has that
     * proc UID. Otherwise it tries to take the baton: on failure it marks it lock-free, and on
     * success it marks it held, except under a faked connection, where it is freed again at once.
     */
    @Override
    public void toolChangeNotification(String strTool)
    {
        LOG.info("Tool change notification ::: " + strTool);
        if (strTool.compareToIgnoreCase("G1823201") == 0)
        {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());

            if (batonOwner != null && batonOwner.getApplication() != null && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1823201"))
            {
                return;
            }

            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(this.getApplication().getProcUid());
            if (!BatonManager.acquireApplicationBaton(this.getApplication(), false, applicationBatonListener))
            {
                AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Baton has been released for application " + strTool);
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }

            AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Baton has been acquired for application " + strTool);

            // Reset the lockFreeStatus to false
            applicationBatonListener.setLockFreeStatus(false);
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION)))
            {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }

        }

        LOG.info("Tool change notification received.");
    }

    /**
     * Without a command invoker nothing is registered, and an invoker failure is only logged;
     * deregisterToolChangeListener below behaves the same way.
     */
    private void registerToolChangeListener()
    {
        try
        {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();

            if (cmdInvoker != null)
            {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        }
        catch (CommandInvokerException e)
        {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    private void deregisterToolChangeListener()
    {
        try
        {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();

            if (cmdInvoker != null)
            {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        }
        catch (CommandInvokerException e)
        {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    /**
     * Registers this instance for focus release while an invoker exists; the deregister method
     * below also stops comms on a real connection.
     */
    public void registerNonAppReleaseFocusCommandReceiver()
    {
        LOG.debug("Register NonAppReleaseFocusCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null)
        {
            commandInvoker.registerReceiver(NonAppReleaseFocusCommandReceiver.class, this);
        }
    }

    public void deregisterNonAppReleaseFocusCommandReceiver()
    {
        LOG.debug("UnRegister NonAppReleaseFocusCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if (commandInvoker != null)
        {
            commandInvoker.deregisterReceiver(NonAppReleaseFocusCommandReceiver.class);
        }

        if (!Common.checkFakeConnection())
        {
            stopCommsSession();
        }
    }

    /**
     * Calls toolChangeNotification only when the owner's proc UID matches that id. That method
     * queries the owner again and returns early while it still matches, so its acquisition runs
     * only if ownership changed between the two queries.
     */
    public void startService()
    {
        BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());

        if (batonOwner != null && batonOwner.getApplication() != null && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1823201"))
        {
            toolChangeNotification("G1823201");

        }
    }

    /**
     * Wraps the data in a GuardedValue for the screen, shows it and waits on the screen's thread
     * before returning.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void passRoutineParamstoHMI(RoutineParamData routineParamData)
    {
        GuardedValue<RoutineParamData> routineParamVariable = new GuardedValue<RoutineParamData>(routineParamData);
        RoutineParamsScreen routineParamsScreen = new RoutineParamsScreen(this, routineParamVariable);
        routineParamsScreen.showScreen();
        routineParamsScreen.waitForThread();
    }
    /**
     * Runs SystemSelect.retryTest only when a retry was requested and the test is not marked
     * stopped. It clears selectTest whenever it returns normally, and if retryTest throws,
     * selectTest stays set for checkIfTestSuccessful.
     */
    private void checkForRetry() throws CountDownStoppedException
    {
        if (selectTest != null)
        {
            if (isRetry() && !isHpftHasStopped())
            {
                LOG.info("kl selectTest.retryTest()");
                selectTest.retryTest();
            }
        }
        selectTest = null;
    }

    /**
     * If selectTest is still set and the application is alive, it stops the countdown, cancels
     * SystemSelect, removes the receivers and the focus receiver, which stops comms on a real
     * connection. It then restarts the flow while returnToInstructionScreen holds.
     */
    private void checkIfTestSuccessful()
    {
        if (selectTest != null && checkComplexToolApplication())
        {
            this.stopCountdownOnFailure();
            LOG.info("startHighPressureFuelTest");
            selectTest.cancelAll();
            unregisterCountdownCommandReceivers();
            unregisterRetestCommandReceiver();
            deregisterNonAppReleaseFocusCommandReceiver();
        }
        if (returnToInstructionScreen && checkComplexToolApplication())
        {
            startHighPressureFuelTest();
        }
    }

    /**
     * Reads comma-separated name and value pairs and expects an even number of entries. Example:
     * "A,5,B,0,C,12" gives {A=5, C=12}, with B dropped for its "0". A value that is not an integer
     * raises NumberFormatException, which the override caller catches as a RuntimeException.
     */
    private void populateRoutineParamOverriddenMap(String routineParamOverrideArguments)
    {
        routineParamsOverriddenMap = new HashMap<String, Integer>();
        String[] args = routineParamOverrideArguments.split(",");
        for (int i = 0; i < args.length; i = i + 2)
        {
            if (!args[i + 1].equalsIgnoreCase("0"))
            {
                routineParamsOverriddenMap.put(args[i], Integer.parseInt(args[i + 1]));
            }

        }
        LOG.info("Routine Params Overridden : " + routineParamsOverriddenMap.toString());
    }

    public Map<String, Integer> getRoutineParamsOverriddenMap()
    {
        return routineParamsOverriddenMap;
    }

    /**
     * Continues the override path where startHighPressureFuelTest left it: it drops the parameter
     * receiver and builds the map, then runs the same loop, join, retry check and cleanup as a
     * normal pass.
     */
    public void executeHPFTWithRoutineParamOverride(String routineParamOverrideArguments)
    {
        try
        {
            unregisterRoutineParamCommandReceiver();
            populateRoutineParamOverriddenMap(routineParamOverrideArguments);

            executeHPFT();
            waitForSubThreads();
            checkForRetry();
        }
        catch (CountDownStoppedException | RuntimeException e)
        {
            LOG.error("Count down stopped/unexpected error occured... Return to Instruction Screen : " + returnToInstructionScreen, e);
        }

        checkIfTestSuccessful();
    }

    /**
     * Reads one PID from the node over the HS network and writes each response to the author log.
     * On a VehicleCommsException tied to J2534 or VCI, it asks handleDeviceLoss and recurses while
     * the answer is OK_RETRY and the count stays below 3. Example: the count goes 0 to 1, then 1
     * to 2, then 2 to 3, so there are at most three reads.
     */
    public void addStatusPidValueToAuthorLogs(final int nodeAddress, final int nPIDAddr)
    {

        AuthorLogUtil.createAuthorLogInfo(this.getApplication(),
                "Read Status Pid Value for " + Formatters.hex4uc(nPIDAddr));
        DeviceHandlingResponse handleDeviceLoss;
        int count = pidReadRetryCount;
        connectComms();

        try
        {
            dspService = ServiceHelper.getService(ServiceProcessor.class);
            ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);

            readMultiplePIDsInput.addReadPIDInputData(VehicleNetwork.HS, SpecificationCategory.GGDS, nodeAddress, nPIDAddr);

            dspService.readPIDByIdentifier(readMultiplePIDsInput);
            List<DSPReadPIDData> readPIDData = dspService.getReadPIDData();

            for (DSPReadPIDData readPID : readPIDData)
            {
                // Only a requestOutOfRange NRC is logged as a negative response; any other reply,
                // including other NRCs, is logged with its converted value.
                if ((readPID.getNRC() != null) && (readPID.getNRC().name().equals("requestOutOfRange")))
                {
                    AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Negative response on service 0x22. Node Address : "
                            + Formatters.hex4uc(nodeAddress) + "PID Address: "
                            + Formatters.hex4uc(nPIDAddr) + "NRC : " + readPID.getNRC());
                }
                else
                {
                    AuthorLogUtil.createAuthorLogInfo(this.getApplication(), "Service 22 response from PID Address "
                            + Formatters.hex4uc(nPIDAddr) + " on node address " + Formatters.hex4uc(nodeAddress) + ". Raw hex value: " + readPID.getConvertedValue());
                }
            }

            disconnectComms();
        }
        catch (VehicleCommsException e)
        {
            LOG.error("get DID value failed", e);
            disconnectComms();
            count++;
            Throwable cause = e.getCause();
            if (cause instanceof J2534Exception || e.getMessage().endsWith("J2534Exception") || cause instanceof VCIException)
            {
                handleDeviceLoss = handleDeviceLoss(e);
                if (handleDeviceLoss == DeviceHandlingResponse.OK_RETRY && count < 3)
                {
                    // The count travels to the recursive call through the field and is reset once
                    // that call returns.
                    pidReadRetryCount = count;
                    addStatusPidValueToAuthorLogs(nodeAddress, nPIDAddr);
                    pidReadRetryCount = 0;
                }
            }
        }

    }

    /**
     * Sets up DSP and pauses 100 ms; a setup failure is logged, and the read is still attempted.
     */
    private void connectComms()
    {
        try
        {
            setupDSP();
            sleepTime(100);
        }
        catch (VehicleCommsException e)
        {
            LOG.error("fail to init DSP comms", e);
        }
    }

    /**
     * Disconnects DSP and then stops all processes on the DSP service, looking it up if it is not
     * held yet.
     */
    private void disconnectComms()
    {
        try
        {
            LOG.info("Disconnect Comms");
            disconnectDSP();
            getDspService().stopAllProcess();
        }
        catch (VehicleCommsException e)
        {
            LOG.error("fail to disconnect DSP comms", e);
        }
    }

    /**
     * Sleeps for the given milliseconds; an interruption is logged and not rethrown.
     */
    private void sleepTime(int sleepValue)
    {
        try
        {
            Thread.sleep(sleepValue);
        }
        catch (InterruptedException e)
        {
            LOG.error("Wait Interrupted", e);
        }

    }

    /**
     * Looks the service up only when the field is null; addStatusPidValueToAuthorLogs replaces the
     * field on every read.
     */
    private ServiceProcessor getDspService()
    {
        if (dspService == null)
        {
            dspService = ServiceHelper.getService(ServiceProcessor.class);
        }
        return dspService;
    }
}
