/*
 * Runs diagnostic reset routines on vehicle modules and then supervises the module power down that
 * follows. executeResets asks for key-on engine-off, groups the selected items by node, opens
 * security access per node, builds one routine request per item in createRoutineRequest and sends
 * them through sendRoutineStartRequest, which turns the routine replies and negative responses
 * into one ResetTestResult per item. If any item passed, performModulePowerDownProcess asks for
 * key off, polls DID 0xD100 on the PCM until it stops answering, and returns the PCM to the
 * default session. The stillInDiagSession flag is state shared by the polling loop, the all-failed
 * path and outside callers through its accessors, and completedTestCnt drives one progress counter
 * across all nodes of a run. Comms are closed at the end of executeResets whether or not the
 * key-state check passed.
 */
package com.melbevan.fdt.application.reset;

import com.melbevan.dsp.domain.application.services.DspTesterPresent;
import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.dsp.domain.vehicle.services.GenericNegResponse;
import com.melbevan.dsp.domain.vehicle.services.GenericRoutineInput;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.iocontrol.SecurityRequest;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SecurityAccessErrorPopup;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.complextools.reset.ResetApplicationView;
import com.melbevan.fdt.hmi.complextools.reset.ResetItem;
import com.melbevan.fdt.hmi.complextools.reset.ResetTestResult;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.security.exception.SecurityServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the selected reset routines on the vehicle modules and handles the
 * following module power down.
 */
public class ResetFunctionController {

    /**
     * Default routine id sent for every reset item; Integer.decode turns it into 0x4026, and the
     * item's reset number travels as the routine data.
     */
    private static final String RESET_ROUTINE_ID = "0x4026";

    /**
     * Routine id used instead when the reset number is 0x408A; the request then carries no routine
     * data, so the reply is matched by this id, which equals the reset number.
     */
    private static final String FIRST_LEARN_ROUTINE_ID = "0x408A";

    /**
     * Routine id used when the reset number is 0x402C, also with empty routine data and matched on
     * the id in the same way.
     */
    private static final String RESET_ADD_ROUTINE_ID = "0x402C";

    /* Reference to @reseImpl Object */
    private ResetImpl resetImpl;

    /* Reference to DSP Service Processor instance */
    private ServiceProcessor dspService;

    /* Reference to LOG format */
    private static final Logger LOG = LoggerFactory.getLogger(ResetImpl.class);

    /* Reference to DSP Security Access API instance */
    private SecurityRequest securityRequest;

    /**
     * Set by securityNRCCheck; true while at least one result of the current node carries NRC
     * 0x33, which keeps the popup retry loop in negativeResponseHandling running.
     */
    protected boolean nrcFailure = false;

    /**
     * Starts true and is cleared when the PCM stops answering DID 0xD100, when no reset passed, or
     * through setStillInDiagSession; modulePowerDownDelay polls while it is true and callKeyOff
     * reads it afterwards to decide whether power down succeeded.
     */
    protected boolean stillInDiagSession = true;
    /**
     * Node address of the PCM, used for the 0xD100 poll, the coolant temperature read and the
     * final return to the default session.
     */
    private static final int PCM_NODE = 0x7E0;
    /* DID read from the PCM to check whether it is still in a diagnostic session. */
    static final int DIAG_SESSION_ADDRESS = 0xD100;
    /* Count of the tests completed. */
    private int completedTestCnt;

    /**
     * The controller keeps the given ResetImpl for the whole run and takes the application,
     * key-state service, modules and screens from it.
     */
    public ResetFunctionController(ResetImpl resetImpl) {
        this.resetImpl = resetImpl;
    }

    /**
     * Sends the routine 0x4026 for each selected reset function, grouped by node,
     * and starts the module power down if at least one reset passed.
     *
     * @param selectedResetFunctions
     *
     * @return the results of the resets
     */
    public HashMap<ResetItem, ResetTestResult> executeResets(List<ResetItem> selectedResetFunctions)
            throws VehicleCommsException {
        // Results accumulate here across all nodes; an item that never got a routine response is
        // absent from the map.
        HashMap<ResetItem, ResetTestResult> finalResult = new HashMap<>();
        Application application = resetImpl.getApplication();
        // Reset so the busy-screen counter, shared by all nodes, starts from zero for this run,
        // e.g. showing 1/4, 2/4, 3/4, 4/4 for four selected items.
        this.completedTestCnt = 0;

        AuthorLogUtil.createAuthorLogInfo(application, "Checking for Key State : KOEO");
        // If the key-on engine-off request fails nothing is sent, and the method still closes
        // comms and returns an empty map.
        if (resetImpl.getKsmService().ignitionStateRequest("KOEO")) {
            AuthorLogUtil.createAuthorLogInfo(application, "Verified Key On");
            // The state read back here decides whether the first pass is filed in the KOEO or the
            // KOER fields of each result.
            String initialKeyStatus = resetImpl.getKsmService().getCurrentIgnitionState();
            // Grouping by node lets one security access and one batch of routine requests serve
            // all items of the same module.
            HashMap<Integer, ArrayList<ResetItem>> resetFunctionsMapByNode = getResetFunctionsMapByNode(
                    selectedResetFunctions);
            for (Map.Entry<Integer, ArrayList<ResetItem>> entry : resetFunctionsMapByNode.entrySet()) {
                int nodeAddress = entry.getKey();
                Module module = resetImpl.getModulesAndSystems().getModuleWithAddress(nodeAddress);
                HashMap<ResetItem, ResetTestResult> currentResult = new HashMap<>();
                // Security access for the node is requested before its routine batch is sent;
                // exceptions other than VehicleCommsException are caught inside
                // sendSecurityRequest.
                sendSecurityRequest(nodeAddress);

                ArrayList<ResetItem> resetsPerNode = entry.getValue();
                List<GenericRoutineInput> request = createRoutineRequest(resetsPerNode, module);
                // key ON - Engine OFF
                AuthorLogUtil.createAuthorLogInfo(application, "Sending Routine Start Request");
                // selectedResetFunctions.size() is passed so the busy screen shows progress
                // against all selected items, not just this node's.
                sendRoutineStartRequest(request, resetsPerNode, initialKeyStatus.equals("KOEO"), true, currentResult,
                        selectedResetFunctions.size());
                // On this path failed items are only logged; no second attempt in the other key
                // state is made here.
                if (!getFailedRoutineResponse(currentResult).isEmpty()) {
                    LOG.info("Attempted KOEO Got Negative Response");
                }
                finalResult.putAll(currentResult);
            }
            // A single pass in either key state is enough to start the power-down phase; null
            // results are skipped.
            boolean atLeastOnePass = false;
            for (ResetTestResult result : finalResult.values()) {
                if (result != null && (result.isPassKOEO() || result.isPassKOER())) {
                    atLeastOnePass = true;
                    break;
                }
            }
            if (atLeastOnePass) {
                performModulePowerDownProcess(finalResult);
            } else {
                LOG.info("All case failed skip power latch");
                // Clearing the flag here means any later poll of the diagnostic session ends at
                // once, since no reset passed.
                stillInDiagSession = false;
            }
        }
        // Runs only after the power-down phase has finished, because performModulePowerDownProcess
        // blocks until its polling loop ends.
        cleanUpComms();
        return finalResult;
    }

    /**
     * Retries the failed items of one node in the opposite key state, or, when a security NRC is
     * present, asks the user whether to retry after resetting security; an empty failure list does
     * nothing.
     */
    private void negativeResponseHandling(ArrayList<ResetItem> failedResponse,
            HashMap<ResetItem, ResetTestResult> currentResult, String initialKeyStatus, Module module,
            ArrayList<ResetItem> resetsPerNode, List<ResetItem> selectedResetFunctions) throws VehicleCommsException {
        if (!failedResponse.isEmpty()) {
            nrcFailure = securityNRCCheck(currentResult);
            if (nrcFailure == false) {
                /*
                 * These two variables determine if we are doing KEY_ON_ENG_OFF (KOEO) or
                 * KEY_ON_ENG_RUNNING (KOER).
                 */
                String requiredKeystate = initialKeyStatus.equals("KOEO") ? "ENGINE_RUNNING" : "KOEO";
                // The retry builds requests only for failedResponse but matches against all of
                // resetsPerNode, so items that passed find no request and just advance the
                // progress counter.
                performRoutineRequest(initialKeyStatus, module, currentResult, resetsPerNode, failedResponse,
                        requiredKeystate, selectedResetFunctions.size());
            } else {
                // Each round either retries and re-checks the NRC, or, on decline, stops the tool
                // and clears the flag so the loop ends; as long as the retry keeps returning 0x33
                // and the user keeps accepting, it repeats.
                while (nrcFailure == true) {
                    boolean showPopup = SecurityAccessErrorPopup.showSecurityAccessErrorPopup(
                            Translator.getMessage("iocontrolfailure.securityAccessDenied"),
                            new String[] { Translator.getMessage("current.tool.stopped") });
                    if (showPopup) {
                        /*
                         * These two variables determine if we are doing KEY_ON_ENG_OFF (KOEO) or
                         * KEY_ON_ENG_RUNNING (KOER).
                         */
                        String requiredKeystate = initialKeyStatus.equals("KOEO") ? "ENGINE_RUNNING" : "KOEO";
                        // Clearing drops this node's first-pass results before the retry, so only
                        // the retry's results are checked; if the key-state request then fails,
                        // the map stays empty and the check below ends the loop.
                        currentResult.clear();
                        performRoutineRequest(initialKeyStatus, module, currentResult, resetsPerNode, failedResponse,
                                requiredKeystate, selectedResetFunctions.size());
                        /* Security NRC check. */
                        nrcFailure = securityNRCCheck(currentResult);

                    } else {
                        resetImpl.getComplexToolApplication().stopAll();
                        // Empties the caller's failure list so nothing is left to retry.
                        failedResponse.clear();
                        nrcFailure = false;
                    }
                }
            }

        }
    }

    /**
     * Counts results whose KOEO or KOER failure response is 0x33 and reports whether there was at
     * least one.
     */
    private boolean securityNRCCheck(HashMap<ResetItem, ResetTestResult> currentResult) {
        int counter = 0;
        for (Map.Entry<ResetItem, ResetTestResult> failedRoutineResult : currentResult.entrySet()) {
            ResetTestResult failedResetTestResult = failedRoutineResult.getValue();
            if (failedResetTestResult.getResetfailureresponseKOEO() == 0x33
                    || failedResetTestResult.getResetfailureresponseKOER() == 0x33) {
                counter++;
            }
        }
        return counter > 0 ? true : false;
    }

    /**
     * This method is to frame the routine and send it based on the given keystatus
     *
     * @param initialKeyStatus
     * @param module
     * @param currentResult
     * @param resetsPerNode
     * @param failedResponse
     * @param requiredKeystate
     * @param selectedResetFunctionsSize
     * @throws VehicleCommsException
     */
    public void performRoutineRequest(String initialKeyStatus, Module module,
            HashMap<ResetItem, ResetTestResult> currentResult, ArrayList<ResetItem> resetsPerNode,
            ArrayList<ResetItem> failedResponse, String requiredKeystate, int selectedResetFunctionsSize)
            throws VehicleCommsException {

        Application application = resetImpl.getApplication();
        AuthorLogUtil.createAuthorLogInfo(application, "Current Key State : " + initialKeyStatus);
        AuthorLogUtil.createAuthorLogInfo(application, "Checking for Key State : " + requiredKeystate);

        // Only when the opposite key state is confirmed are the failed items rebuilt and resent.
        if (resetImpl.getKsmService().ignitionStateRequest(requiredKeystate)) {
            AuthorLogUtil.createAuthorLogInfo(application, "Verified " + requiredKeystate);
            List<GenericRoutineInput> requests = createRoutineRequest(failedResponse, module);
            AuthorLogUtil.createAuthorLogInfo(application,
                    "Checking for Key State : " + (initialKeyStatus.equals("KOEO") ? "KOEO" : "KOER"));
            // The key-state flag is inverted: starting from KOEO the retry runs with the engine
            // running, so its results land in the KOER fields of the same ResetTestResult objects.
            sendRoutineStartRequest(requests, resetsPerNode, !initialKeyStatus.equals("KOEO"), false, currentResult,
                    selectedResetFunctionsSize);
        } else {
            // When the key state is not met, the tool exits only if getRpm returns something other
            // than -400; with -400 the method returns without further action.
            if (-400 != resetImpl.getKsmService().getRpm()) {
                AuthorLogUtil.createAuthorLogInfo(application, requiredKeystate + " is not satisfied.");
                resetImpl.exitTool();
            }
        }
    }

    /**
     * Requests key off, waits for the modules to power down and then returns the
     * PCM to the default diagnostic session.
     */
    public void performModulePowerDownProcess(HashMap<ResetItem, ResetTestResult> resetResults) {
        // An interrupt during the key-off wait is logged, and the method still goes on to send the
        // PCM back to the default session.
        try {
            callKeyOff("KEY_OFF", resetResults);
        } catch (InterruptedException exp) {
            LOG.error("Interupt occur while calling key off", exp);
        }
        changeDiagnosticSession(PCM_NODE);
    }

    /**
     * This method will call key off service request.
     *
     * @throws InterruptedException
     */
    private void callKeyOff(String requiredKeystate, HashMap<ResetItem, ResetTestResult> resetResults)
            throws InterruptedException {
        boolean modulePowerDown = false;
        // Two-second pause before the key-off prompt; it blocks the calling thread.
        Thread.sleep(2000);
        Application application = resetImpl.getApplication();
        GetCurrentVehicle.getCurrentVehicle();
        LOG.info("show key state popup to turn ignition off");
        AuthorLogUtil.createAuthorLogInfo(application, "show key state popup to turn ignition off");

        if (resetImpl.getKsmService().ignitionStateRequest(requiredKeystate)) {
            AuthorLogUtil.createAuthorLogInfo(application, "Verified Key off Ignition State");
            // Tester present is stopped once key off is confirmed, so the tool no longer keeps the
            // session open; the poll below then watches for the PCM to stop answering.
            DspTesterPresent.getInstance(null).stopAllTesterPresent();
            /* Progress bar while waiting for the power down service */
            resetImpl.displayProgressScreen(resetResults);
            /* Check that modules have completed their power down. */
            modulePowerDownDelay();
            /* Check whether module power down has occurred. */
            if (stillInDiagSession) {
                // The flag stays true only when the poll loop was left through the view's exit
                // request, which is treated as a failed power down and stored as a KEY_OFF
                // application error.
                modulePowerDown = false;
            } else {
                ResetApplicationView.getSingleton().sendDiagSessionResult();
                modulePowerDown = true;
            }
            if (!modulePowerDown) {
                AuthorLogUtil.createAuthorLogInfo(application, "module has failed to power down.");
                Exception e = new Exception("Module has failed to power down.");
                AuthorLogUtil.createAuthorErrorLogSnapshot(application,
                        application.getTitle() + ": module has failed to power down", e);
                AuthorLogUtil.storeApplicationError(application, e, ApplicationState.APP_ERROR, Severity.MEDIUM,
                        ApplicationStateSubtype.KEY_OFF);
            }
        } else {
            // As in performRoutineRequest, the failure is recorded and the tool exits only when
            // getRpm is not -400.
            if (-400 != resetImpl.getKsmService().getRpm()) {
                AuthorLogUtil.createAuthorLogInfo(application, "Key off condition is not satisfied.");
                Exception e = new Exception("");
                AuthorLogUtil.createAuthorErrorLogSnapshot(application,
                        application.getTitle() + ": Key off condition is not satisfied", e);
                AuthorLogUtil.storeApplicationError(application, e, ApplicationState.APP_ERROR, Severity.MEDIUM,
                        ApplicationStateSubtype.KEY_OFF);
                resetImpl.exitTool();
            }
        }
    }

    /**
     * Shows the key-state popup with the given lines and an OK button and returns the popup's
     * result.
     */
    private boolean showPopup(String[] messages) {
        return SimplePopupRunnable.showPopup(Translator.getMessage("keystateManager.popup"), messages, "fdt.ok", true);
    }

    /**
     * Blocks until the PCM stops answering or the view asks to exit, polling every 10 seconds; the
     * app is made exclusive and the reset selection tab disabled while it waits, and both are
     * undone once the loop ends.
     */
    private void modulePowerDownDelay() throws InterruptedException {
        HmiApplication hmiApp = ResetApplicationView.getSingleton().getHmiApplication();
        hmiApp.getHmiApplicationManager().makeAppExclusive(hmiApp);
        disableResetSelectTab(false);
        Application application = resetImpl.getApplication();
        LOG.info("Checking diag session every 10 sec.");
        AuthorLogUtil.createAuthorLogInfo(application, "Checking diag session every 10 sec.");
        // The start time is stored in both ResetImpl and the view so each can measure the
        // power-down duration from the same instant.
        long startTime = System.currentTimeMillis();
        resetImpl.setModulePowerDownStartTime(startTime);
        ResetApplicationView.getSingleton().setModulePowerDownStartTime(startTime);
        // isExitApp lets the user end the wait early; the flag then stays true.
        while (stillInDiagSession && !ResetApplicationView.getSingleton().isExitApp()) {
            try {
                LOG.info("Request  0xD100  call");
                // The service and the PCM module are looked up afresh on each poll.
                ServiceProcessor serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);
                BaseModule module = VirtualNetwork.getInstance().getModule(PCM_NODE);
                String d100call = ((ServiceProcessorImpl) serviceProcessor).readPIDvalue(module.getAddress(),
                        module.getNetworkProtocol(), DIAG_SESSION_ADDRESS);
                LOG.info("D100 call response : " + d100call);
                // A null or empty 0xD100 answer counts as powered down only while device and cable
                // still report connected, so a lost connection is not taken for power down.
                if ((d100call == null || d100call.isEmpty()) && resetImpl.checkDeviceandCableConnection()) {
                    stillInDiagSession = false;
                }
            } catch (VehicleCommsException exp) {
                LOG.error("failed to get D100 call response:", exp);
            }
            if (stillInDiagSession) {
                LOG.info("Still in diagnostic session. Checking again in 10 seconds...");
                Thread.sleep(10000);
            } else {
                // Elapsed time is measured from the stored start; e.g. 25400 ms gives 25 seconds
                // after the integer division below.
                long elapsedTimeMillis = System.currentTimeMillis() - resetImpl.getModulePowerDownStartTime();
                ResetApplicationView.getSingleton().sendDiagSessionResult();
                LOG.info("completed diagnostic session.");
                // The value stored as end time is the elapsed duration, which is why it is divided
                // by 1000 to give seconds.
                resetImpl.setModulePowerDownEndTime(elapsedTimeMillis);
                /* Display the time that power latch has taken in seconds. */
                long seconds = resetImpl.getModulePowerDownEndTime() / 1000;
                LOG.info("Seconds for power latch to complete: " + seconds);
                AuthorLogUtil.createAuthorLogInfo(resetImpl.getApplication(),
                        "Seconds for power latch to complete: " + seconds);
            }
        }
        hmiApp.getHmiApplicationManager().removeAppExclusive();
        disableResetSelectTab(true);
    }

    /**
     * True enables and false disables every RESET_SELECT_TAB tab; the change is queued with
     * asyncExec, so it runs later on the display thread and may not have happened when this method
     * returns.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void disableResetSelectTab(final boolean tabStatus) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                TabBar tabBar = ResetApplicationView.getSingleton().getTabBar();

                for (TabItem tabItem : tabBar.getTabItems()) {
                    // Null entries are skipped, and every tab with that id is changed.
                    if ((tabItem != null) && (tabItem.getTabId().equals("RESET_SELECT_TAB"))) {
                        tabItem.setEnabled(tabStatus);
                    }
                }
            }
        });
    }

    /**
     * Uses a new SecurityRequest rather than the cached field to switch the node to the default
     * session.
     */
    private void changeDiagnosticSession(int nodeAddress) {
        SecurityRequest securityRequest = new SecurityRequest();
        securityRequest.changeDiagnosticSession(nodeAddress, DiagSessionInput.Session.DEFAULT_SESSION);
    }

    /**
     * sends Security Access service request using SecurityRequest API. In case we
     * encounter negative response, resetSecurityPopup method will prompt the user to
     * reset security on the current vehicle.
     *
     * @param nodeAddress
     *            - nodeAddress for current module whose module specification is
     *            matched with one of both GGDS/GDS modules.
     * @throws VehicleCommsException
     */
    private void sendSecurityRequest(int nodeAddress) throws VehicleCommsException {
        // The SecurityRequest is created on first use and reused for later nodes.
        if (securityRequest == null) {
            securityRequest = new SecurityRequest();
        }
        // When the node is not among the required modules the spec is an empty string, and that is
        // what the GGDS lookup receives.
        String modSpec = getModuleSpec(nodeAddress);
        boolean isGGDS = DSPServiceUtils.isGgdsModule(modSpec);
        VehicleNetwork networkType = DSPServiceUtils
                .getVehicleNetworkValue(Common.getModuleNetworkType(nodeAddress));
        Application application = resetImpl.getApplication();
        try {
            securityRequest.requestSecurityAccess(nodeAddress, isGGDS, networkType,
                    DiagSessionInput.Session.EXTENTED_SESSION, false);
        } catch (SecurityServiceException e) {
            LOG.error("Failed to request security access", e);
            AuthorLogUtil.createAuthorLogInfo(application, "Failed to request security access");
            AuthorLogUtil.createAuthorErrorLogSnapshot(application,
                    application.getTitle() + ": Security issue has been found in application", e);
        } catch (Exception ex) {// Service request is not performed successfully.
            LOG.error("sendSecurityRequest exception", ex);
            resetSecurityPopup(ex, nodeAddress);
        }
    }

    /**
     * Acts only when the exception message contains "Negative Response Exception"; on accept it
     * retries security access by recursion, so repeated negative responses and accepts keep
     * prompting, and on decline it stops all tools. Other exceptions are ignored.
     */
    private void resetSecurityPopup(Exception e, int nodeAddress) throws VehicleCommsException {
        if (e.getMessage() != null && e.getMessage().contains("Negative Response Exception")) {
            boolean showPopup = SecurityAccessErrorPopup.showSecurityAccessErrorPopup(
                    Translator.getMessage("iocontrolfailure.securityAccessDenied"),
                    new String[] { Translator.getMessage("neg.response.security") });
            if (showPopup) {
                sendSecurityRequest(nodeAddress);
            } else {
                // Stop tool, if user is not resetting the security.
                resetImpl.getComplexToolApplication().stopAll();
            }

        }

    }

    /**
     * @param nodeAddress
     *            the nodeAddress whose module spec is to be retrieved.
     * @return module spec of nodeAddress specified.
     */
    public String getModuleSpec(int nodeAddress) {
        // Returns the spec of the first required module whose node address matches, or an empty
        // string when none matches or the list is null.
        String modSpec = "";
        ListWrapper<Module> allModules = resetImpl.getRequiredModules();
        if (allModules != null) {
            for (Module module : allModules) {
                if (module.getNodeAddress() == nodeAddress) {
                    modSpec = module.getSpec();
                    break;
                }
            }
        }
        return modSpec;
    }

    /**
     * Sends the batch, reads back per-input success flags and the negative responses, and records
     * one result per item of resetsPerNode into finalResult, which it also returns; with no
     * routine responses it returns at once without touching results or the progress counter.
     */
    private HashMap<ResetItem, ResetTestResult> sendRoutineStartRequest(List<GenericRoutineInput> requestInputs,
            ArrayList<ResetItem> resetsPerNode, boolean isKOEO, boolean firsttest,
            HashMap<ResetItem, ResetTestResult> finalResult, int selectedResetFunctionsSize)
            throws VehicleCommsException {
        HashMap<GenericRoutineInput, Boolean> routineResponses = getDspService().readGenericRoutine(requestInputs);
        // Negative responses are read once for the whole batch and searched per failed item later.
        List<GenericNegResponse> negResponses = getDspService().readGenericNegResponse();
        if (routineResponses.isEmpty()) {
            return finalResult;
        }
        for (ResetItem resetItem : resetsPerNode) {
            GenericRoutineInput matchingRoutineInput = null;
            for (GenericRoutineInput input : requestInputs) {
                // Matches on node and on the reset number inside the routine data; first learn
                // (0x408A) and reset add (0x402C) requests carry empty routine data and match on
                // their routine id, which is their reset number.
                if (input.getModuleAddr() == resetItem.getNodeAddress()
                        && (input.getRoutineData().contains(resetItem.getResetNumber())
                                || input.getRoutineId() == resetItem.getResetNumber())) {
                    matchingRoutineInput = input;
                    break;
                }
            }
            // An item with no request, such as one skipped by the coolant check or one that passed
            // before a retry, gets no result but still advances the counter.
            if (matchingRoutineInput == null) {
                LOG.warn("No matching GenericRoutineInput found for ResetItem: {} (Node: {})", resetItem.getName(),
                        Integer.toHexString(resetItem.getNodeAddress()));
                completedTestCnt++;
                resetImpl.showBusyScreen("reset.title", "application.please.wait",
                        completedTestCnt + "/" + selectedResetFunctionsSize);
            } else {
                // A missing entry for a matched input is treated as a failure, so the item is
                // recorded as failed and its NRC is looked up.
                Boolean isRoutineSuccess = routineResponses.get(matchingRoutineInput);
                if (isRoutineSuccess == null) {
                    LOG.warn(
                            "No routine response found for GenericRoutineInput related to ResetItem: {} (Node: {}). "
                                    + "Assuming failure.",
                            resetItem.getName(), Integer.toHexString(resetItem.getNodeAddress()));
                    isRoutineSuccess = false;
                }

                AuthorLogUtil.createAuthorLogInfo(resetImpl.getApplication(),
                        "sending reset number: 0x" + Integer.toHexString(resetItem.getResetNumber()).toUpperCase()
                                + " --");

                // The key-state flag passed in chooses between the KOEO and KOER fields of the
                // result.
                processSingleResetResult(finalResult, resetItem, isRoutineSuccess, isKOEO, negResponses);
                completedTestCnt++;
                resetImpl.showBusyScreen("reset.title", "application.please.wait",
                        completedTestCnt + "/" + selectedResetFunctionsSize);
            }
        }
        return finalResult;
    }

    /**
     * Reuses an existing result for the item so a KOEO pass and a later KOER retry end up on the
     * same ResetTestResult; e.g. KOEO failed then KOER passed leaves isKOEO true, passKOEO false,
     * isKOER true and passKOER true.
     */
    private void processSingleResetResult(HashMap<ResetItem, ResetTestResult> resultAccumulator,
            ResetItem currentResetItem, Boolean isRoutineSuccess, Boolean isKOEO,
            List<GenericNegResponse> allNegResponses) {
        ResetTestResult resetTest = resultAccumulator.get(currentResetItem);
        if (resetTest == null) {
            resetTest = new ResetTestResult();
            resultAccumulator.put(currentResetItem, resetTest);
        }
        if (isKOEO) {
            resetTest.setKOEO(true);// key on engine off
            resetTest.setPassKOEO(isRoutineSuccess);
        } else {
            resetTest.setKOER(true);// key on engine running
            resetTest.setPassKOER(isRoutineSuccess);
        }
        // Only failures look up a negative response code.
        if (!isRoutineSuccess) {
            setNegativeResponseCode(currentResetItem, isKOEO, allNegResponses, resetTest);
        }
    }

    /**
     * Records the error code of the first negative response whose module address matches and whose
     * routine data contains the item's reset number; a field already non-zero is kept, so a later
     * failure in the same key state does not overwrite the first NRC.
     */
    private void setNegativeResponseCode(ResetItem resetItem, Boolean isKOEO, List<GenericNegResponse> negres,
            ResetTestResult resetTest) {
        Application application = resetImpl.getApplication();

        // With no negative responses at all the failure stays without a code.
        if (negres == null || negres.isEmpty()) {
            LOG.warn("ResetItem {} (Node: {}) failed, but no specific negative response found in the list.",
                    resetItem.getName(), Integer.toHexString(resetItem.getNodeAddress()));
            return;
        }

        // Iterate through all negative responses to find a match based on module and
        // routine data
        // and ensure we capture the NRC code for a specific failure.
        for (GenericNegResponse resNegRes : negres) {
            // Check if this negative response corresponds to the current failed ResetItem
            if (resetItem.getNodeAddress() == resNegRes.getModuleaddr()
                    && resNegRes.getRoutinedata().contains(resetItem.getResetNumber())) {

                if (isKOEO) {
                    // Only set the NRC for KOEO if it hasn't been set yet.
                    if (resetTest.getResetfailureresponseKOEO() == 0) {
                        resetTest.setResetfailureresponseKOEO(resNegRes.getErrcode());
                        AuthorLogUtil.createAuthorLogInfo(application,
                                "0x" + Integer.toHexString(resetItem.getResetNumber()).toUpperCase() + " KOEO NRC:0x"
                                        + Integer.toHexString(resNegRes.getErrcode()));
                    }
                } else {
                    // Only set the NRC for KOER if it hasn't been set yet.
                    if (resetTest.getResetfailureresponseKOER() == 0) {
                        resetTest.setResetfailureresponseKOER(resNegRes.getErrcode());
                        AuthorLogUtil.createAuthorLogInfo(application,
                                "0x" + Integer.toHexString(resetItem.getResetNumber()).toUpperCase() + " KOER NRC:0x"
                                        + Integer.toHexString(resNegRes.getErrcode()));
                    }
                }
                // Stops at the first match even when its field was already set, so later matching
                // responses are ignored.
                return;
            }
        }
        LOG.warn(
                "ResetItem {} (Node: {}) failed, but no specific matching NRC found in 'negres' list after check.",
                resetItem.getName(), Integer.toHexString(resetItem.getNodeAddress()));
    }

    /**
     * Gets specification category (GGDS || GDS) for module address provided from
     * getSpec() Module spec
     */
    private SpecificationCategory getModuleSpecification(int moduleAddr) {
        // Defaults to GGDS; only a protocol equal to GDS-CAN, ignoring case, gives GDS.
        SpecificationCategory moduleSpec = SpecificationCategory.GGDS;
        String strProtocol = getModuleProtocol(moduleAddr);
        if (strProtocol.equalsIgnoreCase("GDS-CAN")) {
            moduleSpec = SpecificationCategory.GDS;
        }

        return moduleSpec;
    }

    /**
     * For a specified module address, returns the protocol type
     *
     * @param nodeAddress
     *            - nodeAddress for which module spec is required.
     *
     * @return protocol type for nodeAddress specified.
     */
    public String getModuleProtocol(int nodeAddress) {
        // The module spec is looked up first and then mapped to its protocol by DSPServiceUtils.
        String modSpec = getModuleSpec(nodeAddress);
        return DSPServiceUtils.getModuleProtocol(modSpec);
    }

    /**
     * This method is used to retrieve the handle of DSP Service instance
     *
     * @return serviceProcessor
     */
    public ServiceProcessor getDspService() {
        // The service is looked up once and cached for all later calls.
        if (this.dspService == null) {
            dspService = ServiceHelper.getService(ServiceProcessor.class);
        }
        return dspService;
    }

    /**
     * groups the selected reset items by their associated node address. This
     * ensures that all tests for a specific ECU are batched together.
     */
    private HashMap<Integer, ArrayList<ResetItem>> getResetFunctionsMapByNode(
            List<ResetItem> selectedResetFunctions) {
        // HashMap keeps no node order, so nodes are processed in hash order, while items of one
        // node keep their selection order.
        HashMap<Integer, ArrayList<ResetItem>> nodeResetsMap = new HashMap<>();
        for (ResetItem resetItem : selectedResetFunctions) {
            Integer nodeAddress = resetItem.getNodeAddress();
            if (!nodeResetsMap.containsKey(nodeAddress)) {
                nodeResetsMap.put(nodeAddress, new ArrayList<>());
            }
            nodeResetsMap.get(nodeAddress).add(resetItem);
        }
        return nodeResetsMap;
    }

    /**
     * Builds a ResetTestResult with random flags and random failure codes for each item, shows the
     * progress screen with them and then runs the same blocking power-down wait as executeResets,
     * without sending any routine.
     */
    public HashMap<ResetItem, ResetTestResult> generateFakeData(List<ResetItem> selectedResetFunctions) {
        HashMap<ResetItem, ResetTestResult> fakeResult = new HashMap<>();
        Random random = new Random();
        for (ResetItem resetItem : selectedResetFunctions) {
            ResetTestResult resetTestResult = new ResetTestResult();
            resetTestResult.setKOEO(random.nextBoolean());
            resetTestResult.setPassKOEO(random.nextBoolean());
            resetTestResult.setResetfailureresponseKOEO(random.nextInt());
            resetTestResult.setKOER(random.nextBoolean());
            resetTestResult.setPassKOER(random.nextBoolean());
            resetTestResult.setResetfailureresponseKOER(random.nextInt());
            fakeResult.put(resetItem, resetTestResult);
        }
        /* Progress bar while waiting for the power down service */
        resetImpl.displayProgressScreen(fakeResult);
        try {
            // An interrupt during the wait is logged and the random results are still returned.
            modulePowerDownDelay();
        } catch (InterruptedException e) {
            LOG.info("Exception occur at while delay ", e);
        }
        return fakeResult;
    }

    /**
     * create routin request
     *
     * @param resetsPerNode
     * @param module
     * @return routine request
     */
    private List<GenericRoutineInput> createRoutineRequest(ArrayList<ResetItem> resetsPerNode, Module module) {
        // Builds one GenericRoutineInput per item of the node, in order, with the pending timeout
        // from the module parameter and a fixed 120-second retry timeout; an item declined at the
        // coolant check is left out and the tool is exited, but later items are still built.
        Application application = resetImpl.getApplication();
        List<GenericRoutineInput> routinereq = new ArrayList<>();
        for (ResetItem resetItem : resetsPerNode) {
            VehicleNetwork networkType = DSPServiceUtils
                    .getVehicleNetworkValue(Common.getModuleNetworkType(module.getNodeAddress()));
            // The GGDS flag of the request is true unless the module's protocol is GDS-CAN.
            SpecificationCategory moduleSpec = getModuleSpecification(module.getNodeAddress());
            int retryTimeoutSec = 120;/* default value 120 sec */
            int pendTimeoutSec = getPendingTimeoutFromMML(module);
            // Example: reset number 0x05 gives routine 0x4026 with data [0x05], while reset number
            // 0x408A gives routine 0x408A with empty data.
            int routineVal = Integer.decode(RESET_ROUTINE_ID);
            /* routineData contains the Reset Number for the Reset Function */
            List<Integer> routineData = Arrays.asList(resetItem.getResetNumber());
            AuthorLogUtil.createAuthorLogInfo(application, "resetItem selected is : " + resetItem);

            /* Check here what reset item is in the selected list */
            if (resetItem.getResetNumber() == 0x408a) {// Reset First Learn Fields
                routineVal = Integer.decode(FIRST_LEARN_ROUTINE_ID);
                routineData = new ArrayList<>();

            } else if (resetItem.getResetNumber() == 0x402c) {
                routineVal = Integer.decode(RESET_ADD_ROUTINE_ID);
                routineData = new ArrayList<>();

            } else if (resetItem.getResetNumber() == 0x09) {
                // Reset 0x09 first needs the coolant temperature check; on decline the item is
                // skipped.
                if (!checkECT()) {
                    /* Stop tool , If user is not resetting the engine coolant temp. */
                    resetImpl.exitTool();
                    continue;
                }
            }

            GenericRoutineInput request = new GenericRoutineInput(module.getNodeAddress(), networkType,
                    (moduleSpec == SpecificationCategory.GGDS), routineVal, pendTimeoutSec, retryTimeoutSec,
                    routineData);
            routinereq.add(request);
        }
        return routinereq;
    }

    /**
     * Reads the module parameter Reset_PendingResponse_Timeout; an empty value gives 0, and a
     * non-numeric one makes parseInt throw NumberFormatException.
     */
    private int getPendingTimeoutFromMML(Module module) {
        String resetMmlRef = "Reset_PendingResponse_Timeout";
        int pendTimeOut = 0;
        String parameterValue = CommonParamUtils.getModuleParameter(module, resetMmlRef);
        if (!parameterValue.isEmpty()) {
            pendTimeOut = Integer.parseInt(parameterValue);
        }
        return pendTimeOut;
    }

    /**
     * Stops running processes before disconnecting; a VehicleCommsException in either step is only
     * logged at debug level and not passed on to the caller.
     */
    public void cleanUpComms() {
        try {
            getDspService().stopAllProcess();
            getDspService().disconnectComms();
        } catch (VehicleCommsException e) {
            LOG.debug("Unable to close comms." + e);
        }
    }

    /**
     * return failed routine response
     *
     * @param finalResult
     * @return failed routine response
     */
    private ArrayList<ResetItem> getFailedRoutineResponse(HashMap<ResetItem, ResetTestResult> finalResult) {
        // An item counts as failed when it ran in a key state and did not pass there; e.g. KOEO
        // failed and KOER passed still counts, because the KOEO part alone qualifies.
        ArrayList<ResetItem> response = new ArrayList<>();
        for (Map.Entry<ResetItem, ResetTestResult> res : finalResult.entrySet()) {
            if ((res.getValue().isKOEO() && !res.getValue().isPassKOEO())
                    || (res.getValue().isKOER() && !res.getValue().isPassKOER())) {
                response.add(res.getKey());
            }
        }
        return response;
    }

    /*
     * Checks the engine coolant temperature before reset 0x09 and asks the user to
     * continue while it is below 70 degrees Celsius.
     */
    private boolean checkECT() {
        // Returns true to go ahead and false when the user cancels; Continue re-reads the
        // temperature and repeats the check, so the popup returns until the value reaches 70
        // degrees Celsius or the user cancels.
        try {
            // getECTSignalResponse returns -1 or -2 when no value is read, which is below 70, so
            // the popup is shown with that value.
            double degreeCelcius = getECTSignalResponse();
            String userUnit = getUserUnit(0xf405);// ECT's did
            if (degreeCelcius < 70.0) {
                // ECT below 70 degrees Celsius (ECT is the signal
                // name which is fetched from DID with help of DID address)
                String[] messages = createMessages(degreeCelcius, userUnit);
                boolean okPressed = SimplePopupRunnable.showPopup("reset.ect.title", messages, "fdt.cancel",
                        "fdt.continue", true);
                if (okPressed) {
                    // Recursively check ECT with the user clicked continue button
                    return checkECT();
                }
                return false;
            } else {
                // ECT is at least 70 degC
                return true;
            }
        } catch (Exception e) {
            // Any exception, e.g. from parsing a non-numeric converted value, is logged and lets
            // the reset go ahead.
            LOG.error("Exception {}", e);
        }
        // continue with the test
        return true;
    }

    /**
     * Both the threshold and the reading are converted when the user unit contains F; e.g. a 60
     * degree Celsius reading gives 140.0 and the threshold becomes 158.0.
     */
    private String[] createMessages(double degreeCelsius, String userUnit) {
        double minDegrees = 70.0;
        double degrees = degreeCelsius;
        if (userUnit.contains("F")) {
            // user preference is Fahrenheit so we need to convert celsius
            // to fahrenheit
            degrees = convertToFahrenheit(degrees);
            minDegrees = convertToFahrenheit(minDegrees);
        }
        return new String[] {
                Translator.getMessage("reset.ect.message1") + " " + minDegrees + " " + userUnit,
                Translator.getMessage("reset.ect.message2") + " " + degrees + " " + userUnit };
    }

    private double convertToFahrenheit(double degreeCelsius) {
        // Standard Celsius to Fahrenheit formula; e.g. 70.0 gives 70 * 9 / 5 + 32 = 158.0.
        return degreeCelsius * 9.0 / 5.0 + 32.0;
    }

    /*
     * This method will call DID 0xF405 and will work as DID Call (ECT_did= 62469).
     *
     * @return ECT signal temperature in deg Celcius.
     */
    private double getECTSignalResponse() {
        /* converted value i.e physical value from DID call. */
        String strConvertedValue = null;
        double convertedValue = 0.0;
        try {
            ServiceProcessor serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);
            int ectDid = 0xf405;
            ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);
            readMultiplePIDsInput.addReadPIDInputData(VehicleNetwork.HS, SpecificationCategory.GGDS, PCM_NODE,
                    ectDid);
            serviceProcessor.readPIDByIdentifier(readMultiplePIDsInput);
            List<DSPReadPIDData> readPIDData = serviceProcessor.getReadPIDData();
            /* Read PID response parsing and handling */
            Iterator<DSPReadPIDData> iterator = readPIDData.iterator();
            // An empty reply gives -1.
            if (!iterator.hasNext()) {
                return -1;
            }
            DSPReadPIDData readPID = iterator.next();
            // An NRC named requestOutOfRange gives -2, the same value as a comms failure.
            if ((readPID.getNRC() != null) && (readPID.getNRC().name().equals("requestOutOfRange"))) {
                return -2;
            }
            // Only the first reply entry is used; its converted value is parsed as a double in
            // degrees Celsius.
            strConvertedValue = readPID.getConvertedValue();
            convertedValue = Double.parseDouble(strConvertedValue);
        } catch (VehicleCommsException exp) {
            LOG.error("get DID value failed", exp);
            return -2;
        }
        return convertedValue;
    }

    /**
     * Takes the unit of the last numeric subfield of the DID, or an empty unit when the DID is
     * unknown, and maps it through UnitsConverter to the user's preferred unit name.
     */
    private String getUserUnit(int didId) {
        String unit = "";
        DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(didId);
        if (did != null) {
            for (Subfield sf : did.getSubfields()) {
                DidParameter converter = sf.getConverter();
                if (converter instanceof NumericDidParameter) {
                    unit = ((NumericDidParameter) converter).getUnit();
                }
            }
        }
        UnitsConverter uc = new UnitsConverter(unit);
        LOG.info("unit: " + unit + " User Unit: " + uc.getUserUnitName());
        return uc.getUserUnitName();
    }

    public boolean isStillInDiagSession() {
        return stillInDiagSession;
    }

    /**
     * Setting the flag false from outside makes modulePowerDownDelay stop at its next check and
     * makes callKeyOff report a successful power down.
     */
    public void setStillInDiagSession(boolean stillInDiagSession) {
        this.stillInDiagSession = stillInDiagSession;
    }

}
