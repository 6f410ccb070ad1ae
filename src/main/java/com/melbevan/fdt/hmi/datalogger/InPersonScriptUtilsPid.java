/*
 * Runs a scripted read of data identifiers against selected vehicle modules and writes every
 * request, response and decoded parameter to a CSV result file. regressionScriptPid is the entry
 * point: it collects each module's signals and per-request element limits through the helper,
 * checks the key state, opens a status popup and then calls sendRequest. sendRequest opens the
 * file through collectVehicleInfo; parseService22Request then issues one read command per module
 * and routes the responses to the single-PID or multi-PID writers. Those writers share the writer,
 * the per-module DID lists and the parsedValueList buffer, and they line rows up with the header's
 * columns by fixed runs of leading commas.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.tool.Param;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.commands.DataloggerIPRegressionScriptDidReadCommand;
import com.melbevan.fdt.hmi.datalogger.commands.DataloggerIPRegressionScriptKeystateCommand;
import com.melbevan.fdt.hmi.datalogger.parameterselect.AutomatedPidRequest;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenPopupWithTickAndCancelManager;
import com.melbevan.fdt.hmi.host.busyscreen.IMouseClickListener;
import com.melbevan.fdt.hmi.host.busyscreen.MouseClickHandler;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxDataSet;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.host.remotediag.RemoteDiagUtils;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to execute the In person script for each Modules
 */
public class InPersonScriptUtilsPid implements IMouseClickListener {


    private static final Logger LOG = LoggerFactory.getLogger(InPersonScriptUtilsPid.class);

    /**
     * Filled by moduleListForEachNetwork, keyed by the toolbox's physical network name, and handed
     * to the status popup in showStatusPopup.
     */
    private Map<String, List<Module>> networkModuleMap = new HashMap<String, List<Module>>();

    private Application application = null;

    /**
     * Accumulates across calls to retrieveMaxElementsFromMdx; the same map instance is returned
     * each time.
     */
    private Map<Module, Integer> moduleMaxElementsMap = new HashMap<Module, Integer>();

    /**
     * Filled by the helper in regressionScriptPid; for each module it maps signal lists to the
     * element limit per request, and parseService22Request walks it to drive every module's reads.
     */
    private Map<Module, Map<List<Signal>, Integer>> moduleSignalsMaxElementsMap =
            new HashMap<Module, Map<List<Signal>, Integer>>();

    /**
     * Raw DID numbers of the current module's signals, duplicates kept; cleared in
     * collectSignalDetails before each module.
     */
    private List<Integer> didNameList = new ArrayList<Integer>();

    /**
     * Distinct DID numbers sent in the read command and matched against response keys; replaced
     * per module.
     */
    private List<Integer> didNameListWithoutDuplicates = new ArrayList<Integer>();

    /**
     * Uppercase hex text of the current module's node address, set in updateData and parsed back
     * to a number in processPidRequests.
     */
    private String nodeAddress = "";

    /**
     * Key is the DID in uppercase hex padded to four characters when it has three, value is every
     * signal id read from that DID; the same padding is applied in parseResponseValue so lookups
     * match.
     */
    private Map<String, List<String>> didNameSignalNameMap = new HashMap<String, List<String>>();

    private String moduleAcrnonym = "";

    private boolean cancelButtonClicked;

    private AutomatedPidRequest automatedPidRequest = null;

    /**
     * Opened in fileCreation and closed at the end of sendRequest; every row writer uses it in
     * between.
     */
    private BufferedWriter writer;

    /**
     * First data row, holding the vehicle columns and the comments, written once before any module
     * row.
     */
    private String groupedVehicleInformation = "";

    /**
     * Six empty columns followed by node address, acronym, default MDX and the element limit, plus
     * a trailing comma, so the request block starts in the Request column.
     */
    private String groupedModuleDetails = "";

    /**
     * Buffer of "signal,value,unit" rows for the response being processed; each is written after
     * groupedParseString so it lands in the Pid Acronymn column.
     */
    private List<String> parsedValueList = new ArrayList<String>();

    /**
     * Seventeen commas, built in parseService22Request, which skip all columns before Pid
     * Acronymn.
     */
    private String groupedParseString = "";

    private String groupVehicleInfoFileName = "";

    private String selectedChoice = "";

    private String enteredComments = "";

    private String commaString = ",";

    /**
     * Ten commas, built in parseService22Request, used for request rows after a module's first so
     * they skip the vehicle and module columns.
     */
    private String comma = "";

    /**
     * Last subfield short name examined, kept only so the error log in parseResponseValue can name
     * it.
     */
    private String fieldName;

    /**
     * Formatted value for the current subfield; set in unitConverter and possibly reformatted in
     * getParameterinfo.
     */
    private String retValue;

    /**
     * Per-module element-limit override keyed by module acronym as text; a non-empty entry
     * replaces the limit from moduleSignalsMaxElementsMap.
     */
    private Map<String, String> moduleMdxOverride = new HashMap<String, String>();

    private InPersonScriptUtilsPidHelper ipScriptUtilsHelper;


    public InPersonScriptUtilsPid(InPersonScriptUtilsPidHelper ipScriptUtilsHelper) {
        this.ipScriptUtilsHelper = ipScriptUtilsHelper;
    }

    /**
     * Collects the signals Name list for the particular module
     * 
     * @param signalList
     * @return the DID numbers of the signals without duplicates
     */
    private List<Integer> collectSignalNameList(List<Signal> signalList) {

        // For each signal the DID number is kept for the request and the signal id is grouped
        // under the padded hex key; for example DID 0xF40 gives "F40", which becomes "0F40", while
        // a two-digit value such as 0x12 stays "12".
        for (Signal sig : signalList) {
            String signalName = Integer.toHexString(sig.getName()).toUpperCase(Locale.ENGLISH);
            if (signalName.length() == 3) {
                signalName = "0" + signalName;
            }
            didNameList.add(sig.getName());
            if (didNameSignalNameMap.containsKey(signalName)) {
                List<String> signalNameList = didNameSignalNameMap.get(signalName);
                signalNameList.add(sig.getSignalId());
            } else {
                List<String> signalNameList = new ArrayList<String>();
                signalNameList.add(sig.getSignalId());
                didNameSignalNameMap.put(signalName, signalNameList);
            }
        }

        // Removing duplicates through a HashSet means the request list does not follow the
        // signals' order.
        HashSet<Integer> set = new HashSet<Integer>(didNameList);
        return new ArrayList<Integer>(set);
    }

    /**
     * Writes the responses of modules read with multiple PIDs per request to the result file
     */
    private void getResponseForMultiplePids(List<GetRegressionScriptDIDResponse> response) {
        // Here i counts every keyed response and every negative response across the whole list, so
        // only the very first row of the module carries the module details and all later ones get
        // the blank prefix.
        int i = 0;
        if (response != null && !response.isEmpty()) {
            LOG.debug("responseStatus of PID count------" + response.size());
            for (GetRegressionScriptDIDResponse didResponse : response) {
                if (didResponse.getResData() != null) {
                    for (KeyedDataResponse<Did, DidValue> res : didResponse.getResData()) {
                        extractMultipidResponse(i, didResponse, res);
                        i++;
                    }
                } else {
                    writeMultipidNegResponse(i, didResponse);
                    i++;
                }
            }
        } else {
            LOG.trace("Datalogger : No results recieved for readMultiDidDataByIdentifier");
        }
    }

    /**
     * Writes the request/response row first, then one row per parsed parameter; any exception is
     * logged so the remaining responses of the module are still written.
     */
    private void extractMultipidResponse(int i, GetRegressionScriptDIDResponse didResponse, KeyedDataResponse<Did, DidValue> res) {
        try {
            writeMultipidDatatoExcel(i, didResponse, res);
            if (!parsedValueList.isEmpty()) {
                for (String parsedValueString : parsedValueList) {
                    try {
                        // String.join with a single argument returns that string unchanged, so the
                        // row is the seventeen-comma prefix followed by the parsed parameter text.
                        writer.write(String.join(",", groupedParseString + parsedValueString));
                        writer.newLine();
                    } catch (IOException e1) {
                        LOG.info("IO Exception is", e1);
                    }

                }
            }
        } catch (Exception e) {
            LOG.error("Datalogger : validateKeyedDataResponse failed", e);
        }
    }

    /**
     * A response with no data still gets a row: the request details with a null raw value,
     * prefixed by the module details when it is the module's first row.
     */
    private void writeMultipidNegResponse(int i, GetRegressionScriptDIDResponse didResponse) {
        StringBuilder groupReqResponse = new StringBuilder();
        appendReqResponsedata(null, groupReqResponse, didResponse);
        if (i == 0) {
            try {
                writer.write(String.join(",", groupedModuleDetails + groupReqResponse.toString()));
                writer.newLine();
            } catch (IOException e1) {
                LOG.info("Exception" + e1);
            }

        } else {
            try {
                writer.write(String.join(",", comma + groupReqResponse.toString()));
                writer.newLine();
            } catch (IOException e1) {
                LOG.info("Exception is", e1);
            }

        }
    }

    /**
     * Responses without data keys are skipped entirely, writing no row and leaving parsedValueList
     * as it was.
     */
    private void writeMultipidDatatoExcel(int i, GetRegressionScriptDIDResponse didResponse, KeyedDataResponse<Did, DidValue> res) {
        if (res.getDataKeys() != null) {
            parsedValueList.clear();
            StringBuilder groupReqResponse = new StringBuilder();
            // The row text is built before parsing, but it is written only after parseDataResponse
            // has filled parsedValueList, which the caller then writes below it.
            appendReqResponsedata(res, groupReqResponse, didResponse);
            parseDataResponse(res);
            writeGroupreqandres(i, groupReqResponse);

        }
    }

    private void parseDataResponse(KeyedDataResponse<Did, DidValue> res) {
        // Each returned DID is decoded only when it is one of the module's requested DIDs; any
        // other key is ignored.
        for (Did did : res.getDataKeys()) {
            if (did != null) {
                for (int singleDid : didNameListWithoutDuplicates) {
                    if (did.getNumber() == singleDid) {
                        parseDidresponse(res, singleDid, did);
                    }
                }
            }
        }
    }

    /**
     * Writes the responses of modules read with a single PID per request to the result file
     */
    private void getResponseForSinglePid(List<GetRegressionScriptDIDResponse> response) {
        if (response != null && !response.isEmpty()) {
            LOG.debug("responseStatus of PID count------" + response.size());
            // Unlike the multi-PID path, negative responses do not advance i, so the module
            // details go on the first row that has data.
            int i = 0;
            for (GetRegressionScriptDIDResponse didResponse : response) {
                if (didResponse.getResData() != null) {
                    for (KeyedDataResponse<Did, DidValue> res : didResponse.getResData()) {
                        extractSinglePidResponse(i, didResponse, res);
                        i++;
                    }
                } else {
                    writeSinglePidNegResponse(didResponse);
                }
            }
        } else {
            LOG.trace("Datalogger : No results recieved for readMultiDidDataByIdentifier");
        }
    }

    private void writeSinglePidNegResponse(GetRegressionScriptDIDResponse didResponse) {
        StringBuilder groupReqResponse = new StringBuilder();
        appendReqResponsedata(null, groupReqResponse, didResponse);
        try {
            // Negative single-PID rows always use the ten-comma prefix, even when they come first
            // for the module.
            writer.write(String.join(",", comma + groupReqResponse.toString()));
            writer.newLine();
        } catch (IOException e) {
            LOG.info("Exception is ", e);
        }
    }

    private void extractSinglePidResponse(int i, GetRegressionScriptDIDResponse didResponse, KeyedDataResponse<Did, DidValue> res) {

        try {
            // The buffer is reset per keyed response so parsed rows from an earlier response are
            // not written again.
            parsedValueList.clear();

            if (res.getDataKeys() != null) {
                for (Did did : res.getDataKeys()) {
                    writeSinglepiddatatoExcel(i, didResponse, res, did);
                }
            }
            if (!parsedValueList.isEmpty()) {
                for (String parsedValueString : parsedValueList) {
                    try {
                        writer.write(String.join(",", groupedParseString + parsedValueString));
                        writer.newLine();
                    } catch (IOException e1) {
                        LOG.info("Exception" + e1);
                    }
                }
            }

        } catch (Exception e) {
            LOG.error("Datalogger : validateKeyedDataResponse failed", e);
        }

    }

    /**
     * Writes one request/response row for each requested DID that matches this key, all with the
     * same i.
     */
    public void writeSinglepiddatatoExcel(int i, GetRegressionScriptDIDResponse didResponse, KeyedDataResponse<Did, DidValue> res, Did did) {
        if (did != null) {
            for (int singleDid : didNameListWithoutDuplicates) {
                if (did.getNumber() == singleDid) {
                    try {
                        // Clearing here means that after the loop the buffer holds only the rows
                        // parsed for the last matching DID.
                        parsedValueList.clear();
                        StringBuilder groupReqResponse = new StringBuilder();
                        appendReqResponsedata(res, groupReqResponse, didResponse);
                        parseDidresponse(res, singleDid, did);
                        writeGroupreqandres(i, groupReqResponse);

                    } catch (Exception e) {
                        LOG.info("Exception is ", e);
                    }
                }
            }
        }
    }

    private void writeGroupreqandres(int i, StringBuilder groupReqResponse) {

        // Only the first row of a module gets groupedModuleDetails; every later row is shifted by
        // the ten-comma prefix so the request block stays in the same columns.
        if (i == 0) {
            try {
                writer.write(String.join(",", groupedModuleDetails + groupReqResponse.toString()));
                writer.newLine();
            } catch (IOException e1) {
                LOG.info("Exception" + e1);
            }
        } else {
            try {
                writer.write(String.join(",", comma + groupReqResponse.toString()));
                writer.newLine();
            } catch (IOException e1) {
                LOG.info("Exception" + e1);
            }

        }
    }


    /**
     * Retrives the Max Elements value from MDX for the NodeAddress against each module
     * 
     * @param entry
     * @return the max elements value for each module
     */
    public Map<Module, Integer> retrieveMaxElementsFromMdx(Map.Entry<String, List<Module>> entry) {

        // A module whose MDX lookup throws is recorded with 0 instead of being left out.
        for (Module mod : entry.getValue()) {
            Integer maxElementsValueInMdx = 0;
            try {
                maxElementsValueInMdx = ipScriptUtilsHelper.getMaxElementsFromMdx(mod, application);
            } catch (FordEtisRuntimeException e) {

                LOG.error("Exception", e);
            }
            moduleMaxElementsMap.put(mod, maxElementsValueInMdx);
        }

        return moduleMaxElementsMap;

    }


    /**
     * Collects the List of modules which is under the Network
     * 
     * @param physicalNetworkList
     * @param modulesList
     * @return the modules for each selected network
     */
    public Map<String, List<Module>> moduleListForEachNetwork(List<String> physicalNetworkList, List<Module> modulesList) {


        // For every toolbox entry whose physical network matches a selected name, ignoring case,
        // the helper picks the modules on that network; a later match under the same key replaces
        // the earlier list.
        List<ToolboxDataSet> toolboxDataSet = ToolboxUtils.getToolBoxData();
        for (ToolboxDataSet toolboxData : toolboxDataSet) {

            for (String networkName : physicalNetworkList) {
                if (toolboxData.getPhysicalNetworkName().equalsIgnoreCase(networkName)) {

                    List<Module> moduleListForNetwork = ipScriptUtilsHelper.networkModuleList(modulesList, toolboxData);
                    networkModuleMap.put(toolboxData.getPhysicalNetworkName(), moduleListForNetwork);
                    LOG.info("Size of Module For Selected Network:" + moduleListForNetwork.size());
                }
            }

        }


        return networkModuleMap;
    }


    /**
     * Runs the regression script for the selected modules
     * 
     * @param moduleNWMap
     * @param selChoice
     * @param mdxOverride
     * @param comments
     * @param moduleMDXoverride
     */
    public void regressionScriptPid(Map<String, String> moduleNWMap, String selChoice, Map<Module, Integer> mdxOverride, String comments,
            Map<String, String> moduleMDXoverride) {
        // These fields are read later by collectVehicleInfo and parseService22Request, so they
        // must be set before sendRequest runs.
        selectedChoice = selChoice;
        moduleMdxOverride = moduleMDXoverride;
        Map<String, String> moduleNetworkMap = moduleNWMap;
        // Commas in the user's comments would split the CSV cell, so they become dashes; for
        // example "hot, idle" becomes "hot- idle".
        enteredComments = comments.replace(',', '-');
        // The baton owner's application is passed to every MDX lookup; when there is no owner, the
        // field keeps whatever it held before.
        BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
        if (batonOwner != null) {
            if (batonOwner.getApplication() != null) {
                application = batonOwner.getApplication();
            }
        }

        cancelButtonClicked = false;
        addMouseClickListener(this);
        ipScriptUtilsHelper.showBusyScreen(true);

        // Signal lists and element limits are collected for the modules in mdxOverride's key set
        // before any request is sent.
        for (Map.Entry<Module, Integer> entry : mdxOverride.entrySet()) {
            ipScriptUtilsHelper.retriveSignalsForModule(entry, application, moduleSignalsMaxElementsMap);
        }
        try {
            // The popup and the reads start only when the key state check returns true; any
            // exception from them is logged, and the busy screen is hidden either way.
            if (checkKeystateStatus()) {
                showStatusPopup(selChoice, moduleNetworkMap);
                sendRequest();
            }
        } catch (Exception ex) {
            LOG.info("Exception is" + ex);
        } finally {
            ipScriptUtilsHelper.showBusyScreen(false);
        }
    }

    public void sendRequest() {
        // collectVehicleInfo creates the file and writer and returns the start time, so the
        // elapsed time also covers file creation.
        long start = collectVehicleInfo();
        try {
            writer.write(String.join(",", groupedVehicleInformation));
            writer.newLine();
        } catch (IOException e1) {
            LOG.info("Exception" + e1);
        }
        try {
            // An exception thrown here, such as an unparsable override, still reaches the close
            // below before it propagates.
            parseService22Request();
        } finally {
            try {
                // The writer is closed after every module has been processed, or when processing
                // fails. Rows written earlier are flushed here.
                writer.close();
            } catch (IOException e1) {
                LOG.info("Exception:" + e1);
            }
        }
        long stop = System.nanoTime();
        long elapsedTime = stop - start;
        String formattedDate = ipScriptUtilsHelper.convertTimeElapsed(elapsedTime);
        // The popup can be closed while the script runs, so it is updated only while its widget is
        // still alive.
        if (!automatedPidRequest.isWidgetDisposed()) {
            automatedPidRequest.updateElapsedTime(formattedDate);
            automatedPidRequest.enableSaveButton();
        }

    }

    private void parseService22Request() {
        List<Signal> signalList = new ArrayList<Signal>();
        Integer maxElement = 0;
        Integer defaultMDX = 0;
        // Reset so no address or acronym from an earlier run is reused before updateData sets them
        // for the first module.
        nodeAddress = null;
        moduleAcrnonym = null;
        // A ten-character array of zero chars with each one replaced by a comma gives ten commas;
        // seventeen are built the same way below.
        comma = new String(new char[10]).replace("\0", commaString);
        groupedParseString = new String(new char[17]).replace("\0", commaString);

        for (Map.Entry<Module, Map<List<Signal>, Integer>> entry : moduleSignalsMaxElementsMap.entrySet()) {
            Module mod = entry.getKey();
            try {
                // The default element limit from the MDX goes into the module columns next to the
                // limit actually used.
                defaultMDX = ipScriptUtilsHelper.getMaxElementsFromMdx(mod, application);
            } catch (FordEtisRuntimeException e) {
                LOG.info("MDX Exception", e);
            }
            updateData(mod);
            Map<List<Signal>, Integer> signalMaxElement = entry.getValue();
            for (Map.Entry<List<Signal>, Integer> entrySignalMaxElement : signalMaxElement.entrySet()) {
                // Each pass overwrites signalList and maxElement, so the read below uses the last
                // entry of the module's map.
                signalList = entrySignalMaxElement.getKey();
                LOG.info("Signal Size" + signalList.size());
                String mdxOverride = "";
                // A non-empty override for this acronym is parsed as a decimal number, so "3"
                // means three elements per request; with no override the value from the collected
                // map is used.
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

    private void updateData(Module mod) {
        if (!automatedPidRequest.isWidgetDisposed()) {
            automatedPidRequest.updatePopulatedData(mod.getAcronym(), "TESTING...");
        }
        LOG.info("Module Name,Module Address" + mod.getAcronym() + "," + mod.getNodeAddress());
        // The node address is stored as uppercase hex, for example 2016 becomes "7E0", for the
        // module column and for processPidRequests.
        nodeAddress = Integer.toHexString(mod.getNodeAddress()).toUpperCase(Locale.ENGLISH);
        moduleAcrnonym = mod.getAcronym();
    }

    private void collectSignalDetails(List<Signal> signalList, Integer maxElement, Integer defaultMDX, Module mod) {
        // All three collections are cleared so DIDs and signal names from the previous module
        // cannot be requested or matched again.
        didNameList.clear();
        didNameListWithoutDuplicates.clear();
        didNameSignalNameMap.clear();
        didNameListWithoutDuplicates = collectSignalNameList(signalList);
        LOG.info("Signal Size After Removing Duplicates:" + didNameListWithoutDuplicates.size());
        groupedModuleDetails = new String(new char[6]).replace("\0", commaString) + nodeAddress + "," + moduleAcrnonym + "," + defaultMDX + ","
                + maxElement + ",";
        // The status popup marks the module COMPLETED once its responses have been written, even
        // if some of them failed to parse.
        processPidRequests(maxElement);
        if (!automatedPidRequest.isWidgetDisposed()) {
            automatedPidRequest.updatePopulatedData(mod.getAcronym(), "COMPLETED");
        }
    }

    private void processPidRequests(Integer maxElement) {
        // The hex text from updateData is turned back into a number, for example "7E0" becomes
        // 2016, to address the module.
        Long nodeAddr = Long.parseLong(nodeAddress, 16);
        int moduleAddr = nodeAddr.intValue();
        DataloggerIPRegressionScriptDidReadCommand dlIPRegressionScriptCommand =
                new DataloggerIPRegressionScriptDidReadCommand(didNameListWithoutDuplicates, moduleAddr, maxElement);
        final List<GetRegressionScriptDIDResponse> response =
                (List<GetRegressionScriptDIDResponse>) CommandUtil.invokeCommand(dlIPRegressionScriptCommand);

        // Modules for single PID
        if (maxElement == 1) {
            getResponseForSinglePid(response);
        } else {
            // Modules for multi PID
            getResponseForMultiplePids(response);
        }
    }

    /**
     * Retrieves the Vehicle Details
     * 
     * @return the start time in nanoseconds
     */
    private long collectVehicleInfo() {
        // Start time in nanoseconds, which sendRequest subtracts from its own reading to get the
        // run's duration.
        long start = System.nanoTime();
        HmiVehicleInformation hmiVehicleInformation = HmiVehicleInformation.getSelectedVehicle();

        String modelYear = hmiVehicleInformation.getVehicleData().getVehicle().getFeatures().getModelYear();

        String model = hmiVehicleInformation.getTranslatedFeatures().get(VehicleFeatures.FeatureKey.VEHICLE_LINE);

        String vehicleLine = hmiVehicleInformation.getFeatureCodes().get(VehicleFeatures.FeatureKey.VEHICLE_LINE);

        String engine = hmiVehicleInformation.getTranslatedFeatures().get(VehicleFeatures.FeatureKey.ENGINE);

        String transmission = hmiVehicleInformation.getTranslatedFeatures().get(VehicleFeatures.FeatureKey.TRANSMISSION);

        // Anything from the first opening parenthesis on is dropped, for example "ABC (X)" becomes
        // "ABC ".
        if (transmission.contains("(")) {
            String[] splitTransmission = transmission.split("\\(");
            transmission = splitTransmission[0];
        }

        String vin = hmiVehicleInformation.getVin();
        // The file name joins model, year, engine, transmission, VIN and selected choice with
        // underscores; fileCreation appends a timestamp.
        groupVehicleInfoFileName = model + "_" + modelYear + "_" + engine + "_" + transmission + "_" + vin + "_" + selectedChoice;

        fileCreation();

        // Empty fields pad the row so the comments land in a later column than the vehicle
        // details.
        groupedVehicleInformation = modelYear + "," + model + "," + vehicleLine + "," + engine + "," + transmission + "," + vin + ",,,,,,,,,,,,,,,,"
                + enteredComments + ",";
        return start;

    }

    private void fileCreation() {
        // CSV result file creation
        try {
            Date date = new Date();
            // The timestamp keeps result files from different runs of the same vehicle and choice
            // from overwriting each other.
            DateFormat formatter = new SimpleDateFormat("MMMMMMMMMM-d-yyyy hh-mm-ss aaa");
            String formattedDate = formatter.format(date);
            File resultFile =
                    new File(Installation.getUserDirectory().toString() + "\\Inperson_Script_Results\\" + groupVehicleInfoFileName + "_"
                            + formattedDate + ".csv");
            // mkdir returns true only when the folder is created now, so createNewFile is tried
            // only then; the buffered writer below creates or truncates the file in every case.
            if (resultFile.getParentFile().mkdir()) {
                if (resultFile.createNewFile()) {
                    LOG.info("New File Created");
                }
            }
            writer = Files.newBufferedWriter(Paths.get(resultFile.getAbsolutePath()));
            writer.write(
                    "Model Year,Model,Vehicle Line Code,Engine,Transmission,Vin,Module NodeAddress,Module Acronymn,Default MDX,MDX Overrides,Request,Requested TimeStamp,Request Status,Response Status,Response TimeStamp,Elapsed Time,Raw Response,Pid Acronymn,Converted Value,Units,Comments");
            writer.newLine();
        } catch (Exception ex) {
            LOG.info("Does not write Values to Excel File", ex);
            // Wrapping the failure stops sendRequest before any row is written, since no writer
            // exists without the file.
            throw new IllegalStateException("Result file could not be created", ex);
        }
    }

    /**
     * To check the KeyStatus before executing the IP script
     * 
     * @return the boolean value
     */
    public boolean checkKeystateStatus() {

        // To check the keystate status before executing the ip script
        boolean keyState = false;
        try {
            DataloggerIPRegressionScriptKeystateCommand dlIPRegressionScriptCommand = new DataloggerIPRegressionScriptKeystateCommand();
            // The command's result is unboxed to a boolean; an exception leaves the key state
            // false, so the script does not run.
            keyState = (boolean) CommandUtil.invokeCommand(dlIPRegressionScriptCommand);
        } catch (Exception ex) {
            LOG.error("RuntimeException :Key state Status Check error ", ex);
        } finally {
            // The busy screen is hidden here whatever the command returns or throws.
            ipScriptUtilsHelper.showBusyScreen(false);
        }
        return keyState;
    }

    /**
     * Prepares the did request,response, request time stamp, request status, response status, response time stamp, response time elapsed, response value
     * collection
     */
    private void appendReqResponsedata(KeyedDataResponse<Did, DidValue> res, StringBuilder groupReqResponse,
            GetRegressionScriptDIDResponse didResponse) {
        String resValue = null;
        // A null response is what the negative-response writers pass, and its raw value is then
        // written as the text "null".
        if (res != null) {
            // Commas are removed so the raw bytes stay in one CSV cell, then the first nine
            // characters and the last one are cut off.
            resValue = res.getRawData().toString().replace(",", "");
            resValue = resValue.substring(9, resValue.length() - 1);
        }
        groupReqResponse.append(didResponse.getReqData() + ",");
        groupReqResponse.append(didResponse.getReqTime() + ",");
        groupReqResponse.append(didResponse.getReqStatus() + ",");
        // Without a response status the row says "No Response" and leaves the response time and
        // elapsed time cells blank, keeping the column count the same as for answered requests.
        if (didResponse.getResStatus() == null) {
            groupReqResponse.append("No Response" + ",");
            groupReqResponse.append(" " + ",");
            groupReqResponse.append(" " + ",");
            groupReqResponse.append(resValue + ",");
        } else {
            groupReqResponse.append(didResponse.getResStatus() + ",");
            groupReqResponse.append(didResponse.getResTime() + ",");
            groupReqResponse.append(didResponse.getElapsedTime() + ",");
            groupReqResponse.append(resValue + ",");
        }
    }

    /**
     * parse the did response
     */
    private void parseDidresponse(KeyedDataResponse<Did, DidValue> res, int singleDid, Did did) {
        String resValue = null;
        // Only positive responses are decoded; a negative one, or a DID with no value, adds
        // nothing to parsedValueList.
        if (res.isPositive()) {
            resValue = getResponseValue(res, did);
            if (resValue != null) {
                // The response's own address is passed on as the node address for looking up the
                // DID definition.
                parseResponseValue(singleDid, resValue, (int) res.getAddress());
            }
        }
    }

    /**
     * Get the pid Response Value
     */
    public String getResponseValue(KeyedDataResponse<Did, DidValue> res, Did did) {
        DidValue data = null;
        String resValue = null;
        if (did != null) {
            try {
                // A DID missing from the response is logged and gives null, which parseDidresponse
                // skips.
                data = res.getData(did);
                if (data != null) {
                    resValue = data.getEncodedValue().toString().replace(",", "");
                    // After commas are removed, the first and last characters of the encoded
                    // value's text are dropped.
                    resValue = resValue.substring(1, resValue.length() - 1);
                }
            } catch (NoSuchDataException e) {
                LOG.error("Data is not present in response", e);
            }
        }
        return resValue;
    }

    /**
     * Parse Response value, signal name and DID name from the mdl file
     * 
     * @param singleDid
     * @param responseVal
     * @param nodeAddress
     */
    private void parseResponseValue(int singleDid, String responseVal, int nodeAddress) {
        fieldName = null;
        try {
            // The same four-character padding as collectSignalNameList is used so the key finds
            // the module's signal ids.
            String signalName = Integer.toHexString(singleDid).toUpperCase(Locale.ENGLISH);

            if (signalName.length() == 3) {
                signalName = "0" + signalName;
            }

            List<String> signalNameList = didNameSignalNameMap.get(signalName);
            if (signalNameList != null) {
                for (String pidList : signalNameList) {
                    // The definition is looked up by DID number and node address for each signal
                    // id; when it is missing, the row says so instead of holding a value.
                    final DataIdentifier did =
                            VirtualNetworkHelper.getDidProviderObject().getDidByAddress(singleDid, "GGDS", nodeAddress);
                    if (did != null) {
                        getDidDetails(responseVal, pidList, did);
                    } else {
                        parsedValueList.add(pidList + ",DID is not present in mdl2, ");
                    }
                }
            }

        } catch (Exception ex) {
            LOG.info("Exception occured for the did name: " + fieldName);
            LOG.info("Exception occured for the did id: " + singleDid);
            LOG.info("Exception at parsing the response value ", ex);
        }
    }

    /**
     * Get the DID Details form the MDL2
     * 
     * @param responseVal
     * @param pidList
     * @param did
     */
    private void getDidDetails(String responseVal, String pidList, DataIdentifier did) {
        // Only the first subfield whose short name equals the signal id is converted; when none
        // matches, no row is added for that signal.
        for (Subfield sf : did.getSubfields()) {
            if (sf.getShortName() == null) {
                continue;
            }
            fieldName = sf.getShortName();
            if (pidList.equals(fieldName)) {
                unitConverter(responseVal, pidList, did, sf);
                break;
            }
        }
    }

    /**
     * Unit Conversion from MDL2
     * 
     * @param responseVal
     * @param pidList
     * @param did
     * @param sf
     */
    private void unitConverter(String responseVal, String pidList, DataIdentifier did, Subfield sf) {
        // The raw bytes are loaded into the DID before the subfield's formatted text is read.
        final byte[] rawValue = ipScriptUtilsHelper.convertDIdValuetoRawValue(responseVal);
        did.setData(rawValue);
        String unit = " ";
        String strConvertedValue = "";
        Param parameter = VirtualNetworkHelper.getDidProviderObject().getParamsForTool("G1906396", sf, "UNITS_RAW");
        // A units parameter that names a known unit wins; otherwise a numeric converter supplies
        // its own unit, and a non-numeric one keeps the blank unit.
        if (sf.getConverter() instanceof NumericDidParameter) {
            if (parameter != null && Units.get(parameter.getValue()) != null) {
                unit = parameter.getValue();
            } else {
                unit = ((NumericDidParameter) sf.getConverter()).getUnit();
                LOG.debug("NO units in MDL2 Parameters : {} ", sf.getShortName());
            }
        }
        // This placeholder unit is shown as a blank cell.
        if (unit.equals("Undefined / Not Used")) {
            unit = " ";
        }
        strConvertedValue = sf.getDataFormatted();
        retValue = strConvertedValue;
        getParameterinfo(pidList, sf, unit, strConvertedValue, parameter);
    }

    /**
     * percision value check from MDl2
     * 
     * @param pidList
     * @param sf
     * @param unit
     * @param strConvertedValue
     * @param parameter
     */
    private void getParameterinfo(String pidList, Subfield sf, String unit, String strConvertedValue, Param parameter) {
        Param param = VirtualNetworkHelper.getDidProviderObject().getParamsForTool("G1906396", sf, "DATALOGGER_DISPLAY_PRECISION");
        // When a units parameter exists and a display precision is set, the value is formatted
        // with that many decimals, for example precision "1" turns 12.345 into "12.3".
        if (parameter != null && !parameter.getValue().equals("null") && param != null) {
            String percisionValue = param.getValue();
            if (!percisionValue.isEmpty()) {
                String precision = "%." + percisionValue + "f";
                retValue = String.format(precision, Double.valueOf(strConvertedValue));
            }
        } else if (parameter != null && !parameter.getValue().equals("null")
                && "%".equalsIgnoreCase(((NumericDidParameter) sf.getConverter()).getUnit())) {
            // Percentage values without a display precision are shown with two decimals
            retValue = String.format("%.2f", Double.valueOf(strConvertedValue));
        }
        // Three cells are added per signal, matching the Pid Acronymn, Converted Value and Units
        // columns.
        parsedValueList.add(pidList + "," + retValue + "," + unit);
    }


    public void addMouseClickListener(IMouseClickListener listener) {
        // Registers with the shared click handler so cancelClickStatus is called back from the
        // busy screen.
        MouseClickHandler.getInstance().addCancelStatusListener(listener);
    }

    public void cancelClickStatus() {
        // Only one specific selection code from the busy-screen popup counts as cancel; it sets
        // the flag and passes it on to RemoteDiagUtils.
        int userSelection = BusyScreenPopupWithTickAndCancelManager.getUserSelection();
        if (userSelection == 256) {
            cancelButtonClicked = true;
            RemoteDiagUtils.setCrossButtonClicked(cancelButtonClicked);
        }
    }

    /**
     * To show the automatedPidRequest Popup
     * 
     * @param selectedChoice
     * @param moduleNetworkMap
     */
    public void showStatusPopup(String selectedChoice, Map<String, String> moduleNetworkMap) {
        // sendRequest and updateData use automatedPidRequest, so this popup must be created before
        // sendRequest runs, as regressionScriptPid does.
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                // The popup is given the network-to-module map built by moduleListForEachNetwork
                // along with the chosen option and module network map.
                automatedPidRequest = new AutomatedPidRequest(selectedChoice, moduleNetworkMap, networkModuleMap, false);
                automatedPidRequest.doModeless();
            }
        });
    }


}
