/*
 * Builds service 22 read requests for the DIDs of selected modules, sends them over remote
 * diagnostics and writes each request and its outcome as one CSV row. rdScript opens the CSV, maps
 * each chosen physical network to the modules whose node address matches, and sets a per-request
 * DID limit for each module, either from its MDX data or from a value the caller passes in. For
 * each module, the signals become hex DID names, which are de-duplicated and split into batches no
 * longer than that limit. The batches go out together, and their statuses are polled with bounded
 * retries. The instance fields are shared working state that clearProcess resets for each module,
 * so modules are handled strictly one after another.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.host.moduletoolbox.ModuleInfoData;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxDataSet;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.host.remotediag.RemoteDiagUtils;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.api.complextool.DiagCommandStatus;
import com.melbevan.otx.api.complextool.DiagCommandStatusType;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RDScriptUtils {

	private static final Logger LOG = LoggerFactory.getLogger(RDScriptUtils.class);
	/**
	 * Keys are network names as spelled in the toolbox data; values are the given modules whose
	 * node address appears on that network.
	 */
	private Map<String, List<Module>> networkModuleMap = new HashMap<>();
	private Application application = null;
	/**
	 * Per-module DID limit per request; 0 when MDX gave nothing, failed, or no caller value was
	 * supplied.
	 */
	private Map<Module, Integer> moduleMaxElementsMap = new HashMap<>();
	/**
	 * Each module maps to a single-entry map that pairs its signal list with its DID limit.
	 */
	private Map<Module, Map<List<Signal>, Integer>> moduleSignalsMaxElementsMap = new HashMap<>();
	/**
	 * Padded hex DID names of the current module, duplicates included; collectSignalNameList
	 * appends to it, so it is cleared per module.
	 */
	private List<String> didNameList = new ArrayList<>();
	private List<String> didNameListWithoutDuplicaticates = new ArrayList<>();
	/**
	 * Batches are subList views over didNameListWithoutDuplicaticates, so that list must stay
	 * unchanged while the batches are in use.
	 */
	private List<List<String>> didNameSubList = new ArrayList<>();
	/**
	 * Command UUID to request text ("22" plus the batch's DIDs), used to fill the Request column
	 * of FINISHED rows.
	 */
	private Map<String, String> commandIdMap = new HashMap<>();
	private List<DiagCommand> diagCommands = new ArrayList<>();
	private List<String> diagCommandList = new ArrayList<>();
	/**
	 * Command id to response for commands that reached a final outcome (FINISHED, ERROR or retry
	 * limit); later polls skip ids already present.
	 */
	private Map<String, String> pidStatusMap = new HashMap<>();
	private final int pidRetryDuration = PropertyManager.getIntProperty("retry.datalogger.pid", 30000);
	private final int pidRetryInterval = PropertyManager.getIntProperty("retry.dataloggerDiff.pid", 6000);
	/**
	 * Integer division: the defaults 30000 / 6000 give 5 retries.
	 */
	private final int retryLimit = pidRetryDuration / pidRetryInterval;
	/**
	 * One counter shared by exception retries and polling retries; it resets to 0 whenever a
	 * command reaches a final outcome.
	 */
	private int retry = 0;
	private List<String> reqRespSubList = new ArrayList<>();
	private List<String> finalValuesToExcelSheet = new ArrayList<>();
	private File resultFile;
	private BufferedWriter resultWriter;

	/**
	 * Order matters: the CSV writer must exist before any row is written, and module limits and
	 * signals must be resolved before requests are built. The writer is closed after every
	 * module is processed, or when processing stops early.
	 */
	public void rdScript(List<String> physicalNetworkList, List<Module> modulesList, int maxElementComboIndex, String maxDids) {
		// If the file could not be opened, resultWriter stays null and nothing is sent.
		createFile();
		if (resultWriter == null) {
			return;
		}
		try {
			getModulesForNetwork(physicalNetworkList, modulesList, maxElementComboIndex, maxDids);
			// The VIN is fetched once and becomes the first CSV column of every row for every
			// module.
			String vin = CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());
			LOG.info("Store vin in Excel Sheet 1st column:" + vin);
			parseDiagCommand(vin);
		} finally {
			try {
				resultWriter.close();
			} catch (IOException e) {
				LOG.info("Exception:" + e);
			}
		}
	}

	/**
	 * The inner loop keeps the last pair, but retriveSignalsForModule stores exactly one pair per
	 * module. The node address goes to the request as unpadded uppercase hex, so 1830 becomes
	 * "726", while the CSV label keeps it in decimal, for example "ABC&1830".
	 */
	private void parseDiagCommand(String vin) {
		List<Signal> signalList = new ArrayList<>();
		Integer maxElement = 0;
		String nodeAddress = null;
		String moduleAcrnonym = null;
		String acronymNodeAddress = null;
		for (Map.Entry<Module, Map<List<Signal>, Integer>> entry : moduleSignalsMaxElementsMap.entrySet()) {
			Module mod = entry.getKey();
			LOG.info("Module Name,Module Address in Excel sheet 2nd column:" + mod.getAcronym() + "," + mod.getNodeAddress());
			acronymNodeAddress = mod.getAcronym() + "&" + mod.getNodeAddress();
			nodeAddress = Integer.toHexString(mod.getNodeAddress()).toUpperCase(Locale.ENGLISH);
			moduleAcrnonym = mod.getAcronym();
			Map<List<Signal>, Integer> signalMaxElement = entry.getValue();
			for (Map.Entry<List<Signal>, Integer> entrySignalMaxElement : signalMaxElement.entrySet()) {
				signalList = entrySignalMaxElement.getKey();
				LOG.info("Signal Size" + signalList.size());
				maxElement = entrySignalMaxElement.getValue();
				LOG.info("MDX Specified MAX Elemenet per Request in Excel Sheet 3rd column:" + maxElement);
			}
			clearProcess(vin, signalList, maxElement, nodeAddress, moduleAcrnonym, acronymNodeAddress);
		}
	}

	/**
	 * Each step reads fields filled by the step before it: DID names, then batches, then commands,
	 * then sending and polling.
	 */
	private void clearProcess(String vin, List<Signal> signalList, Integer maxElement, String nodeAddress,
			String moduleAcrnonym, String acronymNodeAddress) {
		didNameList.clear();
		didNameListWithoutDuplicaticates.clear();
		didNameListWithoutDuplicaticates = collectSignalNameList(signalList);
		LOG.info("Signal Size After Removing Duplicates:" + didNameListWithoutDuplicaticates.size());
		didNameSubList.clear();
		getSubListBasedOnMDX(maxElement);
		LOG.info("DiagCommand Request in Excel Sheet For 4th column:");
		diagCommandList.clear();
		diagCommands.clear();
		commandIdMap.clear();
		processDiagCommandRequest(nodeAddress, moduleAcrnonym);
		pidStatusMap.clear();
		reqRespSubList.clear();
		// Holds the first three CSV columns plus a trailing comma, for example "VIN,ABC&1830,4,";
		// each row appends its remaining eight columns.
		String groupedVinModule = vin + "," + acronymNodeAddress + "," + maxElement + ",";
		getResponseForMultiplePids(groupedVinModule);
	}

	/**
	 * The application taken from the baton owner must be set before the MDX lookups and signal
	 * retrieval, because both receive it; without an owner it keeps its earlier value.
	 */
	private void getModulesForNetwork(List<String> physicalNetworkList, List<Module> modulesList, int maxElementComboIndex,
			String maxDids) {
		moduleListForEachNetwork(physicalNetworkList, modulesList);
		BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
		if (batonOwner != null && batonOwner.getApplication() != null) {
			application = batonOwner.getApplication();
		}
		for (Map.Entry<String, List<Module>> entry : networkModuleMap.entrySet()) {
			retrieveMaxElementsFromMdx(entry, maxElementComboIndex, maxDids);
		}
		LOG.info("Module and ite Maximum Element value Map:" + moduleMaxElementsMap);
		for (Map.Entry<Module, Integer> entry : moduleMaxElementsMap.entrySet()) {
			retriveSignalsForModule(entry);
		}
	}

	/**
	 * mkdir creates only the last directory level, and createNewFile runs only when mkdir
	 * succeeded. newBufferedWriter with default options truncates an existing file, so each run
	 * starts a fresh CSV with the 11-column header. Any failure is only logged.
	 */
	private void createFile() {
		try {
			resultFile = new File(Installation.getUserDirectory().toString() + "\\" + "Rd_Script_Results" + "\\"
					+ "ScriptResults.csv");
			if (resultFile.getParentFile().mkdir() && resultFile.createNewFile()) {
				LOG.info("New File Created");
			}
			resultWriter = Files.newBufferedWriter(Paths.get(resultFile.getAbsolutePath()));
			resultWriter.write(
					"Vin,Module Acronym and Node Address,MDX Max Element,Request,Requested Timestamp,Request Status,Batch Id,Response Status,Response Timestamp,Response,Elapsed Time");
			resultWriter.newLine();
		} catch (Exception ex) {
			LOG.info("Does not write Values to Excel File", ex);
		}
	}

	private List<String> collectSignalNameList(List<Signal> signalList) {
		for (Signal sig : signalList) {
			// DID names are uppercase hex, left-padded with zeros to 4 digits: 0xF19
			// gives "F19", which becomes "0F19".
			String signalName = Integer.toHexString(sig.getName()).toUpperCase(Locale.ENGLISH);
			while (signalName.length() < 4) {
				signalName = "0" + signalName;
			}
			didNameList.add(signalName);
		}
		// The HashSet removes duplicates, and the returned order does not follow the signal order.
		HashSet<String> set = new HashSet<String>(didNameList);
		return new ArrayList<>(set);
	}

	private void getSubListBasedOnMDX(Integer maxElement) {
		// A limit below 1 sends one DID per request.
		int n = maxElement > 0 ? maxElement : 1;
		// Example with 7 DIDs and a limit of 3: the batches cover indices 0–3, 3–6 and 6–7, giving
		// sizes 3, 3 and 1.
		for (int i = 0; i < didNameListWithoutDuplicaticates.size(); i += n) {
			didNameSubList.add(didNameListWithoutDuplicaticates.subList(i,
					Math.min(i + n, didNameListWithoutDuplicaticates.size())));
		}
	}

	/**
	 * The loop variable hides the field of the same name. Each batch is concatenated after "22",
	 * so ["F190","0F19"] gives "22F1900F19". A random UUID per command links each polled status
	 * back to its request.
	 */
	private void processDiagCommandRequest(String nodeAddress, String moduleAcrnonym) {
		for (List<String> diagCommandList : didNameSubList) {
			StringBuilder groupedDidNames = new StringBuilder();
			for (String didName : diagCommandList) {
				groupedDidNames.append(didName);
			}
			String didName = "22" + groupedDidNames;
			String commandId = UUID.randomUUID().toString();
			commandIdMap.put(commandId, didName);
			diagCommands.add(new DiagCommand(nodeAddress, didName, commandId));
		}
		LOG.info("Size of DL Request DiagCommands for Module:" + moduleAcrnonym + "--------" + diagCommands.size());
		for (DiagCommand diagCommand : diagCommands) {
			LOG.info("Diag Command Request:" + diagCommand.getCommand());
		}
	}

	/**
	 * All of a module's commands go out as one batch, and the returned batch id is then polled. If
	 * sending or polling throws, every command of the module gets a row whose Request Status
	 * column holds the exception message with commas turned into periods. With the three group
	 * columns this gives the 11 header columns.
	 */
	private void getResponseForMultiplePids(String groupDetails) {
		try {
			String batchId = RemoteDiagUtils.sendDiagCommandStatus(diagCommands, null);
			Map<String, String> responseStatus = getPIDStatus(batchId, groupDetails);
			LOG.debug("responseStatus of PID count------" + responseStatus.size());
		} catch (DiagCommandsException | InterruptedException e) {
			LOG.error("Exception" + e);
			String exception = e.getMessage().replace(",", ".");
			for (DiagCommand diagCommand : diagCommands) {
				String reqRespSubString = diagCommand.getCommand() + "," + "Null" + "," + exception + "," + "Null" + "," + "Null"
						+ "," + "Null" + "," + "Null" + "," + "Null" + ",";
				try {
					resultWriter.write(String.join(",", groupDetails + reqRespSubString));
					resultWriter.newLine();
				} catch (IOException e1) {
					LOG.info("Exception" + e1);
				}
			}
		}
	}

	/**
	 * Stores the module's signals together with its DID limit as a single-entry map.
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
	 * Combo index 0 reads the limit from the module's MDX data; any other index parses maxDids,
	 * and a null maxDids leaves 0. An MDX failure is logged and also leaves 0, which later means
	 * one DID per request.
	 */
	private void retrieveMaxElementsFromMdx(Map.Entry<String, List<Module>> entry, int maxDidsCombo, String maxDids) {
		for (Module mod : entry.getValue()) {
			Integer maxElementsValueInMdx = 0;
			try {
				if (maxDidsCombo == 0) {
					maxElementsValueInMdx = getMaxElementsFromMdx(mod);
				} else {
					if (maxDids != null) {
						maxElementsValueInMdx = Integer.parseInt(maxDids);
					}
				}
			} catch (FordEtisRuntimeException e) {
				LOG.error("Exception", e);
			}
			moduleMaxElementsMap.put(mod, maxElementsValueInMdx);
		}
	}

	/**
	 * Network names match case-insensitively. A module is added once for each toolbox module entry
	 * that has its address.
	 */
	private void moduleListForEachNetwork(List<String> physicalNetworkList, List<Module> modulesList) {
		List<ToolboxDataSet> toolboxDataSet = ToolboxUtils.getToolBoxData();
		for (ToolboxDataSet toolboxData : toolboxDataSet) {
			for (String networkName : physicalNetworkList) {
				if (toolboxData.getPhysicalNetworkName().equalsIgnoreCase(networkName)) {
					List<ModuleInfoData> moduleData = toolboxData.getModules();
					List<Module> moduleListForNetwork = new ArrayList<>();
					for (ModuleInfoData moduleInfoData : moduleData) {
						for (Module module : modulesList) {
							if (moduleInfoData.getAddress() == module.getNodeAddress()) {
								LOG.info("Module Name:" + moduleInfoData.getName() + ";Module Address" + moduleInfoData.getAddress());
								moduleListForNetwork.add(module);
							}
						}
					}
					networkModuleMap.put(toolboxData.getPhysicalNetworkName(), moduleListForNetwork);
					LOG.info("Size of Module For Selected Network:" + moduleListForNetwork.size());
				}
			}
		}
	}

	/**
	 * Returns 0 when there is no MDX helper. A resolution error becomes FordEtisRuntimeException,
	 * which retrieveMaxElementsFromMdx catches.
	 */
	private int getMaxElementsFromMdx(Module module) throws FordEtisRuntimeException {
		int maxElementsValueInMdx = 0;
		try {
			MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), application);
			if (mdxHelper != null) {
				maxElementsValueInMdx = (int) mdxHelper.getMaxElementsInRequest();
			}
			return maxElementsValueInMdx;
		} catch (MdxResolutionException e) {
			LOG.error("Parameter Select {}", e);
			throw new FordEtisRuntimeException("Cannot retrieve CommandInvoker or MdxHelper");
		}
	}

	/* Retrieve Single or Multiple PIDS status */
	public Map<String, String> getPIDStatus(String batchId, String groupDetails) throws DiagCommandsException, InterruptedException {
		LOG.info("Get PID status for service 22 in Datalogger");
		try {
			// This instance is used only by errorState to set the failed flag.
			RemoteDiagUtils rdVinStatusCheck = new RemoteDiagUtils(null);
			List<DiagCommandStatus> diagCommandStatus = RemoteDiagUtils.getDiagCommandStatus(batchId);
			getResponses(batchId, groupDetails, rdVinStatusCheck, diagCommandStatus);
		} catch (DiagCommandsException | InterruptedException e) {
			retryPidStatus(batchId, groupDetails, e);
		}
		return pidStatusMap;
	}

	/**
	 * Unlike polling retries, these retries do not sleep. Once the limit is reached the method
	 * returns quietly, leaving the commands still pending unrecorded.
	 */
	private void retryPidStatus(String batchId, String groupDetails, Exception e)
			throws DiagCommandsException, InterruptedException {
		LOG.info("Unable to Send or Get Remote Diag Commands Status", e);
		LOG.info("Failed to get Diag Command: {}", e.getMessage());
		LOG.info("Retry PID status");
		if (retry < retryLimit) {
			retry++;
			getPIDStatus(batchId, groupDetails);
		}
	}

	/**
	 * Commands already in pidStatusMap are skipped, so re-polling the whole batch writes no
	 * duplicate rows. A pending command may trigger a recursive re-poll before the loop moves on.
	 */
	private void getResponses(String batchId, String groupDetails, RemoteDiagUtils rdVinStatusCheck,
			List<DiagCommandStatus> diagCommandStatus) throws InterruptedException, DiagCommandsException {
		for (DiagCommandStatus status : diagCommandStatus) {
			StringBuilder groupReqResponse = new StringBuilder();
			if (!pidStatusMap.containsKey(status.getCommandId())) {
				if (status.getStatus().toString().equalsIgnoreCase(DiagCommandStatusType.FINISHED.toString())) {
					finishedStatusType(groupDetails, status, groupReqResponse);
				}
				pidStatus(batchId, groupDetails, rdVinStatusCheck, status);
			}
		}
	}

	/**
	 * Finds the request text by command id, ignoring case, then appends the remaining columns.
	 */
	private void finishedStatusType(String groupDetails, DiagCommandStatus status, StringBuilder groupReqResponse) {
		for (Map.Entry<String, String> entry : commandIdMap.entrySet()) {
			if (status.getCommandId().equalsIgnoreCase(entry.getKey())) {
				if (entry.getValue() != null) {
					groupReqResponse.append(entry.getValue() + ",");
				} else {
					groupReqResponse.append("Request is NULL" + ",");
				}
				break;
			}
		}
		appendResponseinfo(groupDetails, status, groupReqResponse);
	}

	/**
	 * Appends columns in header order. The create time is the request timestamp, the column headed
	 * Batch Id receives the command id, and the update time is the response timestamp. If the
	 * write fails, it is logged and the row is lost.
	 */
	private void appendResponseinfo(String groupDetails, DiagCommandStatus status, StringBuilder groupReqResponse) {
		groupReqResponse.append(status.getCreateTime().toString() + ",");
		groupReqResponse.append("Request Successfull" + ",");
		groupReqResponse.append(status.getCommandId() + ",");
		groupReqResponse.append(status.getStatus().toString() + ",");
		groupReqResponse.append(status.getUpdateTime().toString() + ",");
		if (status.getResponse() != null) {
			groupReqResponse.append(status.getResponse() + ",");
		} else {
			groupReqResponse.append("Response is NULL" + ",");
		}
		StringBuilder finalValueExcelSheet = finalExcelSheetValue(groupDetails, status, groupReqResponse);
		try {
			resultWriter.write(String.join(",", finalValueExcelSheet.toString()));
			resultWriter.newLine();
		} catch (IOException e) {
			LOG.info("Exception" + e);
		}
	}

	private StringBuilder finalExcelSheetValue(String groupDetails, DiagCommandStatus status, StringBuilder groupReqResponse) {
		String elapsedTimeStr = null;
		// Example: 3,725,000 ms gives "1hours:2minutes:5seconds". Hours are taken modulo 24, so
		// whole days are dropped.
		long elapsedTime = status.getUpdateTime().getTime() - status.getCreateTime().getTime();
		long diffInhours = TimeUnit.MILLISECONDS.toHours(elapsedTime) % 24;
		long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(elapsedTime) % 60;
		long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % 60;
		elapsedTimeStr = diffInhours + "hours:" + diffInMinutes + "minutes:" + diffInSeconds + "seconds";
		LOG.info("----Elapsed Time in Excel Sheet 7th column----" + diffInhours + "hours:" + diffInMinutes + "minutes:"
				+ diffInSeconds + "seconds");
		groupReqResponse.append(elapsedTimeStr);
		StringBuilder finalValueExcelSheet = new StringBuilder();
		// Prefixes the VIN, module and limit columns.
		finalValueExcelSheet.append(groupDetails + "" + groupReqResponse);
		return finalValueExcelSheet;
	}

	/**
	 * Only FINISHED and ERROR resolve a command at once; any other status waits and polls again.
	 */
	private void pidStatus(String batchId, String groupDetails, RemoteDiagUtils rdVinStatusCheck, DiagCommandStatus status)
			throws InterruptedException, DiagCommandsException {
		switch (status.getStatus()) {
		case FINISHED:
			LOG.info("Response for PIDS:  {}", status.getResponse());
			pidStatusMap.put(status.getCommandId(), status.getResponse());
			retry = 0;
			break;
		case ERROR:
			errorState(rdVinStatusCheck, status);
			break;
		default:
			pidStatusRetryLimit(batchId, groupDetails, status);
			break;
		}
	}

	/**
	 * The process id is compared with one fixed value to set the failed flag. The response,
	 * possibly null, is recorded so the command is not handled again, but no CSV row is written
	 * for it.
	 */
	private void errorState(RemoteDiagUtils rdVinStatusCheck, DiagCommandStatus status) {
		BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
		if (batonOwner != null && batonOwner.getApplication() != null) {
			if (batonOwner.getApplication().getProcUid().equals("G1823197")) {
				rdVinStatusCheck.setPidFailed(true);
			}
		}
		pidStatusMap.put(status.getCommandId(), status.getResponse());
		retry = 0;
	}

	/**
	 * With the defaults, this re-polls up to 5 times at 6 s intervals, about 30 s in total. Once
	 * that is used up, the command is recorded with whatever response it has and retry resets, so
	 * the next pending command starts with a full budget; no row is written.
	 */
	private void pidStatusRetryLimit(String batchId, String groupDetails, DiagCommandStatus status)
			throws InterruptedException, DiagCommandsException {
		LOG.info("Status PID Status:  {}", status.getStatus());
		if (retry < retryLimit) {
			retry++;
			Thread.sleep(pidRetryInterval);
			getPIDStatus(batchId, groupDetails);
		} else {
			pidStatusMap.put(status.getCommandId(), status.getResponse());
			retry = 0;
			LOG.info("Retry LIMIT Exceeded. App will stop checking status for" + status.getCommandId());
		}
	}
}
