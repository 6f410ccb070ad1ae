package com.melbevan.fdt.application.datalogger.systemselect;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.hmi.datalogger.GetRegressionScriptDIDResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This code is for regression script blank version
 * 
 *
 */
public class InPersonRegressionScriptPID {
	private static final Logger LOG = LoggerFactory.getLogger(InPersonRegressionScriptPID.class);

	private DataLoggerImpl dataLogger;
	/**
	 * Stays false until checkKeystateStatus confirms key on; while false, inPersonScriptPid reads
	 * nothing and returns an empty list.
	 */
	private boolean keyStateStatus = false;

	/**
	 * Rebuilt on each grouped request. Entries are subList views of the caller's list, so that
	 * list must not be structurally changed while the groups are read.
	 */
	private List<List<Integer>> didNameSubList = new ArrayList<>(); // For Adding per MDX guardrails block
	

	public InPersonRegressionScriptPID(DataLoggerImpl dataLoggerImpl) {
		dataLogger = dataLoggerImpl;
	}

	/**
	 * inPersonScriptPid method
	 * 
	 * @param didList - list of DIDs to read
	 * @param nodeAddress - module node address
	 * @param maxElement - maximum DIDs per request
	 * @return - list of PidValues
	 */
	public List<GetRegressionScriptDIDResponse> inPersonScriptPid(List<Integer> didList, int nodeAddress,
			int maxElement) {
		List<GetRegressionScriptDIDResponse> didResponse = new ArrayList<>();
		// Returns an empty list, never null, when the key state is unconfirmed or no DIDs are
		// given. Call checkKeystateStatus first.
		if (keyStateStatus && !didList.isEmpty()) {
			// A maxElement of 1 sends one request per DID. Any other value groups DIDs into chunks
			// of at most maxElement, or of one DID when it is below 1.
			if (maxElement == 1) {
				didResponse = processSinglePidRequest(didList, nodeAddress);
			} else {
				getSubListBasedOnMDX(maxElement, didList);
				didResponse = processmultiPidRequest(nodeAddress);
			}
		}
		return didResponse;
	}

	/**
	 * To process multi PID request
	 * 
	 * @param nodeAddress
	 * @return didResponse - did response
	 */
	private List<GetRegressionScriptDIDResponse> processmultiPidRequest(int nodeAddress) {
		GetRegressionScriptDIDResponse regScriptRes;
		StringBuilder groupReqResponse;
		List<KeyedDataResponse<Did, DidValue>> response;
		List<GetRegressionScriptDIDResponse> didResponse = new ArrayList<>();
		// One response entry is added per group, even when the read throws.
		for (List<Integer> dids : didNameSubList) {
			regScriptRes = new GetRegressionScriptDIDResponse();
			try {
				groupReqResponse = setReqData(dids);

				regScriptRes.setReqData(groupReqResponse.toString());
				//Get Request Time
				final String pattern = "E dd MMM yyyy HH:mm:ss z";
				DateFormat df = new SimpleDateFormat("E dd MMM yyyy HH:mm:ss z");
				Date reqTime = new Date(System.currentTimeMillis());
				// Elapsed time uses nanoTime; the wall-clock Dates are only for display.
				long start = System.nanoTime(); // Storing nano seconds value here for calculating Elapsed Time

				regScriptRes.setReqTime(df.format(reqTime));
				regScriptRes.setReqStatus("Request Successfull");

				// Returns null when no module controller could be obtained, and the entry is still
				// marked FINSHED.
				response = readMultiDidDataByIdentifier(nodeAddress, dids);
				regScriptRes.setResData(response);

				Date resTime = new Date(System.currentTimeMillis());
				regScriptRes.setResTime(df.format(resTime));
				regScriptRes.setResStatus("FINSHED");

				// Calculate Elapsed Time
				long stop = System.nanoTime();
				long elapsedTime = stop - start;
				String formattedDate = convertTimeElapsed(elapsedTime);
				regScriptRes.setElapsedTime(formattedDate);
			} catch (FdtCommsException e) {
				// For other comms failures the entry keeps its request fields and has no response
				// status.
				if (e instanceof NegativeResponsesException) {
					regScriptRes.setResStatus("Negative Response");
				} else {
					LOG.error("Datalogger : Failed to read grouped DIDs...", e);
				}
			}
			didResponse.add(regScriptRes);
		}
		return didResponse;
	}

	/**
	 * To Set Req Data
	 * 
	 * @param dids
	 * @return groupReqResponse - response string
	 */
	private StringBuilder setReqData(List<Integer> dids) {
		StringBuilder groupReqResponse = new StringBuilder();
		int did;
		String hex;
		// The string starts with service 22, the UDS ReadDataByIdentifier ID, followed by each DID
		// in lowercase hex. For example, [0xF190, 0x123] gives "22f1900123".
		groupReqResponse.append("22");
		for (Integer integer : dids) {
			did = integer;
			hex = Integer.toHexString(did);
			// Only three-digit hex is padded to four digits; shorter values are appended unpadded.
			if (hex.length() == 3) {
				groupReqResponse.append("0");
			}
			groupReqResponse.append(hex);
		}
		return groupReqResponse;
	}

	/**
	 * To process single PID requests, one request per DID
	 * 
	 * @param didList
	 * @param nodeAddress
	 * @return didResponse - did response
	 */
	public List<GetRegressionScriptDIDResponse> processSinglePidRequest(List<Integer> didList, int nodeAddress) {
		GetRegressionScriptDIDResponse regScriptRes;
		StringBuilder groupReqResponse;
		List<KeyedDataResponse<Did, DidValue>> response;
		List<GetRegressionScriptDIDResponse> didResponse = new ArrayList<>();
		int did;
		for (Integer integer : didList) {
			did = integer;
			regScriptRes = new GetRegressionScriptDIDResponse();
			try {
				groupReqResponse = new StringBuilder(); // Reinitialized for each did base on loop

				groupReqResponse.append("22");
				String hex = Integer.toHexString(did);
				// Same padding rule as setReqData: 0x123 becomes "0123", so the request is
				// "220123".
				if (hex.length() == 3) {
					groupReqResponse.append("0");
				}
				groupReqResponse.append(hex);
				regScriptRes.setReqData(groupReqResponse.toString());

				//Get Request Time
				final String pattern = "E dd MMM yyyy HH:mm:ss z";
				DateFormat df = new SimpleDateFormat("E dd MMM yyyy HH:mm:ss z");
				Date reqTime = new Date(System.currentTimeMillis());
				long start = System.nanoTime(); // Storing nano seconds value here for calculating Elapsed Time

				regScriptRes.setReqTime(df.format(reqTime));
				regScriptRes.setReqStatus("Request Successfull");

				response = readDidDataByIdentifier(nodeAddress, did);
				regScriptRes.setResData(response);

				//Get Response Time
				Date resTime = new Date(System.currentTimeMillis());
				regScriptRes.setResTime(df.format(resTime));
				regScriptRes.setResStatus("FINSHED");

				//Calculate Elapsed Time
				long stop = System.nanoTime();
				long elapsedTime = stop - start;
				String formattedDate = convertTimeElapsed(elapsedTime);
				regScriptRes.setElapsedTime(formattedDate); 
			} catch (FdtCommsException e) {
				if (e instanceof NegativeResponsesException) {
					regScriptRes.setResStatus("Negative Response");
				}
			}
			// One entry per DID, in input order, whether or not the read succeeded.
			didResponse.add(regScriptRes);
		}
		return didResponse;
	}

	/**
	 * To Read MultiDid DataBy Identifier
	 * 
	 * @param nodeAddress
	 * @param didList
	 * @return List<KeyedDataResponse<Did, DidValue>>
	 * @throws FdtCommsException
	 */
	List<KeyedDataResponse<Did, DidValue>> readMultiDidDataByIdentifier(int nodeAddress, List<Integer> didList)
			throws FdtCommsException {
		List<KeyedDataResponse<Did, DidValue>> readMultiDidByIdentifier = null;
		// A failed controller lookup is logged and yields null here, not an exception.
		ModuleController moduleController = getModuleController(nodeAddress);
		if (moduleController != null) {
			readMultiDidByIdentifier = moduleController
					.readDidByIdentifier(didList.toArray(new Integer[didList.size()]));

		}
		return readMultiDidByIdentifier;

	}

	/**
	 * To Read DidData By Identifier
	 * 
	 * @param nodeAddress
	 * @param singleDid
	 * @return List<KeyedDataResponse<Did, DidValue>>
	 * @throws FdtCommsException
	 */
	List<KeyedDataResponse<Did, DidValue>> readDidDataByIdentifier(int nodeAddress, int singleDid)
			throws FdtCommsException {
		List<KeyedDataResponse<Did, DidValue>> readDidByIdentifier = null;
		ModuleController moduleController = getModuleController(nodeAddress);
		if (moduleController != null) {
			readDidByIdentifier = moduleController.readDidByIdentifier(singleDid);

		}
		return readDidByIdentifier;

	}
	
	/**
	 * To Get Module Controller
	 * 
	 * @param nodeAddr
	 * @return ModuleController
	 */
	public ModuleController getModuleController(int nodeAddr) {
		ModuleController moduleController = null;
		try {
			// Creation failures are logged and turned into a null return, so callers must handle
			// null.
			moduleController = dataLogger.getModuleController(nodeAddr);
		} catch (FdtCommsException e) {
			moduleController = null;
			LOG.error("Datalogger : Failed to create Module controller...", e);
		}
		return moduleController;
	}
	
	
	/**Checking key state of the run applications */
	public boolean checkKeystateStatus(){
		
		boolean retKeyStatus = false;
		boolean checkKeyState = true;
		int bRetry = 0;
		// The loop makes two passes, but checkKeyState is cleared on the first, so the ignition
		// request is made at most once.
		while(bRetry != 2){
			if (checkKeyState) {
				// When the override property is true, key on is assumed and no ignition request is
				// sent.
				if (!isEnabled()) {
					retKeyStatus = dataLogger.getKsmService().ignitionStateRequest("KEY_ON");
				} else {
					retKeyStatus = true;
				}
				checkKeyState = false;
			}
			bRetry =bRetry+1 ;
		}
		// Stored so that inPersonScriptPid can gate reads on it.
		keyStateStatus = retKeyStatus;
		return retKeyStatus;
	}

	/*This method will divide list into sublist based on MDX Expression guardrails*/
	private void getSubListBasedOnMDX(Integer maxElement, List<Integer> didList) {
		// Drops the groups left from the previous call.
		didNameSubList.clear();
		// A limit below 1 sends one DID per request.
		int n = maxElement > 0 ? maxElement : 1;
		for (int i = 0; i < didList.size(); i += n) {
			// The last group may be shorter. For example, 5 DIDs with maxElement 2 give groups of
			// 2, 2 and 1.
			didNameSubList.add(didList.subList(i, Math.min(i + n, didList.size())));
		}
	}

	/**
	 * To Calculate Elapsed Time
	 * 
	 * @param elapsedTime
	 * @return String - formattedDate
	 */
	private String convertTimeElapsed(long elapsedTime) {
		// Whole seconds truncate toward zero. For example, 2,345,000,000 ns gives "00:00:02:345".
		long converted = TimeUnit.SECONDS.convert(elapsedTime, TimeUnit.NANOSECONDS);
		int durationInMs = (int) (TimeUnit.NANOSECONDS.toMillis(elapsedTime));

		int hours = (int) (converted / 3600);
		int minutes = (int) (converted % 3600 / 60);
		int secs = (int) (converted % 60);
		int milliSecs = durationInMs % 1000;
		return String.format("%02d:%02d:%02d:%02d", hours, minutes, secs, milliSecs);
	}

	private boolean isEnabled() {
		// An absent property reads as "false", so an override happens only when it is explicitly
		// set to true.
		return Boolean.parseBoolean(System.getProperty("keystate.complextools.override", "false"));
	}
}
