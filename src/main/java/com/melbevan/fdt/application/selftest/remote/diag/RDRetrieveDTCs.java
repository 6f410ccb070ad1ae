/*
 * Collects diagnostic trouble codes from every module of the current self test over remote
 * diagnostics, one server batch per module. getModuleDTCInfo sends a "19028F" command to each
 * module and records batch id → command id and command id → response holder. It then calls
 * getAllCMDTCsAsyn, which starts one polling thread per batch and blocks on a latch until each has
 * finished. Each thread runs getDTCCommandsStatus, which fills the response holder. The collected
 * responses are then parsed into ModuleDTCInfo entries, and the helper clears the no-response
 * records of modules that answered. The maps are instance state shared by all threads and are
 * reset on each run.
 */
package com.melbevan.fdt.application.selftest.remote.diag;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.vci.j2534.api.service.Channel;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.host.remotediag.RemoteDiagUtils;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.api.complextool.DiagCommandStatus;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class RDRetrieveDTCs.
 */
public class RDRetrieveDTCs {

    /**
     * The Constant LOG.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RDRetrieveDTCs.class);
    /**
     * Per-command status lines are written under the Channel class's logger name rather than this
     * class's.
     */
    private static final Logger COMMS = LoggerFactory.getLogger(Channel.class);

    /**
     * The dtc retry duration.
     */
    private final int dtcRetryDuration = PropertyManager.getIntProperty("retry.timeout.1902", 30000);


    /**
     * The dtc retry interval.
     */
    private final int dtcRetryInterval = PropertyManager.getIntProperty("retry.timediff.1902", 500);

    /**
     * Calculates the retry limit.
     */
    private final int retryLimit = dtcRetryDuration / dtcRetryInterval;

    /**
     * The retry count for initial verification.
     */
    private int retry = 0;
    /**
     * Replaced by getModulesSystems when the self test supplies modules; otherwise the value from
     * the constructor or the previous run is reused.
     */
    private ListVariable<Module> modulesListVariable = new ListVariable<Module>(Module.class);
    private final SelfTestRDImpl selfTestRDImpl;
    /**
     * Command id → holder carrying the module's hex address and acronym; the polling threads store
     * the raw response in it once its status is FINISHED.
     */
    private final HashMap<String, RDDTCCommandResponse> commandIdMap = new HashMap<String, RDDTCCommandResponse>();
    /**
     * Batch id → command id; each batch carries exactly one command. Clearing it on app stop makes
     * both the polling and the parse loop do nothing.
     */
    private final HashMap<String, String> requests = new HashMap<String, String>();
    private final RDSelftestHelper rdSelftestHelper;
    /**
     * Poll count per command id, shared by all polling threads, so every read and write locks on
     * this map; it is emptied after all batches end.
     */
    private final HashMap<String, Integer> commandsRetryLimit = new HashMap<String, Integer>();

    /**
     * Instantiates a new RD retrieve Diagnostic Trouble Codes.
     * 
     * @param selfTestRDImpl RemoteDiag SelfTest
     */
    public RDRetrieveDTCs(final SelfTestRDImpl selfTestRDImpl, final RDSelftestHelper rdSelftestHelper) {
        this.selfTestRDImpl = selfTestRDImpl;
        this.rdSelftestHelper = rdSelftestHelper;
    }

    /**
     * 
     * @return list of ModuleDTCInfo
     */
    public List<ModuleDTCInfo> getModuleDTCInfo() {

        List<ModuleDTCInfo> moduleDTCInfos = new ArrayList<ModuleDTCInfo>();
        List<DiagCommand> diagCommands = new ArrayList<DiagCommand>();
        // Entries from a previous call are dropped so that only this run's batches are polled and
        // parsed.
        requests.clear();
        commandIdMap.clear();
        getModulesSystems();
        RDDTCResponseParser rddtcResponseParser = new RDDTCResponseParser();

        for (Module module : modulesListVariable.getValue()) {

            // Checked before each send; on stop, clearing requests means nothing is polled or
            // parsed, but createDtcInfoUsingDTC still runs over all modules.
            if (selfTestRDImpl.isAppStopping()) {
                requests.clear();
                break;
            }

            String commandId = UUID.randomUUID().toString();
            RDDTCCommandResponse rddtcCommandResponse = new RDDTCCommandResponse();
            // Lower-case hex without prefix, e.g. node address 2016 → "7e0"; it is parsed back
            // with radix 16 before parsing the response.
            String moduleAddress = Integer.toHexString(module.getNodeAddress());

            rddtcCommandResponse.setCommandId(commandId);
            rddtcCommandResponse.setModuleAddress(moduleAddress);
            rddtcCommandResponse.setModuleName(module.getAcronym());

            commandIdMap.put(commandId, rddtcCommandResponse);
            // The command id travels with the request so that each returned status can be matched
            // back to this module's holder.
            diagCommands.add(new DiagCommand(moduleAddress, "19028F", commandId));

            try {
                // The list holds only this module's command, so each module gets its own batch id.
                String batchId = RemoteDiagUtils.sendDiagCommandStatus(diagCommands, null);

                // Map the batch to its command id so its response can be fetched from the server
                requests.put(batchId, commandId);

            } catch (DiagCommandsException e) {
                // A failed send aborts the whole retrieval as an unchecked exception; the finally
                // block still empties the list.
                throw new RuntimeException(e);
            } finally {
                // Clearing all the commands initialized
                diagCommands.clear();
            }
        }

        /* Get All 1902 Commands Status */
        getAllCMDTCsAsyn();

        /* After Command Status is 'FINISHED', Parse the Response */
        for (Map.Entry<String, String> request : this.requests.entrySet()) {

            // Commands that ended in ERROR, or stayed pending past the retry limit, never had
            // setResponse called, so their holder's response is passed to the parser as it was.
            final RDDTCCommandResponse rddtcCommandResponseTemp = this.commandIdMap.get(request.getValue());
            rddtcResponseParser.parseDtcMessageReceived(rddtcCommandResponseTemp.getResponse(),
                    Integer.parseInt(rddtcCommandResponseTemp.getModuleAddress(), 16));
        }

        // DTC info is built for the full module list, including modules that did not answer.
        moduleDTCInfos.addAll(rddtcResponseParser.createDtcInfoUsingDTC(modulesListVariable.getValue()));

        for (Integer nodeAddress : rddtcResponseParser.getRespondedModules()) {
            // The address is upper-cased, e.g. 2016 → "7E0", because clearModuleNoResponse
            // compares against upper-cased node addresses.
            rdSelftestHelper.clearModuleNoResponse(Integer.toHexString(nodeAddress).toUpperCase(Locale.US));
        }

        return moduleDTCInfos;
    }

    /**
     * Start 1902 Command status in new threads, One thread per each batch ID, to complete the execution
     */
    private void getAllCMDTCsAsyn() {

        // Counting down latch with number of batch ID's sent to server.
        // Once all the batch ID's are completed the execution will be process further
        // Else waiting for all batch ID's to complete
        CountDownLatch latch = new CountDownLatch(this.requests.size());
        // Counts the threads already started, so the stop branch can release exactly the counts
        // still owed. Example: with 5 batches and a stop seen at the third, i runs 2..4, giving 3
        // countdowns. The 2 started threads give the other 2.
        int startedCount = 0;

        for (final Map.Entry<String, String> request : this.requests.entrySet()) {

            if (selfTestRDImpl.isAppStopping()) {
                // Release the latch for the batch ID's that will not be polled
                for (int i = startedCount; i < requests.size(); i++) {
                    latch.countDown();
                }
                // Must come after the countdown loop, whose bound reads requests.size(); clearing
                // first would release nothing and leave await blocked.
                requests.clear();
                break;
            }

            // One thread per batch, each named "RD_RETRIEVE_DTCS"; the entry is captured so each
            // thread polls its own batch id.
            new HmiThread(new Runnable() {
                @Override
                public void run() {
                    // The latch is counted down only after getDTCCommandsStatus returns normally;
                    // that method logs its own checked exceptions instead of throwing them.
                    try {
                        // Get status for each batch ID
                        getDTCCommandsStatus(request.getKey());
                        // Notifying latch to wait for other batch ID's until completed
                        latch.countDown();
                    } catch (InterruptedException | DiagCommandsException e) {
                        throw new RuntimeException(e);
                    }
                }
            }, "RD_RETRIEVE_DTCS").start();
            startedCount++;
        }

        // Blocks the caller until every batch has either counted down or been released by the stop
        // branch; an interrupt is rethrown unchecked.
        try {
            // Wait for all Batch ID's completed either in finished/error state
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            // Resetting the counts makes the next run start each command from the fallback value.
            synchronized (commandsRetryLimit) {
                commandsRetryLimit.clear();
            }
        }
    }

    /**
     * Status of the command request from the server is obtained.
     * 
     * @param batchID
     *            batch id id
     *            
     * @throws DiagCommandsException exception
     * @throws InterruptedException exception
     */
    public void getDTCCommandsStatus(final String batchID) throws DiagCommandsException, InterruptedException {

        // Polls one batch and acts on each command status. Pending commands are repolled by
        // calling this method again for the same batch. When the app is stopping, no request is
        // made.
        LOG.info("GetDTCCommandsStatus for 1902 Request\n");
        try {
            if (!selfTestRDImpl.isAppStopping()) {
                List<DiagCommandStatus> getStatus = RemoteDiagUtils.getDiagCommandStatus(batchID);

                for (DiagCommandStatus status : getStatus) {

                    printCommsLog(status);
                    final int currentRetryVal;
                    synchronized (commandsRetryLimit) {
                        // A command with no recorded count starts from the retry field.
                        currentRetryVal = commandsRetryLimit.getOrDefault(status.getCommandId(), this.retry);
                    }

                    switch (status.getStatus()) {
                        case FINISHED:
                            final RDDTCCommandResponse rddtcCommandResponse =
                                    this.commandIdMap.get(status.getCommandId());
                            // Stores the raw response on the same holder the parse loop later
                            // reads by command id.
                            rddtcCommandResponse.setResponse(status.getResponse());
                            this.commandIdMap.put(status.getCommandId(), rddtcCommandResponse);
                            LOG.info(
                                    "\nResponse Received For Module : {} -> Command-ID: {} -> Batch-ID: {} -> \n" +
                                                                                "Response Value : {}\n",
                                    rddtcCommandResponse.getModuleName(),
                                    rddtcCommandResponse.getCommandId(),
                                    batchID, rddtcCommandResponse.getResponse());
       
                            // Resets the fallback count shared by all threads.
                            this.retry = 0;
                            break;
                        // An error ends polling for this command and leaves its response unset.
                        case ERROR: break;
                        // Any other status is polled again after a pause, up to retryLimit times
                        // per command; by default that is 60 polls × 500 ms ≈ 30 s. Each repoll is
                        // a nested call that fetches the whole batch again, so call depth grows
                        // with the count. Once the limit is reached, the method returns with the
                        // response unset.
                        default:
                            LOG.info("Status for getGlobalRealtimeResponse:  {}", status.getResponse());
                            LOG.info("Status for 1902:  {}", status.getStatus());
                            /* Checks for the Retry Conditions */
                            if (currentRetryVal < retryLimit) {
                    
                                synchronized (commandsRetryLimit) {
                                    commandsRetryLimit.put(status.getCommandId(), currentRetryVal + 1);
                                }
                                Thread.sleep(dtcRetryInterval);
                                getDTCCommandsStatus(batchID);
                            }
                            break;
                       }
                    }
                }
        } catch (DiagCommandsException | InterruptedException e) {
            // Failures are logged and swallowed, so the calling thread still counts down the
            // latch.
            LOG.error("Unable to Send or Get Remote Diag Commands Status", e);
            LOG.error("Failed to get Diag Command: {}", e.getMessage());
            LOG.info("Retry Get Diag Command");
        }
    }

    private static void printCommsLog(DiagCommandStatus status) {
        // A null response is logged as empty brackets.
        String diagCommandResponse = status.getResponse() != null ? status.getResponse() : "";
        COMMS.debug("* Remote Diagnostics " + RemoteDiagUtils.getCommsMsg(status.getCommandId()) + " Status -> " + status.getStatus() + "[" + diagCommandResponse + "] *");
    }

    /**
     * Retrieves Modules and Systems from Self Test Dialog.
     */
    private void getModulesSystems() {

        LOG.debug("Self Test application:getModulesSystems doing system selection.");

        // If the impl or its module source is null, the current module list is kept.
        if ((selfTestRDImpl != null) && (selfTestRDImpl.getModulesAndSystems() != null)) {
            LOG.debug("Reading all modules.");
            modulesListVariable = selfTestRDImpl.getModulesAndSystems().getAllModules();
        }
    }
}
