package com.melbevan.fdt.application.relativecompression;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.relativecompression.common.RCParameterSelectValue;
import com.melbevan.fdt.application.relativecompression.hookup.RCHookupPopupHelper;
import com.melbevan.fdt.application.relativecompression.screens.CountdownScreen;
import com.melbevan.fdt.application.relativecompression.screens.PreConditionScreen;
import com.melbevan.fdt.application.relativecompression.screens.ResultsScreen;
import com.melbevan.fdt.application.relativecompression.systemselect.SystemSelect;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.FeedbackPackets;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.relativecompression.PreconditionTestData;
import com.melbevan.fdt.hmi.relativecompression.RCTestData;
import com.melbevan.fdt.hmi.relativecompression.commands.BeginCountdownCommand;
import com.melbevan.fdt.hmi.relativecompression.commands.CountdownCompleteCommandReceiver;
import com.melbevan.fdt.hmi.relativecompression.commands.ExitCommandReceiver;
import com.melbevan.fdt.hmi.relativecompression.commands.RetestCommandReceiver;
import com.melbevan.fdt.hmi.relativecompression.commands.StopCountdownCommand;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relative compression application: reads the firing order and packet index of the PCM, runs the
 * crank with the injectors disabled through {@link SystemSelect}, and drives the precondition,
 * countdown and results screens. A retest restarts the run from the hookup screen; the results
 * screen's Exit ends the tool.
 */
public class RelativeCompressionImpl extends CommsServicesReadPCM implements ExitCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(RelativeCompressionImpl.class);
    static final int PCM_NODE_ADDRESS = 0x7E0;
    /** Update period of the rapid-rate session, in milliseconds. */
    private static final long TRANSMIT_PERIOD_MS = 10;
    private final ObjectFactory idsToolsFactory = new ObjectFactory();
    private final FeedbackPackets oFeedback = new FeedbackPackets();
    private RCHookupPopupHelper hookupHelper;
    private RCRetestCommandReceiver retestCommandReceiver;
    private RCCountdownCompleteCommandReceiver countdownCompleteCommandReceiver;
    private KeyStateManager keyStateManager;
    private SystemSelect systemSelect;
    private CountdownScreen countdownScreen = null;
    private PreConditionScreen preconditionScreen = null;
    private ResultsScreen resultsScreen = null;
    private RCTestData rcData = null;
    private String firingOrder;
    private String addIdxVal;
    private Status resultsDone = Status.NOT_RAN;
    private boolean finished = false;
    private boolean crankedDone = false;
    private boolean retry = false;
    private boolean test = false;
    private boolean testStatus = false;
    private int numRCCyclesComplete;

    /** Outcome of a crank run. */
    public enum Status {
        NOT_RAN, INCOMPLETE, COMPLETE
    }

    /**
     * Without a complex tool application the feedback packets get no event factory. A
     * ComplexToolException is logged and startup continues.
     */
    @Override
    public void initialize() {
        try {
            if (getComplexToolApplication() != null) {
                oFeedback.createEventFactory(getComplexToolApplication().getApplication());
            }
        } catch (ComplexToolException ex) {
            LOG.error("RelativeCompressionImpl failed", ex);
        }
    }

    /**
     * Resets the per-run state, shows the hookup screen, takes the application baton (not again on
     * a retry, which runs nested in the earlier run) and runs the system select.
     */
    @Override
    public void startApp() {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Relative Compression Started");
        resultsScreen = null;
        setResultsDone(Status.NOT_RAN);
        setFinished(false);
        setCrankedDone(false);
        setupRCParameters();
        if (getHookupHelper().showGeneralHookupScreen("RC_INST_SCREEN")) {
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            if (!isRetry()) {
                if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                    applicationBatonListener.setLockFreeStatus(true);
                    return;
                }
                applicationBatonListener.setLockFreeStatus(false);
            }
            registerRCRetestCommandReceiver();
            systemSelect = new SystemSelect(this);
            systemSelect.runModule();
        }
    }

    /** Loads the PCM and reads the firing order and packet index from its parameters. */
    public void setupRCParameters() {
        if (!test) {
            loadPCMModule();
            new RCParameterSelectValue(this).getParameterValueForId(pcmModule);
            LOG.info("Load RC parameters");
        }
    }

    @Override
    public void stopApp() {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Relative Compression has stopped");
        unregisterRCRetestCommandReceiver();
        unregisterCountdownCompleteCommandReceiver();
        CommandUtil.deregisterReceiver(ExitCommandReceiver.class);
        stopComms();
    }

    /** The results screen's Exit: stops the tool, then ends the results screen it waits on. */
    @Override
    public void exitTest() {
        getComplexToolApplication().stopAll();
        resultsScreen.closeScreen();
    }

    @Override
    public int getModuleAddress() {
        return PCM_NODE_ADDRESS;
    }

    public RCHookupPopupHelper getHookupHelper() {
        if (hookupHelper == null) {
            hookupHelper = new RCHookupPopupHelper(this);
        }
        return hookupHelper;
    }

    public FeedbackPackets getFeedbackInstance() {
        return oFeedback;
    }

    public ObjectFactory getToolsFactoryInstance() {
        return idsToolsFactory;
    }

    public KeyStateManager getKsmService() {
        if (keyStateManager == null) {
            keyStateManager = new KeyStateManager(this);
        }
        return keyStateManager;
    }

    /**
     * The crank runs with the key on and the engine off. Returns false without asking the KSM when
     * no cable connection is found.
     */
    public boolean checkKSM() {
        if (checkVehicleCableConnection()) {
            return getKsmService().ignitionStateRequest("KOEO");
        }
        return false;
    }

    /** Creates a new retest receiver on every call and registers it. */
    public void registerRCRetestCommandReceiver() {
        retestCommandReceiver = new RCRetestCommandReceiver(this);
        CommandUtil.registerReceiver(RetestCommandReceiver.class, retestCommandReceiver);
    }

    public void unregisterRCRetestCommandReceiver() {
        CommandUtil.deregisterReceiver(RetestCommandReceiver.class);
    }

    public RCRetestCommandReceiver getRCRetestCommandReceiver() {
        return retestCommandReceiver;
    }

    public void registerCountdownCompleteCommandReceiver() {
        countdownCompleteCommandReceiver = new RCCountdownCompleteCommandReceiver();
        CommandUtil.registerReceiver(CountdownCompleteCommandReceiver.class, countdownCompleteCommandReceiver);
    }

    /** After this, getCountDownCommandReciever returns null until registered again. */
    public void unregisterCountdownCompleteCommandReceiver() {
        CommandUtil.deregisterReceiver(CountdownCompleteCommandReceiver.class);
        countdownCompleteCommandReceiver = null;
    }

    public RCCountdownCompleteCommandReceiver getCountDownCommandReciever() {
        return countdownCompleteCommandReceiver;
    }

    public void showCountdownScreen(int seconds) {
        countdownScreen = new CountdownScreen(this, seconds);
        countdownScreen.showScreen();
    }

    public void startCountdown() {
        CommandUtil.invokeCommandAsync(new BeginCountdownCommand());
    }

    public void stopCountdown() {
        if (checkComplexToolApplication()) {
            CommandUtil.invokeCommand(new StopCountdownCommand());
        }
    }

    public void showPreconditionScreen(PreconditionTestData rcTestData) {
        preconditionScreen = new PreConditionScreen(this, rcTestData);
        preconditionScreen.showScreen();
    }

    public CountdownScreen getCountdownScreen() {
        return countdownScreen;
    }

    public PreConditionScreen getPreconditionScreen() {
        return preconditionScreen;
    }

    public ResultsScreen getResultsScreen() {
        return resultsScreen;
    }

    public void passResultstoApp(RCTestData rcTestData) {
        this.rcData = rcTestData;
        setResultsDone(Status.COMPLETE);
    }

    /**
     * Blocks until the results screen thread ends, then starts a new run if a retest was
     * requested.
     */
    public void passResultstoHMI() {
        CommandUtil.registerReceiver(ExitCommandReceiver.class, this);
        resultsScreen = new ResultsScreen(this, rcData);
        resultsScreen.showScreen();
        if (!isTest()) {
            retestCommandReceiver.closeExcessScreens();
        }
        resultsScreen.waitForThread();
        retryRC();
    }

    /**
     * A retry calls startApp from inside the current run. Receivers are unregistered first because
     * startApp registers them again.
     */
    public void retryRC() {
        if (isRetry()) {
            unregisterRCRetestCommandReceiver();
            unregisterCountdownCompleteCommandReceiver();
            LOG.info("Restart Relative Compression again");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Restart Relative Compression again");
            startApp();
            setRetry(false);
        }
    }

    /** Marks the run over: the crank wait and the signal processing both end on these flags. */
    public void setFlagsDone() {
        setFinished(true);
        setCrankedDone(true);
    }

    /** Stops the session directly. */
    public void stopComms() {
        super.stopCommsSession();
    }

    /**
     * Creates the rapid-rate session of the packets built by the system select, sent at the fast
     * rate by the PCM.
     */
    public void createCommsSessionSpecifyPacket() throws FdtCommsException {
        final Map<Module, TransmissionModeSupported> modes = new HashMap<>();
        for (final Module module : getSelectedModules()) {
            modes.put(module, TransmissionModeSupported.SEND_AT_FAST_RATE);
        }
        session = getCommsService().createSession(getSingleRateSignals(), getRapidRatePackets(),
                new Time(TRANSMIT_PERIOD_MS, TimeUnit.MILLISECONDS), getModuleAddress(), modes);
    }

    /**
     * Reads one DID and returns bit 0 of its first byte for the response key of the same number;
     * false when nothing matches.
     */
    public boolean readDiagSession(int value) throws FdtCommsException {
        moduleController = getModuleController(getModuleAddress());
        final List<KeyedDataResponse<Did, DidValue>> readDataIDs = moduleController
                .readDidByIdentifier(new Integer[] { value });
        for (final KeyedDataResponse<Did, DidValue> response : readDataIDs) {
            try {
                if (response != null && response.getDataKeys() != null) {
                    for (final Did did : response.getDataKeys()) {
                        if (did != null && did.getNumber() == value) {
                            return response.getData(did).getEncodedValue().getBit(0, 1);
                        }
                    }
                }
            } catch (NoSuchDataException e) {
                LOG.error("Bad diag session data", e);
            }
        }
        return false;
    }

    public String getFiringOrder() {
        return firingOrder;
    }

    public void setFiringOrder(String firingOrder) {
        this.firingOrder = firingOrder;
    }

    public String getAddIdxVal() {
        return addIdxVal;
    }

    public void setAddIdxVal(String addIdxVal) {
        this.addIdxVal = addIdxVal;
    }

    public Status isResultsDone() {
        return resultsDone;
    }

    public void setResultsDone(Status resultsDone) {
        this.resultsDone = resultsDone;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isCrankedDone() {
        return crankedDone;
    }

    public void setCrankedDone(boolean crankedDone) {
        this.crankedDone = crankedDone;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public boolean getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(boolean testStatus) {
        this.testStatus = testStatus;
    }

    public int getNumRCCyclesComplete() {
        return numRCCyclesComplete;
    }

    public void setNumRCCyclesComplete(int numRCCyclesComplete) {
        this.numRCCyclesComplete = numRCCyclesComplete;
    }
}
