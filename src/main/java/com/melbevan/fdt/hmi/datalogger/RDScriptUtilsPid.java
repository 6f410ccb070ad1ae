/*
 * Runs a remote read-by-identifier test over a set of vehicle modules and writes each request, its
 * reply and the decoded signal values to a CSV result file. rdScriptPid stores the caller's
 * settings, checks that the remote vehicle link answers, and opens a status popup;
 * requestResponseRD then creates the file and handles the modules one after another. For each
 * module the DIDs are grouped into "22" requests, sent one command per batch with a per-module
 * delay, and polled by one ScriptDiagCommandStatusProcessor thread per command. Those threads fill
 * pidStatusMap under RD_LOCK_OBJECT, and whichever one completes the module's count writes its
 * rows and sets isWriteCompleted. The sending thread waits for that flag before it clears the
 * shared lists and starts the next module.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.tool.Param;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.vci.j2534.api.service.Channel;
import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.parameterselect.AutomatedPidRequest;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenPopupWithTickAndCancelManager;
import com.melbevan.fdt.hmi.host.busyscreen.IMouseClickListener;
import com.melbevan.fdt.hmi.host.busyscreen.MouseClickHandler;
import com.melbevan.fdt.hmi.host.moduletoolbox.ModuleInfoData;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxDataSet;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.host.remotediag.RDD100StatusType;
import com.melbevan.fdt.hmi.host.remotediag.RemoteDiagUtils;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.api.complextool.DiagCommandStatus;
import com.melbevan.otx.api.complextool.DiagCommandStatusType;
import com.melbevan.otx.api.complextool.command.GetMdlDid;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.model.MdlDid;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the cancel-click listener for its own busy screen. One instance holds all the per-module
 * working state, so a run must finish before the same instance starts another.
 */
@SuppressWarnings("PMD")
public class RDScriptUtilsPid implements IMouseClickListener {

    @SuppressWarnings("CPD-START")

    private static final Logger LOG = LoggerFactory.getLogger(RDScriptUtils.class);

    /**
     * Physical network name, as spelled by the toolbox data, mapped to the modules found on it.
     * Filled by moduleListForEachNetwork1 and handed to the status popup.
     */
    private Map<String, List<Module>> networkModuleMap = new HashMap<>();

    /**
     * Used to look up module signals and MDX helpers. It comes from setApplication or from the
     * baton owner at the start of rdScriptPid.
     */
    private Application application = null;

    /**
     * Grows across calls to retrieveMaxElementsFromMdx1 and is never cleared here, so one call's
     * result also holds the modules of earlier networks.
     */
    private Map<Module, Integer> moduleMaxElementsMap = new HashMap<>();

    /**
     * One entry per module under test. The inner map always holds exactly one signal list, keyed
     * to the max-elements value supplied for that module.
     */
    private Map<Module, Map<List<Signal>, Integer>> moduleSignalsMaxElementsMap = new HashMap<>();

    /**
     * Every four-character DID name of the current module, duplicates included. It is cleared at
     * the start of each module.
     */
    private List<String> didNameList = new ArrayList<>();

    /**
     * The current module's distinct DID names, in HashSet order rather than signal order.
     */
    private List<String> didNameListWithoutDuplicaticates = new ArrayList<>();

    /**
     * The current module's DID chunks for multi-DID requests, one chunk per request.
     */
    private List<List<String>> didNameSubList = new ArrayList<>();

    /**
     * Random command id mapped to its request text, such as "220F19F190". Both parsers use it to
     * find which DIDs a reply answers, and it is cleared for each module.
     */
    private Map<String, String> commandIdMap = new HashMap<>();

    private List<DiagCommand> diagCommands = new ArrayList<>();

    private List<String> diagCommandList = new ArrayList<>();

    /**
     * Command id mapped to the raw reply, to null, or to a failure text. A module counts as
     * finished when this map's size equals the number of commands sent for it.
     */
    private Map<String, String> pidStatusMap = new HashMap<>();

    /**
     * Total time, in milliseconds, for retrying a status poll. The default is 30000.
     */
    private final int pidRetryDuration = PropertyManager.getIntProperty("retry.datalogger.pid", 30000);

    /**
     * Wait, in milliseconds, between status polls of a pending command. The default is 6000.
     */
    private final int pidRetryInterval = PropertyManager.getIntProperty("retry.dataloggerDiff.pid", 6000);

    /**
     * Integer division, so the defaults give 30000 / 6000 = 5 retries. A duration of 10000 with a
     * 6000 interval gives 1.
     */
    private final int retryLimit = pidRetryDuration / pidRetryInterval;

    /**
     * One retry counter shared by every polling thread. FINISHED, ERROR and reaching the limit
     * each reset it to 0.
     */
    private int retry = 0;

    /**
     * CSV fragments for finished commands: request, create time, request status, command id,
     * status, update time, elapsed time, raw reply. The raw reply is the last field, and the
     * response writers rely on that.
     */
    private List<String> reqRespSubList = new ArrayList<>();

    /**
     * Handle of the open busy screen, shared by both show methods so that either one can close
     * what the other opened.
     */
    private BusyScreenData busyScreenData;

    /**
     * Set when a retry after the PID-failure popup still fails. It makes
     * checkVinStatusBeforeLiveDisplay return false.
     */
    private boolean retrykeyStatePopup = false;

    /**
     * The current module's node address in uppercase hex, for example 1824 gives "720". It is
     * parsed back with radix 16 for DID lookups.
     */
    private String nodeAddress = "";

    /**
     * DID name mapped to the signal ids read from it. One DID can carry several signals, and each
     * one gets its own decoded row.
     */
    private Map<String, List<String>> didNameSignalNameMap = new HashMap<>();

    private String moduleAcrnonym = "";

    private int userSelection = 0;

    /**
     * Set from the busy screen's cancel callback. The send loops, the polling threads and the wait
     * loop all check it to stop early.
     */
    private boolean cancelButtonClicked;

    /**
     * The status popup. It must exist before requestResponseRD runs, because the timer and the
     * module updates call it without a null check.
     */
    private AutomatedPidRequest automatedPidRequest = null;

    private File resultFile;

    /**
     * Opened in fileCreation and closed in requestResponseRD's finally block. Every row of the run
     * goes through this writer.
     */
    private BufferedWriter resultWriter;

    private String modelYear = "";

    private String model = "";

    private String vehicleLine = "";

    private String engine = "";

    private String transmission = "";

    private String vin = "";

    /**
     * The single vehicle row written right after the header. The commas after the VIN skip columns
     * 7 to 21, so the comments land under "Comments".
     */
    private String groupedVehicleInformation = "";

    /**
     * Row prefix for a module's first response row: six empty columns, then node address, acronym,
     * default MDX and the MDX value used, ending so that the request falls in column 11.
     */
    private String groupedModuleDetails = "";

    /**
     * Decoded "signal,value,unit" triples for the reply being written. The parsers fill it and the
     * response writers drain it.
     */
    private List<String> parsedValueList = new ArrayList<>();

    /**
     * Eighteen commas, so that the decoded signal name, value and unit fall under "Pid Acronymn",
     * "Converted Value" and "Units" in columns 19 to 21.
     */
    private String groupedParseString = "";

    private String groupVehicleInfoFileName = "";

    private String selectedChoice = "";

    private String enteredComments = "";

    private String commaString = ",";

    /**
     * Ten commas, so that a module's later response rows start in the "Request" column without
     * repeating the module details.
     */
    private String continuationRowPrefix = "";

    /**
     * Rows for statuses whose message contains partialResponseStatus. They are written ahead of
     * the normal response rows and cleared after each module.
     */
    private List<String> partialReqRespSubList = new ArrayList<>();

    private String fieldName;

    private String retValue;

    /**
     * Matched as a substring of each status message to tell throttled commands apart from normal
     * ones.
     */
    private String partialResponseStatus = "TOO_MANY_REQUESTS";

    /**
     * Module acronym mapped to override text. A missing or empty entry means the stored
     * max-elements value is used.
     */
    private Map<String, String> moduleMdxOverride = new HashMap<>();

    private Map<String, String> moduleNetworkMap = new HashMap<>();

    /**
     * Module acronym mapped to a delay in milliseconds, as text. It is parsed before every send,
     * so each module tested needs a numeric entry.
     */
    private Map<String, String> moduleAddDelayMap = new HashMap<>();

    /**
     * Batch ids that a polling thread has finished with, appended under RD_LOCK_OBJECT.
     */
    private final List<String> processedBatchIdList =
            new ArrayList<>();

    /**
     * Static, so it is shared by every instance. It guards pidStatusMap, isWriteCompleted and the
     * result writes done from polling threads and from the send-failure path.
     */
    private static final Object RD_LOCK_OBJECT = new Object();

    /**
     * Reset to false before a module's commands are sent. It is set once that module's rows are
     * written, and waitUntilWriteProcessForModule waits for it.
     */
    private boolean isWriteCompleted = false;

    /**
     * Send events are logged under the Channel class's logger name rather than this class's own
     * logger.
     */
    private static final Logger COMMS = LoggerFactory.getLogger(Channel.class);

    /**
     * Adds to didNameList and didNameSignalNameMap without clearing them, so the caller must clear
     * both first. Returns the distinct DID names.
     */
    private List<String> collectSignalNameList(List<Signal> signalList) {
        for (Signal sig : signalList) {
            // DID names must be exactly four hex characters, because the parsers step through
            // requests four characters at a time. For example, 0xF19 gives "F19" and is padded to
            // "0F19".
            String signalName = Integer.toHexString(sig.getName()).toUpperCase(Locale.ENGLISH);
            while (signalName.length() < 4) {
                signalName = "0" + signalName;
            }
            // Duplicates are kept here, because several signals can share one DID.
            didNameList.add(signalName);
            // Groups signal ids under their DID, so that a DID read once yields a row for each of
            // its signals.
            if (didNameSignalNameMap.containsKey(signalName)) {
                List<String> signalNameList = didNameSignalNameMap.get(signalName);
                signalNameList.add(sig.getSignalId());
            } else {
                List<String> signalNameList = new ArrayList<>();
                signalNameList.add(sig.getSignalId());
                didNameSignalNameMap.put(signalName, signalNameList);
            }
        }
        // Duplicates are removed through a HashSet, which also drops the original order.
        HashSet<String> set = new HashSet<>(didNameList);
        return new ArrayList<>(set);
    }

    /**
     * Appends to didNameSubList without clearing it, so processPidRequests clears the list before
     * each module.
     */
    private void getSubListBasedOnMDX(Integer maxElement) {
        // A limit below 1 sends one DID per request.
        int n = maxElement > 0 ? maxElement : 1; /* chunk size */
        // Splits the DIDs into chunks of n, e.g. 7 DIDs with n = 3 give chunks of 3, 3 and 1. The
        // chunks are subList views of didNameListWithoutDuplicaticates.
        for (int i = 0; i < didNameListWithoutDuplicaticates.size(); i += n) {
            didNameSubList.add(didNameListWithoutDuplicaticates.subList(i,
                    Math.min(i + n, didNameListWithoutDuplicaticates.size())));
        }
    }

    /**
     * Sends one "22" request per DID chunk and starts one polling thread per command. signalsCount
     * equals the number of chunks, which is the count that pidStatusMap must reach before the
     * module's rows are written.
     */
    private void processDiagCommandRequest(String nodeAddress, String moduleAcrnonym) {
        List<DiagCommand> scriptDiagCommands = new ArrayList<>();
        int signalsCount = didNameSubList.size();
        for (List<String> diagCommandList : didNameSubList) {
            StringBuilder groupedDidNames = new StringBuilder();
            for (String didName : diagCommandList) {
                groupedDidNames.append(didName);
            }
            // The chunk's DIDs are joined after the "22" prefix, for example [0F19, F190] gives
            // "220F19F190".
            String didName = "22" + groupedDidNames;
            // A fresh UUID keys each request, so two chunks with the same text still count as
            // separate commands.
            String commandId = UUID.randomUUID().toString();
            commandIdMap.put(commandId, didName);
        }
        // HashMap order decides the send order, so requests do not go out in chunk order.
        for (Map.Entry<String, String> commandIdMapEntry : commandIdMap.entrySet()) {
            scriptDiagCommands.add(new DiagCommand(nodeAddress, commandIdMapEntry.getValue(),
                    commandIdMapEntry.getKey()));
            String batchId = "";
            try {
                // Each send holds exactly one command, so every command gets its own batch id, and
                // its poller reads only that batch.
                batchId = RemoteDiagUtils.sendDiagCommandStatus(scriptDiagCommands, null);
                COMMS.debug("* Remote Diagnostics Regression Script Test Request 0x" + nodeAddress + "  "
                        + commandIdMapEntry.getValue() + " Status ->SENT *");
                // The module's delay blocks this thread after each send and before its poller
                // starts. The "22" prefix is stripped only for the log text.
                delaySendRequest(commandIdMapEntry.getValue().substring(2),
                        Integer.parseInt(moduleAddDelayMap.get(moduleAcrnonym)));
                new HmiThread(new ScriptDiagCommandStatusProcessor(batchId, commandIdMapEntry.getKey(),
                        commandIdMap.size(), signalsCount, false)).start();
                // After a cancel the remaining commands are never sent, so pidStatusMap cannot
                // reach signalsCount. The wait loop then ends on the cancel flag instead.
                if (cancelButtonClicked) {
                    break;
                }
            } catch (DiagCommandsException e) {
                LOG.error("Failed to send Diag Command status", e);
                RemoteDiagUtils.clearCommsLogDiagComandsMap();
                // The same lock as the pollers, so a failed send and a finished poll cannot both
                // see the map complete and write twice.
                synchronized (RD_LOCK_OBJECT) {
                    pidStatusMap.put(commandIdMapEntry.getKey(), null);
                    // A failed send counts toward completion with a null reply. If it is the last
                    // one missing, this thread writes the module's rows.
                    if (pidStatusMap.size() == signalsCount && !isWriteCompleted) {
                        getResponseForMultiplePids(pidStatusMap, nodeAddress);
                        isWriteCompleted = true;
                    }
                }
            } finally {
                // Clearing the list after every send, including a failed one, keeps the next send
                // to a single command.
                do {
                    scriptDiagCommands.clear();
                } while (false);
            }
        }
    }

    /**
     * Same flow as processDiagCommandRequest, but with one request per DID, for example "220F19".
     * The pollers are flagged so that replies go through the single-DID parser.
     */
    private void processDiagCommandRequestSinglePid(String nodeAddress, String moduleAcrnonym) {
        List<DiagCommand> scriptDiagCommands = new ArrayList<>();
        int signalsCount = didNameListWithoutDuplicaticates.size();
        for (String singleDid : didNameListWithoutDuplicaticates) {
            String didName = "22" + singleDid;
            String commandId = UUID.randomUUID().toString();
            commandIdMap.put(commandId, didName);
        }
        for (Map.Entry<String, String> commandIdMapEntry : commandIdMap.entrySet()) {
            scriptDiagCommands.add(new DiagCommand(nodeAddress, commandIdMapEntry.getValue(),
                    commandIdMapEntry.getKey()));
            String batchId = "";
            try {
                batchId = RemoteDiagUtils.sendDiagCommandStatus(scriptDiagCommands, null);
                COMMS.debug("* Remote Diagnostics Regression Script Test Request 0x" + nodeAddress + "  "
                        + commandIdMapEntry.getValue() + " Status ->SENT *");
                delaySendRequest(commandIdMapEntry.getValue().substring(2),
                        Integer.parseInt(moduleAddDelayMap.get(moduleAcrnonym)));
                new HmiThread(new ScriptDiagCommandStatusProcessor(batchId, commandIdMapEntry.getKey(),
                        commandIdMap.size(), signalsCount, true)).start();
                if (cancelButtonClicked) {
                    break;
                }
            } catch (DiagCommandsException e) {
                LOG.error("Failed to send Diag Command status", e);
                RemoteDiagUtils.clearCommsLogDiagComandsMap();
                synchronized (RD_LOCK_OBJECT) {
                    pidStatusMap.put(commandIdMapEntry.getKey(), null);
                    if (pidStatusMap.size() == signalsCount && !isWriteCompleted) {
                        getResponseForSinglePid(pidStatusMap, nodeAddress);
                        isWriteCompleted = true;
                    }
                }
            } finally {
                do {
                    scriptDiagCommands.clear();
                } while (false);
            }
        }
    }

    /**
     * Writes the throttled rows first, then, for each command with a non-null reply, the matching
     * finished row and its decoded values. Null entries and "GET PID STATUS FAILED" entries have
     * no matching finished row, so they add nothing.
     */
    private void getResponseForMultiplePids(Map<String, String> responseStatus, String nodeAddress) {
        writePartialResponseToExcel();
        LOG.debug("responseStatus of PID count------" + responseStatus.size());
        int i = 0;
        for (Map.Entry<String, String> responseEntry : responseStatus.entrySet()) {
            if (responseEntry.getValue() != null) {
                parsedValueList.clear();
                for (String responseString : reqRespSubList) {
                    // Fields after the split: 0 request, 1 create time, 2 request status text, 3
                    // command id. That is why index 3 is compared with the map key.
                    ArrayList aList = new ArrayList<>(Arrays.asList(responseString.split(",")));
                    String commandId = (String) aList.get(3);
                    // Finds the last comma (char code 44) so that the raw reply, the row's last
                    // field, can be compared with the map value.
                    int index = responseString.lastIndexOf(44);
                    String responseSubString = responseString.substring(index + 1, responseString.length());
                    if (responseEntry.getValue().equalsIgnoreCase(responseSubString)
                            && responseEntry.getKey().equalsIgnoreCase(commandId)) {
                        parsedValueList.clear();
                        // Decodes the reply into parsedValueList, which the loop below writes once
                        // the matching rows are done.
                        parseDLValueCombinedDid(responseEntry.getValue(), responseEntry.getKey(), nodeAddress);
                        LOG.info("Parsed Value List" + parsedValueList);
                        // The counter i spans every command of the module, so only the first
                        // response row carries the module details. Each later row begins with the
                        // ten-comma prefix.
                        if (i == 0) {
                            try {
                                resultWriter.write(String.join(",", groupedModuleDetails + responseString));
                                resultWriter.newLine();
                            } catch (IOException e1) {
                                LOG.info("Exception" + e1);
                            }
                        } else {
                            try {
                                resultWriter.write(String.join(",", continuationRowPrefix + responseString));
                                resultWriter.newLine();
                            } catch (IOException e1) {
                                LOG.info("Exception" + e1);
                            }
                        }
                        i++;
                    }
                }
                // Each decoded signal becomes its own row, starting at column 19 after the
                // eighteen-comma prefix.
                if (!parsedValueList.isEmpty()) {
                    for (String parsedValueString : parsedValueList) {
                        try {
                            resultWriter.write(String.join(",", groupedParseString + parsedValueString));
                            resultWriter.newLine();
                        } catch (IOException e1) {
                            LOG.info("Exception" + e1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as getResponseForMultiplePids, but each response is decoded as a single DID.
     */
    private void getResponseForSinglePid(Map<String, String> responseStatus, String nodeAddress) {
        writePartialResponseToExcel();
        LOG.debug("responseStatus of PID count------" + responseStatus.size());
        int i = 0;
        for (Map.Entry<String, String> responseEntry : responseStatus.entrySet()) {
            if (responseEntry.getValue() != null) {
                parsedValueList.clear();
                for (String responseString : reqRespSubList) {
                    ArrayList aList = new ArrayList<>(Arrays.asList(responseString.split(",")));
                    String commandId = (String) aList.get(3);
                    int index = responseString.lastIndexOf(44);
                    String responseSubString = responseString.substring(index + 1, responseString.length());
                    if (responseEntry.getValue().equalsIgnoreCase(responseSubString)
                            && responseEntry.getKey().equalsIgnoreCase(commandId)) {
                        parsedValueList.clear();
                        // The only difference from getResponseForMultiplePids: the reply is
                        // decoded as one DID.
                        parseDLValueSingleDid(responseEntry.getValue(), responseEntry.getKey(), nodeAddress);
                        LOG.info("Parsed Value List" + parsedValueList);
                        if (i == 0) {
                            try {
                                resultWriter.write(String.join(",", groupedModuleDetails + responseString));
                                resultWriter.newLine();
                            } catch (IOException e1) {
                                LOG.info("Exception" + e1);
                            }
                        } else {
                            try {
                                resultWriter.write(String.join(",", continuationRowPrefix + responseString));
                                resultWriter.newLine();
                            } catch (IOException e1) {
                                LOG.info("Exception" + e1);
                            }
                        }
                        i++;
                    }
                }
                if (!parsedValueList.isEmpty()) {
                    for (String parsedValueString : parsedValueList) {
                        try {
                            resultWriter.write(String.join(",", groupedParseString + parsedValueString));
                            resultWriter.newLine();
                        } catch (IOException e1) {
                            LOG.info("Exception" + e1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the throttled rows collected for the module. The first row carries the module details
     * and the rest the continuation prefix. The list is left for processPidRequests to clear.
     */
    private void writePartialResponseToExcel() {
        int partialResp = 0;
        if (!partialReqRespSubList.isEmpty()) {
            for (String partialResponseString : partialReqRespSubList) {
                if (partialResp == 0) {
                    try {
                        resultWriter.write(String.join(",", groupedModuleDetails + partialResponseString));
                        resultWriter.newLine();
                    } catch (IOException e1) {
                        LOG.info("Exception" + e1);
                    }
                } else {
                    try {
                        resultWriter.write(String.join(",", continuationRowPrefix + partialResponseString));
                        resultWriter.newLine();
                    } catch (IOException e1) {
                        LOG.info("Exception" + e1);
                    }
                }
                partialResp++;
            }
        }
    }

    /**
     * Stores the module's signals together with the max-elements value from the caller's map.
     * parseDiagCommandRequest later walks these entries.
     */
    private void retriveSignalsForModule(Map.Entry<Module, Integer> entry) {
        Map<List<Signal>, Integer> signalMaxElements = new HashMap<>();
        Module module = entry.getKey();
        Integer maxElementsInMDX = entry.getValue();
        List<Signal> moduleSignals = Common.getModuleSignals(module, application);
        signalMaxElements.put(moduleSignals, maxElementsInMDX);
        moduleSignalsMaxElementsMap.put(module, signalMaxElements);
    }

    /**
     * Looks up the MDX max elements for each module of one network. A failed lookup is logged and
     * stored as 0. Returns the shared field map, not a copy.
     */
    public Map<Module, Integer> retrieveMaxElementsFromMdx1(Map.Entry<String, List<Module>> entry) {
        for (Module mod : entry.getValue()) {
            Integer maxElementsValueInMdx = 0;
            try {
                maxElementsValueInMdx = getMaxElementsFromMdx(mod);
            } catch (FordEtisRuntimeException e) {
                LOG.error("Exception", e);
            }
            moduleMaxElementsMap.put(mod, maxElementsValueInMdx);
        }
        return moduleMaxElementsMap;
    }

    /**
     * For each requested network name (case-insensitive), collects the modules whose node address
     * matches a toolbox module on that network. Modules are kept in toolbox order, and a module
     * listed twice in the toolbox is added twice.
     */
    public Map<String, List<Module>> moduleListForEachNetwork1(List<String> physicalNetworkList,
            List<Module> modulesList) {
        List<ToolboxDataSet> toolboxDataSet = ToolboxUtils.getToolBoxData();
        for (ToolboxDataSet toolboxData : toolboxDataSet) {
            for (String networkName : physicalNetworkList) {
                if (toolboxData.getPhysicalNetworkName().equalsIgnoreCase(networkName)) {
                    List<ModuleInfoData> moduleData = toolboxData.getModules();
                    List<Module> moduleListForNetwork = new ArrayList<>();
                    for (ModuleInfoData moduleInfoData : moduleData) {
                        for (Module module : modulesList) {
                            if (moduleInfoData.getAddress().intValue() == module.getNodeAddress()) {
                                LOG.info("Module Name:" + moduleInfoData.getName() + ";Module Address"
                                        + moduleInfoData.getAddress());
                                moduleListForNetwork.add(module);
                            }
                        }
                    }
                    // Keyed by the toolbox's own spelling of the name. A network requested twice
                    // replaces its entry with the same content.
                    networkModuleMap.put(toolboxData.getPhysicalNetworkName(), moduleListForNetwork);
                    LOG.info("Size of Module For Selected Network:" + moduleListForNetwork.size());
                }
            }
        }
        return networkModuleMap;
    }

    /**
     * Returns 0 when the module has no MDX helper. A resolution failure is rethrown as the runtime
     * exception declared here, and callers handle it.
     */
    private int getMaxElementsFromMdx(Module module) throws FordEtisRuntimeException {
        int maxElementsValueInMdx = 0;
        try {
            MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), application);
            if (mdxHelper != null) {
                // The helper's value is narrowed to int with a cast.
                maxElementsValueInMdx = (int) mdxHelper.getMaxElementsInRequest();
            }
            return maxElementsValueInMdx;
        } catch (MdxResolutionException e) {
            LOG.error("Parameter Select {}", e);
            throw new FordEtisRuntimeException("Cannot retrieve CommandInvoker or MdxHelper");
        }
    }

    /**
     * Entry point of a run. The keys of mdxOverride1 choose the modules tested, and its values are
     * the fallback max elements per request. Order: settings, application, cancel listener,
     * connecting screen, signal collection, link check, status popup, then the run itself.
     */
    public void rdScriptPid(Map<String, String> moduleNetworkMap1, String selChoice, Map<Module, Integer> mdxOverride1,
            String comments, Map<String, String> moduleMdxOverride1, Map<String, String> moduleAddDelayMap1) {
        moduleAddDelayMap = moduleAddDelayMap1;
        selectedChoice = selChoice;
        moduleMdxOverride = moduleMdxOverride1;
        moduleNetworkMap = moduleNetworkMap1;
        // Commas would split the CSV field, so "ok, done" is stored as "ok- done".
        enteredComments = comments.replace(',', '-');
        // The application is replaced only when a baton owner with an application exists.
        // Otherwise the earlier value, possibly null, stays.
        BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
        if (batonOwner != null && batonOwner.getApplication() != null) {
            application = batonOwner.getApplication();
        }
        // Reset so that a cancel from an earlier run on this instance does not stop this one.
        cancelButtonClicked = false;
        addMouseClickListener(this);
        showTriggerBusyScreenWithConnectionStatus(true, "rd.vehicle.connect", false, false);
        for (Map.Entry<Module, Integer> entry : mdxOverride1.entrySet()) {
            retriveSignalsForModule(entry);
        }
        // The run starts only after the link check passes. Any exception from it is logged, and
        // the busy screen is closed either way.
        if (checkVinStatusBeforeLiveDisplay()) {
            try {
                showStatusPopup(selChoice, moduleNetworkMap);
                requestResponseRD();
            } catch (Exception e) {
                LOG.info("Exception" + e);
            } finally {
                showBusyScreen(false, "");
            }
        }
    }

    private void requestResponseRD() {
        // Order matters: collectVehicleInfo creates the file and resultWriter before the vehicle row is
        // written, and resultWriter is closed once every module has finished or the run has failed.
        Timer timer = startTimer();
        try {
            collectVehicleInfo();
            try {
                resultWriter.write(String.join(",", groupedVehicleInformation));
                resultWriter.newLine();
            } catch (IOException e1) {
                LOG.info("Exception" + e1);
            }
            parseDiagCommandRequest();
        } finally {
            // The timer runs on its own non-daemon thread, so it is cancelled here whether the run
            // ends normally or with an exception.
            timer.cancel();
            timer.purge();
            try {
                resultWriter.close();
            } catch (IOException e) {
                LOG.info("Exception:" + e);
            }
        }
        // The save button is enabled only after the writer is closed, and only if the popup still
        // exists.
        if (!automatedPidRequest.isWidgetDisposed()) {
            automatedPidRequest.enableSaveButton();
        }
    }

    /**
     * Ticks once a second from zero, and each tick shows the elapsed seconds as hh:mm:ss. After
     * 3725 ticks the popup shows "01:02:05".
     */
    private Timer startTimer() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            private int time = 0;

            @Override
            public void run() {
                String formattedDate = convertTimeElapsed(time);
                if (!automatedPidRequest.isWidgetDisposed()) {
                    automatedPidRequest.updateElapsedTime(formattedDate);
                }
                time++;
            }
        };
        timer.schedule(task, 0, 1000);
        return timer;
    }

    /**
     * Handles the modules one at a time. For each one it reads the default MDX value, marks the
     * module as testing, chooses the max elements and runs collectSignalDetails, which returns
     * only after that module's rows are written or a cancel is seen.
     */
    private void parseDiagCommandRequest() {
        List<Signal> signalList = new ArrayList<>();
        Integer maxElement = 0;
        Integer defaultMDX = 0;
        nodeAddress = null;
        moduleAcrnonym = null;
        // A char array of ten '\0' characters turned into ten commas. The same idiom builds the
        // eighteen-comma prefix.
        continuationRowPrefix = new String(new char[10]).replace("\0", commaString);
        groupedParseString = new String(new char[18]).replace("\0", commaString);
        for (Map.Entry<Module, Map<List<Signal>, Integer>> entry : moduleSignalsMaxElementsMap.entrySet()) {
            Module mod = entry.getKey();
            try {
                defaultMDX = getMaxElementsFromMdx(mod);
            } catch (FordEtisRuntimeException e) {
                LOG.info("MDX Exception", e);
            }
            updateData(mod);
            Map<List<Signal>, Integer> signalMaxElement = entry.getValue();
            // The inner map holds one entry, so this loop sets signalList and maxElement exactly
            // once per module.
            for (Map.Entry<List<Signal>, Integer> entrySignalMaxElement : signalMaxElement.entrySet()) {
                signalList = entrySignalMaxElement.getKey();
                LOG.info("Signal Size" + signalList.size());
                String mdxOverride = "";
                // Override text wins when it is non-empty. For example "3" gives three DIDs per
                // request, while a missing or empty override uses the entry's stored value.
                if (!moduleMdxOverride.isEmpty()) {
                    mdxOverride = moduleMdxOverride.get(mod.getAcronym());
                }
                if (mdxOverride != null && mdxOverride.length() > 0) {
                    maxElement = Integer.parseInt(mdxOverride);
                } else {
                    maxElement = entrySignalMaxElement.getValue();
                }
                LOG.info("MDX Specified MAX Elemenet per Request" + maxElement);
            }
            collectSignalDetails(signalList, maxElement, defaultMDX, mod);
        }
    }

    /**
     * Marks the module as testing in the popup and sets the node address and acronym that the
     * senders, the row prefix and the decoders use.
     */
    private void updateData(Module mod) {
        if (!automatedPidRequest.isWidgetDisposed()) {
            automatedPidRequest.updatePopulatedData(mod.getAcronym(), "TESTING...");
        }
        LOG.info("Module Name,Module Address" + mod.getAcronym() + "," + mod.getNodeAddress());
        // Hex without padding, for example 1824 gives "720".
        nodeAddress = Integer.toHexString(mod.getNodeAddress()).toUpperCase(Locale.ENGLISH);
        moduleAcrnonym = mod.getAcronym();
    }

    /**
     * Rebuilds the module's DID lists, builds its row prefix, runs its requests and marks it
     * completed. For node "720", acronym XYZ, default 8 and max 3, the prefix is
     * ",,,,,,720,XYZ,8,3,".
     */
    private void collectSignalDetails(List<Signal> signalList, Integer maxElement, Integer defaultMDX, Module mod) {
        // All three are cleared because collectSignalNameList only appends to them.
        didNameList.clear();
        didNameListWithoutDuplicaticates.clear();
        didNameSignalNameMap.clear();
        didNameListWithoutDuplicaticates = collectSignalNameList(signalList);
        LOG.info("Signal Size After Removing Duplicates:" + didNameListWithoutDuplicaticates.size());
        groupedModuleDetails = new String(new char[6]).replace("\0", commaString) + nodeAddress + "," + moduleAcrnonym
                + "," + defaultMDX + "," + maxElement + ",";
        // Blocks until the module's rows are written or a cancel is seen. The popup shows
        // "COMPLETED" after that, in both cases.
        processPidRequests(maxElement);
        if (!automatedPidRequest.isWidgetDisposed()) {
            automatedPidRequest.updatePopulatedData(mod.getAcronym(), "COMPLETED");
        }
    }

    /**
     * A max of exactly 1 takes the single-DID path. Any other value goes through chunking, where 0
     * or a negative value also gives one DID per request, but the replies use the multi-DID
     * parser.
     */
    private void processPidRequests(Integer maxElement) {
        // Reset before any poller starts, so a flag left over from the previous module cannot end
        // this module's wait early.
        isWriteCompleted = false;
        if (maxElement == 1) {
            LOG.info("Single Request");
            diagCommands.clear();
            commandIdMap.clear();
            processDiagCommandRequestSinglePid(nodeAddress, moduleAcrnonym);
            waitUntilWriteProcessForModule();
            // The shared lists are cleared only after the wait, so the pollers and writers of this
            // module never see them emptied halfway.
            pidStatusMap.clear();
            reqRespSubList.clear();
            partialReqRespSubList.clear();
        } else {
            didNameSubList.clear();
            getSubListBasedOnMDX(maxElement);
            LOG.info("DiagCommand Request:");
            diagCommandList.clear();
            diagCommands.clear();
            commandIdMap.clear();
            processDiagCommandRequest(nodeAddress, moduleAcrnonym);
            waitUntilWriteProcessForModule();
            pidStatusMap.clear();
            reqRespSubList.clear();
            partialReqRespSubList.clear();
        }
    }

    /**
     * Reads the selected vehicle's details, builds the file name, creates the file and builds the
     * vehicle row. It must run before anything is written to resultWriter.
     */
    private void collectVehicleInfo() {
        HmiVehicleInformation hmiVehicleInformation = HmiVehicleInformation.getSelectedVehicle();
        modelYear = hmiVehicleInformation.getVehicleData().getVehicle().getFeatures().getModelYear();
        model = hmiVehicleInformation.getTranslatedFeatures().get(VehicleFeatures.FeatureKey.VEHICLE_LINE);
        vehicleLine = hmiVehicleInformation.getFeatureCodes().get(VehicleFeatures.FeatureKey.VEHICLE_LINE);
        engine = hmiVehicleInformation.getTranslatedFeatures().get(VehicleFeatures.FeatureKey.ENGINE);
        transmission = hmiVehicleInformation.getTranslatedFeatures()
                .get(VehicleFeatures.FeatureKey.TRANSMISSION);
        // Keeps only the text before the first "(", for example "Automatic (AB1)" becomes
        // "Automatic ", with the trailing space kept.
        if (transmission.contains("(")) {
            String[] splitTransmission = transmission.split("\\(");
            transmission = splitTransmission[0];
        }
        vin = hmiVehicleInformation.getVin();
        groupVehicleInfoFileName = model + "_" + modelYear + "_" + engine + "_" + transmission + "_" + vin + "_"
                + selectedChoice;
        fileCreation();
        groupedVehicleInformation = modelYear + "," + model + "," + vehicleLine + "," + engine + "," + transmission
                + "," + vin + ",,,,,,,,,,,,,,,," + enteredComments + ",";
    }

    /**
     * Names the file after the vehicle and choice plus the current time (full month name, day,
     * year, 12-hour time with hyphens, AM/PM), under a Rd_Script_Results folder in the user
     * directory.
     */
    private void fileCreation() {
        try {
            Date date = new Date();
            DateFormat formatter = new SimpleDateFormat("MMMMMMMMMM-d-yyyy hh-mm-ss aaa");
            String formattedDate = formatter.format(date);
            resultFile = new File(Installation.getUserDirectory().toString() + "\\Rd_Script_Results\\"
                    + groupVehicleInfoFileName + "_" + formattedDate + ".csv");
            // mkdir creates only the last folder level. newBufferedWriter below creates or
            // truncates the file anyway, so this condition only decides the log line.
            if (resultFile.getParentFile().mkdir() && resultFile.createNewFile()) {
                LOG.info("New File Created");
            }
            resultWriter = Files.newBufferedWriter(Paths.get(resultFile.getAbsolutePath()));
            // The 22 column titles that all the comma prefixes in this class line up with.
            resultWriter.write("Model Year,Model,Vehicle Line Code,Engine,Transmission,Vin,Module NodeAddress,"
                    + "Module Acronymn,Default MDX,MDX Overrides,Request,Requested TimeStamp,Request Status,"
                    + "Batch Id,Response Status,Response TimeStamp,Elapsed Time,Raw Response,Pid Acronymn,"
                    + "Converted Value,Units,Comments");
            resultWriter.newLine();
        } catch (Exception ex) {
            LOG.info("Does not write Values to Excel File", ex);
            // Any failure ends the run with an unchecked exception, which rdScriptPid logs.
            throw new IllegalStateException("Result file could not be created", ex);
        }
    }

    /**
     * Returns true only when the remote vehicle status is SUCCESS, or becomes SUCCESS after a
     * popup leads to a recursive recheck. A cancel, giving up at a popup, or a failed retry after
     * a PID failure returns false. The finally block closes the busy screen at every level of
     * recursion.
     */
    private boolean checkVinStatusBeforeLiveDisplay() {
        boolean rdVinFlag = false;
        if (cancelButtonClicked) {
            return false;
        }
        try {
            RemoteDiagUtils rdVinStatusCheck = setRdVinStatusCheck();
            rdVinFlag = rdVinStatusCheck.checkRDVINStatus().equals(RDD100StatusType.SUCCESS);
            checkIfRdVinFlagIsFalse(rdVinFlag);
            rdVinFlag = checkIfPidFailed(rdVinFlag, rdVinStatusCheck);
            if (retrykeyStatePopup) {
                return false;
            }
            rdVinFlag = checkShowCommunicatePopup(rdVinFlag);
        } catch (RuntimeException | DiagCommandsException e) {
            LOG.error("RuntimeException : RD Vin Status Check error ", e);
        } finally {
            showTriggerBusyScreenWithConnectionStatus(false, "", false, false);
        }
        return rdVinFlag;
    }

    /**
     * Closes the connecting screen as soon as the status is not SUCCESS, before any popup shows.
     */
    private void checkIfRdVinFlagIsFalse(boolean rdVinFlag) {
        if (!rdVinFlag) {
            showTriggerBusyScreenWithConnectionStatus(false, "", false, false);
        }
    }

    /**
     * Gives each check a fresh helper with both connection flags false and clears the static
     * cross-button flag, so an earlier cancel does not carry over.
     */
    private static RemoteDiagUtils setRdVinStatusCheck() {
        RemoteDiagUtils rdVinStatusCheck = new RemoteDiagUtils(null);
        rdVinStatusCheck.setConnectedToServer(false);
        rdVinStatusCheck.setConnectionToVehicle(false);
        RemoteDiagUtils.setCrossButtonClicked(false);
        return rdVinStatusCheck;
    }

    /**
     * When the helper reports a PID failure, the failure popup shows. A false result reruns the
     * whole check, and a true result gives up. Without a PID failure the incoming flag is passed
     * on.
     */
    private boolean checkIfPidFailed(boolean initialFlag, RemoteDiagUtils rdVinStatusCheck) {
        boolean rdVinFlag = initialFlag;
        if (cancelButtonClicked) {
            return false;
        }
        if (rdVinStatusCheck.isPidFailed()) {
            showTriggerBusyScreenWithConnectionStatus(false, "", false, false);
            if (!showPidFailurePopup()) {
                rdVinFlag = checkVinStatusBeforeLiveDisplay();
                if (!rdVinFlag) {
                    // A retry that still fails makes the caller stop before the communicate popup.
                    retrykeyStatePopup = true;
                }
            } else {
                return false;
            }
        }
        return rdVinFlag;
    }

    /**
     * Passes a true flag through. A false flag shows the communicate popup, and a false result
     * from the popup reruns the whole check.
     */
    private boolean checkShowCommunicatePopup(boolean initialFlag) {
        boolean rdVinFlag = false;
        if (!initialFlag) {
            showTriggerBusyScreenWithConnectionStatus(false, "", false, false);
            if (!showUnableToCommunicatePopup()) {
                rdVinFlag = checkVinStatusBeforeLiveDisplay();
            }
        } else {
            return true;
        }
        return rdVinFlag;
    }

    /**
     * Opens or closes the plain busy screen through DisplayUtils.syncExec. Closing does nothing
     * when no handle is held.
     */
    private void showBusyScreen(boolean bShow, String textMessage) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (bShow) {
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(
                            Translator.getMessage("application.please.wait"), Translator.getMessage(textMessage));
                } else if (busyScreenData != null) {
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                    busyScreenData = null;
                }
            }
        });
    }

    /**
     * Polls a batch and, when the poll throws, polls again up to retryLimit times through
     * recursion. The shared map is returned whether or not the retries succeed.
     */
    private Map<String, String> getPIDStatus(String batchId) throws DiagCommandsException, InterruptedException {
        LOG.info("Get PID status for service 22 in Datalogger");
        try {
            checkRDVinStatus(batchId);
        } catch (DiagCommandsException | InterruptedException e) {
            LOG.info("Unable to Send or Get Remote Diag Commands Status", e);
            LOG.info("Failed to get Diag Command: {}", e.getMessage());
            LOG.info("Retry PID status");
            if (retry < retryLimit) {
                retry++;
                getPIDStatus(batchId);
            }
        }
        return pidStatusMap;
    }

    /**
     * Fetches every command status in the batch and hands them on together with a fresh helper.
     */
    private void checkRDVinStatus(String batchId) throws DiagCommandsException, InterruptedException {
        RemoteDiagUtils rdVinStatusCheck = new RemoteDiagUtils(null);
        List<DiagCommandStatus> diagCommandStatus = RemoteDiagUtils.getDiagCommandStatus(batchId);
        getPidResponses(batchId, rdVinStatusCheck, diagCommandStatus);
    }

    /**
     * Statuses whose message contains partialResponseStatus only add a throttled row and never
     * enter pidStatusMap. Other statuses are handled once per command id: a FINISHED one adds its
     * row, then the status is recorded or retried.
     */
    private void getPidResponses(String batchId, RemoteDiagUtils rdVinStatusCheck,
            List<DiagCommandStatus> diagCommandStatus) throws InterruptedException, DiagCommandsException {
        for (DiagCommandStatus status : diagCommandStatus) {
            if (status.getStatusMessage().contains(partialResponseStatus)) {
                StringBuilder groupPartialResponse = new StringBuilder();
                partialResponseList(status, groupPartialResponse);
            } else {
                StringBuilder groupReqResponse = new StringBuilder();
                if (!pidStatusMap.containsKey(status.getCommandId())) {
                    if (status.getStatus().toString().equalsIgnoreCase(DiagCommandStatusType.FINISHED.toString())) {
                        finishedStatusType(status, groupReqResponse);
                    }
                    checkPidStatus(batchId, rdVinStatusCheck, status); // Response and status of each did is added in the map
                }
            }
        }
    }

    /**
     * Builds a finished row that starts with the command's request text, or "Request is NULL,"
     * when the stored value is null. If the command id is unknown, the row starts at the create
     * time.
     */
    private void finishedStatusType(DiagCommandStatus status, StringBuilder groupReqResponse) {
        for (Map.Entry<String, String> entry : commandIdMap.entrySet()) {
            if (status.getCommandId().equalsIgnoreCase(entry.getKey())) {
                if (entry.getValue() != null) {
                    groupReqResponse.append(entry.getValue() + ",");
                } else {
                    groupReqResponse.append("Request is NULL,");
                }
                break;
            }
        }
        addResponseinfo(status, groupReqResponse);
    }

    /**
     * The reply, or "NULL Response", goes last, because the response writers find it after the
     * last comma.
     */
    private void addResponseinfo(DiagCommandStatus status, StringBuilder groupReqResponse) {
        appendReqResponsedata(status, groupReqResponse);
        if (status.getResponse() != null) {
            groupReqResponse.append(status.getResponse());
        } else {
            groupReqResponse.append("NULL Response");
        }
        reqRespSubList.add(groupReqResponse.toString());
    }

    /**
     * Appends create time, status text, command id, status, update time and elapsed time. For
     * 3725000 ms between create and update the elapsed text is "1hours:2minutes:5seconds". The
     * hours are taken modulo 24, so 25 hours shows as 1.
     */
    private void appendReqResponsedata(DiagCommandStatus status, StringBuilder groupReqResponse) {
        groupReqResponse.append(status.getCreateTime().toString() + ",");
        groupReqResponse.append("Request Successfull,");
        groupReqResponse.append(status.getCommandId() + ",");
        groupReqResponse.append(status.getStatus().toString() + ",");
        groupReqResponse.append(status.getUpdateTime().toString() + ",");
        String elapsedTimeStr = "";
        long elapsedTime = status.getUpdateTime().getTime() - status.getCreateTime().getTime();
        long diffInhours = TimeUnit.MILLISECONDS.toHours(elapsedTime) % 24;
        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(elapsedTime) % 60;
        long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % 60;
        elapsedTimeStr = diffInhours + "hours:" + diffInMinutes + "minutes:" + diffInSeconds + "seconds";
        LOG.info("----Elapsed Time in Excel Sheet 7th column----" + diffInhours + "hours:" + diffInMinutes
                + "minutes:" + diffInSeconds + "seconds\n");
        groupReqResponse.append(elapsedTimeStr + ",");
    }

    /**
     * FINISHED records only a non-null reply, ERROR records whatever the reply is, and any other
     * status waits and polls again.
     */
    private void checkPidStatus(String batchId, RemoteDiagUtils rdVinStatusCheck, DiagCommandStatus status)
            throws InterruptedException, DiagCommandsException {
        switch (status.getStatus()) {
            case FINISHED:
                LOG.info("Response for PIDS:" + status.getResponse());
                if (status.getResponse() != null) {
                    pidStatusMap.put(status.getCommandId(), status.getResponse());
                }
                retry = 0;
                break;
            case ERROR:
                errorStatus(rdVinStatusCheck, status);
                break;
            default:
                LOG.info("Status PID Status:  {}", status.getStatus());
                pidsStatusRetryLimit(batchId, status);
        }
    }

    /**
     * Sleeps one interval and re-polls the whole batch. Once the limit is reached, the current
     * reply, possibly null, is recorded so that the module's count can still complete.
     */
    private void pidsStatusRetryLimit(String batchId, DiagCommandStatus status)
            throws InterruptedException, DiagCommandsException {
        if (retry < retryLimit) {
            retry++;
            Thread.sleep(pidRetryInterval);
            getPIDStatus(batchId);
        } else {
            pidStatusMap.put(status.getCommandId(), status.getResponse());
            retry = 0;
            LOG.info("Retry LIMIT Exceeded. App will stop checking status for" + status.getCommandId());
        }
    }

    /**
     * Flags a PID failure on the given helper only when the baton owner's proc uid equals the
     * literal below. The reply is recorded in every case so that the command counts as handled.
     */
    private void errorStatus(RemoteDiagUtils rdVinStatusCheck, DiagCommandStatus status) {
        BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
        if (batonOwner != null && batonOwner.getApplication() != null
                && batonOwner.getApplication().getProcUid().equals("G1823197")) {
            rdVinStatusCheck.setPidFailed(true);
        }
        pidStatusMap.put(status.getCommandId(), status.getResponse());
        retry = 0;
    }

    /**
     * Builds a throttled row with the same fields as a finished row. The request is included only
     * when the command id is known, and the reply field is always "NULL Response".
     */
    private void partialResponseList(DiagCommandStatus status, StringBuilder groupPartialResponse) {
        if (status.getCommandId() != null) {
            String request = commandIdMap.get(status.getCommandId());
            if (request != null) {
                groupPartialResponse.append(request + ",");
            }
        }
        groupPartialResponse.append(status.getCreateTime().toString() + ",");
        groupPartialResponse.append("Request Successfull,");
        groupPartialResponse.append(status.getCommandId() + ",");
        groupPartialResponse.append(status.getStatus().toString() + ",");
        groupPartialResponse.append(status.getUpdateTime().toString() + ",");
        String elapsedTimeStr = "";
        long elapsedTime = status.getUpdateTime().getTime() - status.getCreateTime().getTime();
        long diffInhours = TimeUnit.MILLISECONDS.toHours(elapsedTime) % 24;
        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(elapsedTime) % 60;
        long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % 60;
        elapsedTimeStr = diffInhours + "hours:" + diffInMinutes + "minutes:" + diffInSeconds + "seconds";
        groupPartialResponse.append(elapsedTimeStr + ",");
        groupPartialResponse.append("NULL Response");
        partialReqRespSubList.add(groupPartialResponse.toString());
    }

    /**
     * Splits a multi-DID reply by DID. For request "220F19F190", reply "620F19AB12F19001" and
     * sizes of 2 and 1 bytes, 0F19 is found at 0, giving value "AB12" (chars 4 to 8), and F190 at
     * 8, giving "01" (chars 12 to 14).
     */
    private void parseDLValueCombinedDid(String responseVal, String commandId, String nodeAddress) {
        // Check if response received is for the did name sent
        String positiveResponse = "62";
        String didNames = commandIdMap.get(commandId);
        String request = "22";
        String multipleRequestDid = "";
        if (didNames.startsWith("22")) {
            multipleRequestDid = didNames.substring(request.length());
        }
        if (responseVal.startsWith(positiveResponse)) {
            String realTimeData = responseVal.substring(positiveResponse.length());
            int startIndex = 0, endIndex = 0;
            // Request DIDs are exactly four hex characters each, so stepping by 4 visits them one
            // by one.
            for (int index = 0; index < multipleRequestDid.length(); index += 4) {
                String didName = multipleRequestDid.substring(index, index + 4);
                if (realTimeData.contains(didName)) {
                    // The size is in bytes, so it is doubled to count hex characters. A size of 0
                    // from a failed lookup gives an empty value.
                    int size = getDidSize(didName, nodeAddress);
                    startIndex = (realTimeData.indexOf(didName)) + 4;
                    endIndex = startIndex + (size * 2);
                    String responseValue = realTimeData.substring(startIndex, endIndex);
                    parseResponseValue(didName, responseValue, commandId, nodeAddress);
                } else {
                    String didIdNoResp = multipleRequestDid.substring(index, index + 4);
                    List<String> signalNameList = didNameSignalNameMap.get(didIdNoResp); // Get signal set for the didName
                    if (signalNameList != null) {
                        for (String pidList : signalNameList) {
                            String pidName = parseDidName(didIdNoResp, commandId, pidList, nodeAddress);
                            parsedValueList.add(pidName + ",,");
                            LOG.info("No Response Received: " + pidName);
                        }
                    }
                }
            }
        } else {
            LOG.info("Negative Response received ");
            int index = 0;
            String negativeResponseCode = "7F";
            String readDidRequestPrefix = "22";
            String multipleRequestDidNeg = "";
            if (didNames.startsWith("22")) {
                multipleRequestDidNeg = didNames.substring(readDidRequestPrefix.length());
            }
            // A reply starting "7F" gives one empty row per signal of every requested DID. A reply
            // that starts with neither "62" nor "7F" adds nothing.
            if (responseVal.startsWith(negativeResponseCode)) {
                for (; index < multipleRequestDidNeg.length(); index += 4) {
                    String negativeDidName = multipleRequestDidNeg.substring(index, index + 4);
                    List<String> signalNameList = didNameSignalNameMap.get(negativeDidName); // Get signal set for the didName
                    if (signalNameList != null) {
                        for (String pidList : signalNameList) {
                            String didName = parseDidName(negativeDidName, commandId, pidList, nodeAddress);
                            parsedValueList.add(didName + ",,");
                            LOG.info("Negative Response received for " + didName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Single-DID version of the reply split. For reply "62F19001" and a size of 1 byte, the data
     * part is "F19001", the DID is at 0, endIndex is 2, and the value is chars 4 to 6, "01".
     */
    private void parseDLValueSingleDid(String responseVal, String commandId, String nodeAddress) {
        // Check if response received is for the did name sent
        String positiveResponse = "62";

        String didNames = commandIdMap.get(commandId);
        String request = "22";
        String singleRequestDid = "";
        int defaultsize = 4;
        if (didNames.startsWith("22")) {
            singleRequestDid = didNames.substring(request.length());
        }
        if (responseVal.startsWith(positiveResponse)) {
            String realTimeData = responseVal.substring(positiveResponse.length());
            int startIndex = 0;
            int endIndex = 0;
            if (realTimeData.contains(singleRequestDid)) {
                int size = getDidSize(singleRequestDid, nodeAddress);
                startIndex = (realTimeData.indexOf(singleRequestDid));
                endIndex = startIndex + (size * 2);
                // getting the response value
                String responseValue = realTimeData.substring(defaultsize, defaultsize + endIndex);
                parseResponseValue(singleRequestDid, responseValue, commandId, nodeAddress);
            } else {
                String didIdNoResp = singleRequestDid;
                List<String> signalNameList = didNameSignalNameMap.get(didIdNoResp); // Get signal set for the didName
                if (signalNameList != null) {
                    for (String pidList : signalNameList) {
                        String pidName = parseDidName(didIdNoResp, commandId, pidList, nodeAddress);
                        parsedValueList.add(pidName + ",,");
                        LOG.info("No Response Received: " + pidName);
                    }
                }
            }
        } else {
            LOG.info("Negative Response received ");
            String negativeResponseCode = "7F";
            String readDidRequestPrefix = "22";
            String singleRequestDidNeg = "";
            if (didNames.startsWith("22")) {
                singleRequestDidNeg = didNames.substring(readDidRequestPrefix.length());
            }
            if (responseVal.startsWith(negativeResponseCode)) {
                String negativeDidName = singleRequestDidNeg;
                List<String> signalNameList = didNameSignalNameMap.get(negativeDidName); // Get signal set for the didName
                if (signalNameList != null) {
                    for (String pidList : signalNameList) {
                        String didName = parseDidName(negativeDidName, commandId, pidList, nodeAddress);
                        parsedValueList.add(didName + ",,");
                        LOG.info("Negative Response received for " + didName);
                    }
                }
            }
        }
    }

    /**
     * Returns the DID's size in bytes from the MDL data. Both ids are parsed as hex, and a missing
     * DID or any exception gives 0.
     */
    private int getDidSize(String didId, String nodeAddress) {
        int size = 0;
        MdlDid mdl2Did = null;
        try {
            mdl2Did = getDataIdentifierWithOverrides(Integer.parseInt(didId, 16), Integer.parseInt(nodeAddress, 16));
            if (mdl2Did != null) {
                size = mdl2Did.getSize();
                LOG.info("did is not null....size is  " + size);
            }
        } catch (Exception e) {
            LOG.info("Exception" + e.getMessage());
        }
        return size;
    }

    /**
     * Decodes the value once for each signal of the DID, looking up the definition by DID, the
     * "GGDS" argument and node address. A runtime failure is logged with the last compared field
     * name and skips the DID's remaining signals.
     */
    private void parseResponseValue(String didName, String responseVal, String commandId, String nodeAddress) {
        fieldName = null;
        try {
            List<String> signalNameList = didNameSignalNameMap.get(didName); // Get signal set for the didName
            if (signalNameList != null) {
                for (String pidList : signalNameList) {
                    DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(
                            Integer.parseInt(didName, 16), "GGDS", Integer.parseInt(nodeAddress, 16));
                    if (did != null) {
                        getDidDetails(didName, responseVal, pidList, did);
                    }
                }
            }
        } catch (RuntimeException e) {
            LOG.info("Exception occured for the did name: " + fieldName);
            LOG.info("Exception occured for the did id: " + didName);
            LOG.info("Exception at parsing the response value ", e);
        }
    }

    /**
     * Decodes only the first subfield whose short name equals the signal id. Subfields without a
     * name are skipped.
     */
    private void getDidDetails(String didName, String responseVal, String pidList, DataIdentifier did) {
        for (Subfield sf : did.getSubfields()) {
            if (sf.getShortName() == null) {
                continue;
            }
            // Kept in the field so that parseResponseValue can name it if decoding throws.
            fieldName = sf.getShortName();
            if (pidList.equals(fieldName)) {
                unitConverter(didName, responseVal, pidList, did, sf);
                break;
            }
        }
    }

    /**
     * Loads the reply bytes into the DID, picks the unit and reads the formatted value. The unit
     * comes from the "UNITS_RAW" parameter when Units knows it, otherwise from the numeric
     * converter. It stays blank for non-numeric converters and for "Undefined / Not Used".
     */
    private void unitConverter(String didName, String responseVal, String pidList, DataIdentifier did, Subfield sf) {
        byte[] rawValue = convertDIdValuetoRawValue(responseVal);
        // The data is set before getDataFormatted is read, so the subfield formats these bytes.
        did.setData(rawValue);
        String unit = " ";
        String strConvertedValue = "";
        Param parameter = VirtualNetworkHelper.getDidProviderObject()
                .getParamsForTool("G1906396", sf, "UNITS_RAW");
        if ((Object) sf.getConverter() instanceof NumericDidParameter) {
            if (parameter == null || Units.get(parameter.getValue()) == null) {
                unit = ((NumericDidParameter) (Object) sf.getConverter()).getUnit();
                LOG.debug("NO units in MDL2 Parameters : {} ", sf.getShortName());
            } else {
                unit = parameter.getValue();
            }
        }
        if (unit.equals("Undefined / Not Used")) {
            unit = " ";
        }
        strConvertedValue = sf.getDataFormatted();
        retValue = strConvertedValue;
        getParameterinfo(didName, pidList, sf, unit, strConvertedValue, parameter);
    }

    /**
     * Applies display precision. With a usable units parameter and a non-empty precision, "2"
     * turns "12.3456" into "12.35". Without a precision, a "%" converter unit gives two decimals.
     * Otherwise the formatted text is kept as it is.
     */
    private void getParameterinfo(String didName, String pidList, Subfield sf, String unit, String strConvertedValue,
            Param parameter) {
        Param param = VirtualNetworkHelper.getDidProviderObject()
                .getParamsForTool("G1906396", sf, "DATALOGGER_DISPLAY_PRECISION");
        if (null != parameter && !parameter.getValue().equals("null") && null != param) {
            String percisionValue = param.getValue();
            if (!percisionValue.isEmpty()) {
                String precision = "%." + percisionValue + "f";
                retValue = String.format(precision, Double.valueOf(strConvertedValue));
            }
        } else if (null != parameter && !parameter.getValue().equals("null")
                && "%".equalsIgnoreCase(((NumericDidParameter) (Object) sf.getConverter()).getUnit())) {
            retValue = String.format("%.2f", Double.valueOf(strConvertedValue));
        }
        LOG.info("Module Acronym:" + moduleAcrnonym + "\tSignal Name:" + pidList + "\tDid Name:" + didName
                + "\tDid Value:" + retValue + "\tDid Unit:" + unit);
        // One triple per signal. The writers prefix it with eighteen commas.
        parsedValueList.add(pidList + "," + retValue + "," + unit);
    }

    /**
     * Turns each pair of hex characters into one byte, for example "AB12" gives {(byte) 0xAB,
     * 0x12}. An odd last character is dropped, and an empty string gives an empty array.
     */
    private byte[] convertDIdValuetoRawValue(String did) {
        byte[] val = new byte[did.length() / 2];
        for (int i = 0; i < val.length; i++) {
            int index = i * 2;
            int j = Integer.parseInt(did.substring(index, index + 2), 16);
            val[i] = (byte) j;
        }
        return val;
    }

    /**
     * Returns the signal's short name when the DID has a subfield by that name, and "" when the
     * DID or the subfield is not found.
     */
    private String parseDidName(String didId, String commandId, String pidList, String nodeAddress) {
        String didName = "";
        DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(Integer.parseInt(didId, 16),
                "GGDS", Integer.parseInt(nodeAddress, 16));
        if (did != null) {
            for (Subfield sf : did.getSubfields()) {
                if (sf.getShortName() == null) {
                    continue;
                }
                String fieldName = sf.getShortName();
                if (pidList.equals(fieldName)) {
                    didName = sf.getShortName();
                    break;
                }
            }
        }
        return didName;
    }

    /**
     * The command takes the node address first and the DID second, the reverse of this method's
     * parameters. A tool failure is logged and gives null.
     */
    private MdlDid getDataIdentifierWithOverrides(int didID, int nodeAddress) {
        MdlDid mdl2Did = null;
        try {
            mdl2Did = CommandHelper.getCommandInvoker().invoke(new GetMdlDid(nodeAddress, didID));
        } catch (ComplexToolException exception) {
            LOG.info("Unable to get the mdl2 did , {}", exception.getMessage());
        }
        return mdl2Did;
    }

    /**
     * Shows the retry and cancel popup for a failed PID request and returns its result, which
     * checkIfPidFailed acts on.
     */
    private boolean showPidFailurePopup() {
        String[] messages = { Translator.getMessage("vehicle.in.koer.state.msg1") + "\n",
                "\t" + Translator.getMessage("vehicle.in.koer.state.msg2") };

        return SimplePopupRunnable.showPopup(Translator.getMessage("remote.diag.req.failed"), messages, "fdt.retry",
                "fdt.cancel", true);

    }

    /**
     * Shows the retry and cancel popup for a lost vehicle link and returns its result, which
     * checkShowCommunicatePopup acts on.
     */
    private boolean showUnableToCommunicatePopup() {
        String[] messages = { Translator.getMessage("unable.to.communicate.with.vehicle") };

        return SimplePopupRunnable.showPopup(Translator.getMessage("remote.diag.req.failed"), messages, "fdt.retry",
                "fdt.cancel", true);

    }

    /**
     * Opens the tick-and-cancel busy screen, or closes every busy screen that manager holds. It
     * shares the handle with showBusyScreen, and closing does nothing when no handle is held.
     */
    private void showTriggerBusyScreenWithConnectionStatus(boolean bShow, String textMessage, boolean connectionStatus,
            boolean vehicleConnection) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (bShow) {
                    busyScreenData = BusyScreenPopupWithTickAndCancelManager.getInstance()
                            .showBusyScreenWithTickAndCancel(Translator.getMessage("application.please.wait"),
                                    Translator.getMessage(textMessage), true, connectionStatus, vehicleConnection);
                } else if (busyScreenData != null) {
                    BusyScreenPopupWithTickAndCancelManager.getInstance().closeAllBusyScreens();
                    busyScreenData = null;
                }
            }
        });
    }

    /**
     * Registers for cancelClickStatus callbacks from the busy screen.
     */
    private void addMouseClickListener(IMouseClickListener listener) {
        MouseClickHandler.getInstance().addCancelStatusListener(listener);
    }

    /**
     * Only a selection of 256 sets the cancel flag, and it is copied into the static
     * RemoteDiagUtils flag. Any other value leaves the flag unchanged.
     */
    public void cancelClickStatus() {
        userSelection = BusyScreenPopupWithTickAndCancelManager.getUserSelection();
        if (userSelection == 256) {
            cancelButtonClicked = true;
            RemoteDiagUtils.setCrossButtonClicked(cancelButtonClicked);
        }
    }

    /**
     * Builds the status popup with the selected choice and the network maps through
     * DisplayUtils.syncExec, then shows it modeless.
     */
    private void showStatusPopup(String selectedChoice, Map<String, String> moduleNetworkMap) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                automatedPidRequest = new AutomatedPidRequest(selectedChoice, moduleNetworkMap, networkModuleMap, true);
                automatedPidRequest.doModeless();
            }
        });
    }

    /**
     * Seconds to hh:mm:ss, for example 3725 gives "01:02:05". The hours are not capped, so 360000
     * gives "100:00:00".
     */
    private String convertTimeElapsed(long elapsedTime) {
        int hours = (int) (elapsedTime / 3600);
        int minutes = (int) (elapsedTime % 3600 / 60);
        int secs = (int) (elapsedTime % 60);
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Polls the batch while holding RD_LOCK_OBJECT and records every command not yet in
     * pidStatusMap. A pending status waits and polls again recursively until retryLimit, then the
     * current reply is recorded so that the count can complete.
     */
    private Map<String, String> getSinglePIDStatus(String batchId, String commandId)
            throws DiagCommandsException, InterruptedException {
        LOG.info("\nGet PID status for service 22 in Datalogger");
        synchronized (RD_LOCK_OBJECT) {
            RemoteDiagUtils rdVinStatusCheck = new RemoteDiagUtils(null);
            List<DiagCommandStatus> diagCommandStatus = RemoteDiagUtils.getDiagCommandStatus(batchId);
            LOG.debug("size from diagCommandStatus(batch id) -------" + diagCommandStatus.size());
            for (DiagCommandStatus status : diagCommandStatus) {
                if (!pidStatusMap.containsKey(status.getCommandId())) {
                    LOG.debug("--status.getCommandId()-------" + status.getCommandId());
                    LOG.debug("--status.getResponse()-------" + status.getResponse());
                    LOG.debug("--status.getStatus()-------" + status.getStatus());
                    switch (status.getStatus()) {
                        case FINISHED:
                            LOG.info("\nResponse for PIDS:" + status.getResponse());
                            StringBuilder groupReqResponse = new StringBuilder();
                            if (status.getStatus().toString()
                                    .equalsIgnoreCase(DiagCommandStatusType.FINISHED.toString())) {
                                finishedStatusType(status, groupReqResponse);
                            }
                            // A FINISHED status with a null response still adds a CSV row and is
                            // recorded with a null value, so it counts toward the module total.
                            pidStatusMap.put(status.getCommandId(), status.getResponse());
                            retry = 0;
                            break;
                        case ERROR:
                            errorStatus(rdVinStatusCheck, status);
                            break;
                        default:
                            LOG.info("Status PID Status:  {}", status.getStatus());
                            if (retry < retryLimit) {
                                retry++;
                                boolean lockObj = true;
                                while (lockObj) {
                                    try {
                                        // wait releases the monitor for the interval, so other
                                        // pollers and the send-failure path can take the lock
                                        // meanwhile. An interrupt restarts the same wait.
                                        RD_LOCK_OBJECT.wait(pidRetryInterval);
                                        lockObj = false;
                                    } catch (InterruptedException e) {
                                        LOG.debug("Exception while Rd Lock Object ", e);
                                    }
                                }
                                getSinglePIDStatus(batchId, commandId);
                            } else {
                                pidStatusMap.put(status.getCommandId(), status.getResponse());
                                retry = 0;
                                LOG.info("Retry LIMIT Exceeded. App will stop checking status for"
                                        + status.getCommandId());
                            }
                    }
                }
            }
        }
        return pidStatusMap;
    }

    /**
     * Polls the status of one sent command on its own thread. It writes the module's rows if its
     * result is the last one missing.
     */
    public class ScriptDiagCommandStatusProcessor implements Runnable {

        private String batchId = null;

        private String commandId = null;

        private int totalSignalsCount = 0;

        private boolean isSinglePidReq = false;

        ScriptDiagCommandStatusProcessor(String batchId, String commandId, int signalCount, int totalSignalsCount,
                boolean isSinglePidReq) {
            this.batchId = batchId;
            this.commandId = commandId;
            this.totalSignalsCount = totalSignalsCount;
            this.isSinglePidReq = isSinglePidReq;
        }

        /**
         * Returns without polling after a cancel. Otherwise the thread that brings pidStatusMap to
         * the command count writes the rows, and isWriteCompleted keeps later threads from writing
         * them again.
         */
        @Override
        public void run() {
            Map<String, String> responseStatus;
            try {
                if (cancelButtonClicked) {
                    return;
                }
                LOG.info("\nProcessing batch Id -> " + batchId + " and commandId -> " + commandId + "\n");
                responseStatus = getSinglePIDStatus(batchId, commandId);
                synchronized (RD_LOCK_OBJECT) {
                    // With three commands, the thread that records the third status writes every
                    // row of the module. The other threads only record their own status.
                    if (responseStatus.size() == totalSignalsCount && !isWriteCompleted) {
                        if (isSinglePidReq) {
                            getResponseForSinglePid(responseStatus, nodeAddress);
                        } else {
                            getResponseForMultiplePids(responseStatus, nodeAddress);
                        }
                        isWriteCompleted = true;
                    }
                    processedBatchIdList.add(batchId);
                }
            } catch (DiagCommandsException | InterruptedException e) {
                LOG.error("Failed to get PID status", e);
                synchronized (RD_LOCK_OBJECT) {
                    // Put the failure status against the commandId received in commandId Map
                    // This is to make sure that we still write some data to Excel and move on to next Module
                    pidStatusMap.put(commandId, "GET PID STATUS FAILED");
                    if (pidStatusMap.size() == totalSignalsCount && !isWriteCompleted) {
                        if (isSinglePidReq) {
                            getResponseForSinglePid(pidStatusMap, nodeAddress);
                        } else {
                            getResponseForMultiplePids(pidStatusMap, nodeAddress);
                        }
                        isWriteCompleted = true;
                    }
                    processedBatchIdList.add(batchId);
                }
            }
        }
    }

    /**
     * Blocks the sending thread for the module's delay. An interrupt is logged and ends the delay
     * early.
     */
    private void delaySendRequest(String didName, int delaymilliSec) {
        try {
            LOG.debug("\nDelay for  ->" + " " + didName + "is :" + " " + delaymilliSec);
            Thread.sleep(delaymilliSec);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    private void waitUntilWriteProcessForModule() {
        // Returns after a ScriptDiagCommandStatusProcessor sets isWriteCompleted or cancel is
        // clicked. An interrupt restores the thread's interrupt flag and the loop continues.
        while (!isWriteCompleted && !cancelButtonClicked) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

}
