/*
 * Runs a high-pressure test routine, 0x4055, on one module through its ModuleController and turns
 * the replies into step values. buildRoutineNormal starts the routine with a fixed parameter map,
 * and getRoutineResults then polls for results every five seconds until a final reply arrives. The
 * results become nine step values plus a status, taken either from the last routine reply or from
 * DID FD94 when dieselHPFT reports FD94 support. On an NRC 22 reply, a list of extra DIDs is read,
 * converted through a cached signal list and logged as a snapshot. The calls share state through
 * routineResults, readRoutineResultsFirst, testAborted and the cached signalList and mdlHelper.
 */
package com.melbevan.fdt.application.dieselhpft.common;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransactionResult;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdrs.comms.rnd.model.mdl2.api.SignalType;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;
import com.melbevan.fdt.application.dieselhpft.util.DieselDidConstants;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselApplicationView;
import com.melbevan.otx.api.complextool.command.GetSignal;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.masterlists.mdl.MdlHelper;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.masterlists.mdl.command.GetMdlHelper;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes the communications with the PCM regarding the routine
 *
 */
public class HPRoutine
{

	private static final Logger LOG = LoggerFactory.getLogger(HPRoutine.class);
	private DieselHpftImpl dieselHPFT;
	private ModuleController moduleController;
	/**
	 * Status byte from the last two hex digits of a results reply. It is set to 0 on a ",30,"
	 * reply, added by decodeFD94 as the tenth list entry and passed to notifyFailTest after an
	 * abort.
	 */
	private int routineResults;
	/**
	 * FD94 result string read before the routine starts. It is only set when FD94 is supported and
	 * is only used in the abort description built by buildFD94ErrorDescription.
	 */
	private String readRoutineResultsFirst;
 	/**
 	 * Filled lazily by getMdlHelper on first use.
 	 */
 	private MdlHelper mdlHelper;
	/**
	 * Cache for getSignalList. If every signal lookup fails it stays empty, so the whole lookup
	 * runs again on the next call.
	 */
	private List<Signal> signalList = new ArrayList<Signal>();

	public HPRoutine(DieselHpftImpl dieselHPFT) throws FdtCommsException
	{
		this.dieselHPFT = dieselHPFT;
		// The controller is resolved once for the module address and used by every later request.
		// An FdtCommsException from the lookup ends construction.
		this.moduleController = this.dieselHPFT.getModuleController(this.dieselHPFT.getModuleAddress());
	}

	/**
	 * Will build a routine specific to high pressure
	 */
	public void buildRoutineExtra() throws FdtCommsException
	{

	}

	/**
	 * Builds the routine control and sends it.
	 * Responses from controller are displayed when it errors.
	 */
	public boolean buildRoutineNormal() throws FdtCommsException {
		AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> result = null;

		// FD94 is read before the start so the pre-routine values can be shown next to the
		// post-abort values in the abort description.
		if (dieselHPFT.getFD94Support()) {
			readRoutineResultsFirst = readFD94();
		}
		Map<String, String> stringMap = null;
		LOG.info("Try sending routine Normal");
		// Each parameter value is a hex string keyed by parameter name, and the whole map is
		// handed to asyncRoutineStart.
		stringMap = new HashMap<String, String>();
		stringMap.put("Source of the test parameters", "01");
		stringMap.put("5th test cycle", "02");
		stringMap.put("Optional parameter for rail pressure control during pressure buildup", "02");
		stringMap.put("Maximum rail pressure during HpTst", "4E20");
		stringMap.put("Minimum rail pressure during HpTst", "0BB8");
		stringMap.put("Zero load rail pressure for HpTst", "1770");

		stringMap.put("Increment for setpoint pressure ramp", "012C");
		stringMap.put("Delta pressure threshold for measuring pressure buildup", "012C");
		stringMap.put("Pressure threshold for first measuring of pressure reduction", "4A38");
		stringMap.put("Pressure threshold for second measuring of pressure reduction time", "4268");

		stringMap.put("Current specification for closing MeUn during HpTst", "06A4");
		stringMap.put("Engine speed specification 1 during HpTst", "0640");
		stringMap.put("Engine speed specification 2 during HpTst", "0960");
		stringMap.put("Engine speed specification 3 during HpTst", "0BB8");
		stringMap.put("Engine speed specification 4 during HpTst", "0E10");
		stringMap.put("Duration of the ripple test", "0000");

		result = moduleController.asyncRoutineStart(0x4055, stringMap);

		List<KeyedDataResponse<RoutineParam, RoutineParamValue>> rawResult = null;
		boolean error = false;
		try {
			// A failed transaction shows up here as an FdtCommsException. This catch is the only
			// path on which the method reports an error.
			rawResult = moduleController.getResults(result);
		} catch (FdtCommsException e) {
			// The first negative response's raw data as a string, or empty when there is none. The
			// checks below treat it as comma-separated hex tokens.
			String errorResult = result.getUnfilteredNegativeResponses().isEmpty() ? ""
					: result.getUnfilteredNegativeResponses().get(0).getRawData().toString();
            // A reply containing the token ",22" gets the extra DID snapshot before the general
            // error logging below.
            if(errorResult.contains(",22"))
            {
            	Exception exc = new Exception("Diesel HPFT NRC: 22 Conditions Not Correct");

            	readAndCaptureAdditionalDids(exc);
            }
			AuthorLogUtil.createAuthorErrorLogSnapshot(dieselHPFT.getApplication(),
					"Service 31 03 error: " + errorResult, e);

			AuthorLogUtil.storeApplicationError(dieselHPFT.getApplication(), e, ApplicationState.APP_ERROR,
					Severity.HIGH, ApplicationStateSubtype.SERVICE_31_ERROR);
			error = true;
			// substring(length-3, length-1) takes the two characters just before the final
			// character, which is the last byte when one closing character follows it; for
			// "...,31,22]" this yields "22". With no negative response, the exception message is
			// used instead, or "null" via String.valueOf, and it falls to the popup's default
			// text.
			determineErrorReason(errorResult.isEmpty() ? String.valueOf(e.getMessage())
					: errorResult.substring(errorResult.length() - 3, errorResult.length() - 1));
			// Returns true when an error was handled and the popup shown, false on success.
			return error;
		}

		// A successful start only logs the raw replies; the results themselves are collected later
		// by getRoutineResults.
		for (KeyedDataResponse<RoutineParam, RoutineParamValue> keyedDataResponse : rawResult) {
			LOG.info("rawData: " + keyedDataResponse.getRawData());
		}
		return error;
	}

	/**
	 * This will send a routine result request repeatedly until it gets a valid response.
	 */
	public ArrayList<Integer> getRoutineResults() throws FdtCommsException {
		AsyncTransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> result = null;
		int returnLength = 0;
		List<KeyedDataResponse<RoutineParam, RoutineParamValue>> rawResult = null;
		ByteCollection rawData = null;
		String data = null;
		int counter = 0;
		ArrayList<Integer> resultList = new ArrayList<Integer>();

		LOG.info("Getting routine results 4055");
		// returnLength also drives the loop. Without FD94 it holds the raw reply length and
		// polling stops once it reaches 50; with FD94 the branches set it to 100 to stop or 0 to
		// keep polling.
		while (returnLength < 50) { //Continue until valid response
			counter++;
			if (moduleController != null) {
				// Results are requested again on each pass; an FdtCommsException from getResults
				// leaves this method uncaught.
				result = moduleController.asyncRoutineRequestResultsST(0x4055, true);
				rawResult = moduleController.getResults(result);
			} else {
				LOG.warn("Module controller is null");
				// Leaves rawData null, so the method returns an empty list.
				break;
			}
			if (rawResult != null) {
				for (KeyedDataResponse<RoutineParam, RoutineParamValue> keyedDataResponse : rawResult) {
					rawData = keyedDataResponse.getRawData();
					if (!(dieselHPFT.getFD94Support())) {
						returnLength = rawData.toString().length();
						if (returnLength >= 100) {
							// This break only leaves the for loop; the while test then sees
							// returnLength at 100 or more and stops.
							break;
						}
					} else {
							data = rawData.toString();
							// A ",30," reply ends polling as a finished run. A non-zero last byte
							// is logged as the test status, and routineResults is reset to 0.
							if(data.contains(",30,")) {
								int length = data.length();
								LOG.info("Requested Results: " + counter + " times");
								// Decodes the last two hex digits before the final character, e.g.
								// "...,30,05]" gives 5.
								int resultValue = Integer.decode("0x" + data.substring(length-3, length-1));
								if(resultValue > 0) {
									String errorDescription = "0x4055 Test Status: " + resultValue;
									AuthorLogUtil.createAuthorLogInfo(dieselHPFT.getApplication(),
											errorDescription);
								}
								routineResults = 0;
								returnLength = 100;
								break;
							} else if(data.contains(",31,") && !data.contains(",22")) {
								int length = data.length();
								routineResults = Integer.decode("0x" + data.substring(length-3, length-1));
								//Create specific error
						        AuthorLogUtil.createAuthorLogInfo(dieselHPFT.getApplication(), "Routine Aborted");
								if(dieselHPFT.getFD94Support()) {
									String resultsValue = readFD94();
									// Drops the first two characters of the fresh FD94 string
									// before failureAt splits it into fields.
									resultsValue = resultsValue.substring(2);
									String errorDescription = buildFD94ErrorDescription(resultsValue);
									AuthorLogUtil.createAuthorLogInfo(dieselHPFT.getApplication(),
											errorDescription);
								} else {
									String errorDescription = "Response 0x4055 03: 0x31";
									AuthorLogUtil.createAuthorLogInfo(dieselHPFT.getApplication(),
											errorDescription);
								}
								checkDid060E();
								// Read after the loop so the view is told about the abort once,
								// with the final routineResults.
								testAborted = true;
								returnLength = 100;
								break;
							} else if(data.contains(",22")) {
					            Exception e = new Exception("Diesel HPFT NRC: 22 Conditions Not Correct");
								readAndCaptureAdditionalDids(e);
								int length = data.length();
								routineResults = Integer.decode("0x" + data.substring(length-3, length-1));
								returnLength = 100;
								break;
							} else {
								// Any other reply containing "32" keeps polling; anything else
								// stops with a failure log.
								if(data.contains("32")) {
									returnLength = 0;
								} else {
									LOG.error("Diesel HPFT Failed");
									returnLength = 100;
									break;
								}
							}
					}
				}
			} else {
				// A null result skips the five-second wait and asks again straight away.
				continue;
			}
				//wait before the next request
				LOG.error("Diesel getRoutineResults delaySecInterrupt");
				// Five-second wait between polls.
				dieselHPFT.delaySecInterrupt(5);
		}

		if(testAborted == true)
		{
			HpftDieselApplicationView.getSingleton().notifyFailTest(routineResults);
			// Cleared so a later call does not notify the view again for the same abort.
			testAborted = false;
		}

		// Still null when no reply was ever received.
		if (rawData == null) {
			return resultList;
		}

		if(!(dieselHPFT.getFD94Support())) {
			// Without FD94 the values come from the last routine reply; with FD94, decodeFD94
			// reads DID FD94 again after the run.
			resultList = interpretRoutineResults(rawData.toString());
		} else {
			resultList = decodeFD94();
		}
		return resultList;
	}

	private String buildFD94ErrorDescription(String resultsValue) {
		// Builds a multi-line log text: the abort header, the status number with its translated
		// text from key "dieselhpft.resultstatus" plus the status, the FD94 strings from before
		// and after the routine, and the failing step from failureAt.
		return new StringBuilder()
				.append("Response 0x4055 03: 0x31\r\n")
				.append(routineResults)
				.append(Translator.getMessage("dieselhpft.resultstatus" + routineResults))
				.append("\r\nFD94 results before routine:")
				.append(readRoutineResultsFirst)
				.append("\r\nFD94 results after routine:")
				.append(resultsValue)
				.append("\r\nfail at step: ")
				.append(failureAt(resultsValue)).toString();
	}

	/**
	 * Will find the step of the failure
	 * @param routineResults
	 * @return
	 */
	public int failureAt(String routineResults)
	{
		// Reads nine 4-digit hex fields at a stride of 6 characters; the ninth is shifted right by
		// 2. It returns the 1-based index of the first field equal to zero, and 33 when none is
		// zero. The multiplier cannot change a zero test. Example: with "0000" at chars 12..16 and
		// non-zero fields before it, i is 2 and the result is 3. The parameter hides the
		// routineResults field.
		int i = 0;
		int multiplier = 1;
		int offset = 0;

		while (i < 9)
		{
			multiplier = (i == 8) ? 1 : 10;
			offset = (i == 8) ? 2 : 0; //9th result does not seem to follow the pattern of the others
			if (Integer.decode("0x" + routineResults.substring(0 + i*6 + offset,4 + i*6 + offset))
					*multiplier == 0)
			{
				return (i + 1); //+1 for array 0 return
			}
			i++;
		}

		return 33;  //passes through all

	}

	/**
	 * Set by the abort branch of getRoutineResults and cleared after the view is notified.
	 * volatile makes the flag's writes visible across threads.
	 */
	private volatile boolean testAborted = false;

	private void checkDid060E() {
		List<KeyedDataResponse<Did, DidValue>> dataResponseIDs;
		try {
			// Reads DID 060E and logs its last byte as hex. Any exception is only logged, so the
			// abort handling in getRoutineResults carries on.
			dataResponseIDs = moduleController.readDidByIdentifier(new Integer[] { 0x060E });
			for (KeyedDataResponse<Did, DidValue> response : dataResponseIDs) {
				if (response != null) {
					ByteCollection rawRes = response.getRawData();
					int lengthRawData = rawRes.toString().length();
					AuthorLogUtil.createAuthorLogInfo(dieselHPFT.getApplication(),
							"Hex Response for the Did 060E:" + "0x"
									+ rawRes.toString().substring(lengthRawData - 3, lengthRawData - 1));
				}
			}
		} catch (Exception e) {
			LOG.error("Exception while readDidByIdentifier {}", e);
		}
	}

	
	/**
	 * Builds the list of signals used to convert the DIDs read after an NRC 22
	 * @return The cached signal list
	 */
	private List<Signal> getSignalList()
	{
		// Returns the cache once it holds at least one signal.
		if ((signalList != null) && (!signalList.isEmpty()))
		{
			return signalList;
		}
		
		LOG.info("Getting signal list from fw for nrc 22 did reads");
		int rpmAddress = 0xF40C; //Values for RPM from ICP
		int rpmDsdAddress = 0x308;
		int exhModeActiveAddress = 0x060E;
		int ectAddress = 0xF405; // ECT ICP
		int app1Address = 0x914;
		int rpmDsdIscAddress = 0x96E;
		int exhSysReqAddress = 0x060D;
		int appModeAddress = 0x91B;
		int gearCmdAddress = 0x1E12;
		int acClutchAddress = 0x9801;
		
		//1. get the signal type
		//2. convert to signalid
		//3. get the signal
		LOG.info("Getting signal types");
		// Each DID goes through three steps: an MDL lookup of its signal type by address and name,
		// then a SignalId built from that type, then a GetSignal command. A null at any step
		// passes through as null, and addSignalToSignalList skips it.
		SignalType rpm = runGetSignalWithMdl2Helper(rpmAddress, "RPM");
		SignalType rpmDsd = runGetSignalWithMdl2Helper(rpmDsdAddress, "RPM_DSD");
		SignalType exhModeActive = runGetSignalWithMdl2Helper(exhModeActiveAddress, "EXH_MODE_ACTIVE");
		SignalType ect = runGetSignalWithMdl2Helper(ectAddress, "ECT");
		SignalType app1 = runGetSignalWithMdl2Helper(app1Address, "APP1");
		SignalType rpmDsdIsc = runGetSignalWithMdl2Helper(rpmDsdIscAddress, "RPM_DSD_ISC_HR");
		SignalType exhSysReq = runGetSignalWithMdl2Helper(exhSysReqAddress, "EXH_SYS_REQ");
		SignalType appMode = runGetSignalWithMdl2Helper(appModeAddress, "APP_MODE");
		SignalType gearCmd = runGetSignalWithMdl2Helper(gearCmdAddress, "GEAR_CMD");
		SignalType acClutch = runGetSignalWithMdl2Helper(acClutchAddress, "AC_Clutch");
		
		LOG.info("Converting to signal ids");
		SignalId rpmSigId = createSignalIdFromSignal(rpmAddress, rpm);
		SignalId rpmDsdSigId = createSignalIdFromSignal(rpmDsdAddress, rpmDsd);
		SignalId exhModeActiveSigId = createSignalIdFromSignal(exhModeActiveAddress, exhModeActive);
		SignalId ectSigId = createSignalIdFromSignal(ectAddress, ect);
		SignalId app1SigId = createSignalIdFromSignal(app1Address, app1);
		SignalId rpmDsdIscSigId = createSignalIdFromSignal(rpmDsdIscAddress, rpmDsdIsc);
		SignalId exhSysReqSigId = createSignalIdFromSignal(exhSysReqAddress, exhSysReq);
		SignalId appModeSigId = createSignalIdFromSignal(appModeAddress, appMode);
		SignalId gearCmdSigId = createSignalIdFromSignal(gearCmdAddress, gearCmd);
		SignalId acClutchSigId = createSignalIdFromSignal(acClutchAddress, acClutch);
		
		LOG.info("Using signal ids to get signals");
		Signal rpmSig = runGetSignal(rpmAddress, rpmSigId);
		Signal rpmDsdSig = runGetSignal(rpmDsdAddress, rpmDsdSigId);
		Signal exhModeActiveSig = runGetSignal(exhModeActiveAddress, exhModeActiveSigId);
		Signal ectSig = runGetSignal(ectAddress, ectSigId);
		Signal app1Sig = runGetSignal(app1Address, app1SigId);
		Signal rpmDsdIscSig = runGetSignal(rpmDsdIscAddress, rpmDsdIscSigId);
		Signal exhSysReqSig = runGetSignal(exhSysReqAddress, exhSysReqSigId);
		Signal appModeSig = runGetSignal(appModeAddress, appModeSigId);
		Signal gearCmdSig = runGetSignal(gearCmdAddress, gearCmdSigId);
		Signal acClutchSig = runGetSignal(acClutchAddress, acClutchSigId);
		
		
		if (signalList == null)
		{
			signalList = new ArrayList<Signal>();
		}
		
		addSignalToSignalList(rpmSig);
		addSignalToSignalList(rpmDsdSig);
		addSignalToSignalList(exhModeActiveSig);
		addSignalToSignalList(ectSig);
		addSignalToSignalList(app1Sig);
		addSignalToSignalList(rpmDsdIscSig);
		addSignalToSignalList(exhSysReqSig);
		addSignalToSignalList(appModeSig);
		addSignalToSignalList(gearCmdSig);
		addSignalToSignalList(acClutchSig);
		
		return signalList;
	}

	private void addSignalToSignalList(Signal signal)
	{
		if (signal == null)
		{
			// Failed lookups are left out, so the list can hold fewer than ten signals.
			return;
		}
		
		signalList.add(signal);
	}
	
	private SignalType runGetSignalWithMdl2Helper(int address, String signalId)
	{
		// This local hides the field of the same name, so the lazy field is filled through
		// getMdlHelper.
		MdlHelper mdlHelper = getMdlHelper();
		SignalType signalType = null;
		try
		{
			signalType = (SignalType) mdlHelper.getSignal(address, signalId);
		}
		catch (MdlServiceException e)
		{
			// On an MDL failure the error is logged and null is returned, which makes the later
			// steps for this DID yield null.
			LOG.error("Could not retrieve signal from mdl2 helper {} {}", new Object[]{address, e.getMessage(), e});
		}
		
		return signalType;
	}
	
	private Signal runGetSignal(int address, SignalId signalId)
	{
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		Module module = dieselHPFT.getModule();
		
		Signal signal = null;
		// A null id skips the command entirely.
		if (signalId == null)
		{
			return null;
		}
		try
		{
			// GetSignal runs through the shared command invoker for this module and application; a
			// ComplexToolException is logged and null is returned.
			signal = commandInvoker.invoke(new GetSignal(address, signalId, module,
					dieselHPFT.getApplication()));
		}
		catch (ComplexToolException e)
		{
			LOG.error("Could not retrieve signal from mdl2 {} {}", new Object[]{address, e.getMessage(), e});
		}
		
		return signal;
	}
	
	private SignalId createSignalIdFromSignal(int address, SignalType signal)
	{
		if (signal == null)
		{
			return null;
		}
		
		// Combines the module address, the DID address, and the signal id and lsb/msb bounds from
		// the MDL type.
		return new SignalId(dieselHPFT.getModuleAddress(), address, signal.getSignalId(), signal.getLsb(), signal.getMsb());
	}

	public ArrayList<Integer> interpretRoutineResults(String routineStringResults) throws FdtCommsException {
		ArrayList<Integer> resultList = new ArrayList<Integer>();
		// Drops the first 31 characters and all commas, leaving packed hex digits. The rest must
		// hold at least 54 characters, or substring throws.
		String subString = (routineStringResults.substring(31)).replace(",","");
		int i = 0;
		int multiplier = 1;
		int offset = 0;

		// The first eight fields are read at offsets 0, 6, … 42 and multiplied by 10; the ninth
		// starts at 50 and is not scaled. Example: a field "012C" gives 300 × 10 = 3000.
		while (i < 9) {
			multiplier = (i == 8) ? 1 : 10;
			offset = (i == 8) ? 2 : 0; //9th result does not seem to follow the pattern of the others
			LOG.info("Individual Results: " + Integer.decode("0x" + subString.substring(0 + i * 6 + offset, 4 + i * 6 + offset)) * multiplier);
			int value = Integer.decode("0x" + (subString.substring(0 + i * 6 + offset,4 + i * 6 + offset))) * multiplier;
			resultList.add(value);
			i++;
		}
		// A status slot of 0 gives ten entries, matching the length of decodeFD94's list.
		resultList.add(0);
		return resultList;
	}
	
	public String readFD94() throws FdtCommsException {
		List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;
		ByteCollection rawResults = null;
		String substring = null;
		String routineResults = null;
		
		// An FdtCommsException from the read leaves this method uncaught.
		readDataIDs = moduleController.readDidByIdentifier(new Integer[] { 0xFD94 });
		if (!readDataIDs.isEmpty()) {
			for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
				rawResults = response.getRawData();
				routineResults = rawResults.toString();
				//Remove all but results
				substring = routineResults.substring(21);
				routineResults = substring.replace(",","");
			}
		}    	
		return routineResults;
	}
	
	public ArrayList<Integer> decodeFD94() throws FdtCommsException {
		ArrayList<Integer> resultList = new ArrayList<Integer>();
		int i = 0;
		int multiplier = 1;
		int offset = 0;
		Integer value = null;

		// Reads FD94 afresh, so it holds the values after the routine.
		String resultsValue = readFD94();
		LOG.info("FD94 substring is: " + resultsValue);
		
		// Unlike interpretRoutineResults, the first eight fields sit at offsets 2, 8, … 44 (×10)
		// and the ninth at 48 with no scaling. Example: i = 1 reads chars 8..12.
		while (i < 9) {
			multiplier = (i == 8) ? 1 : 10;
			offset = (i == 8) ? 0 : 2;
			value = Integer.decode("0x" + (resultsValue.substring(0 + i * 6 + offset,4 + i * 6 + offset))) * multiplier;
			resultList.add(value);
			i++;
		}
		// The tenth entry is the status left by getRoutineResults.
		resultList.add(routineResults);
		return resultList;
	}
	
	/**
	 * This translates the negative response code to a message key and shows it in an error popup
	 * @param errorReason
	 */
	public void determineErrorReason(String errorReason) {
		// Matches two-character uppercase hex codes only. Any other text, including lowercase hex,
		// falls to the default and is shown raw as "Error: " followed by the text.
		String errorMessage = null;
		switch (errorReason) {
			case "36":
				errorMessage = "iocontrolfailure.exceedNumberOfAttempts";
				break;
			case "22":
				errorMessage = "iocontrolfailure.conditionsNotCorrect";
				break;
			case "35":
				errorMessage = "iocontrolfailure.invalidKey";
				break;
			case "37":
				errorMessage = "iocontrolfailure.requiredTimeDelayNotExpired";
				break;
			case "24":
				errorMessage = "iocontrolfailure.requestSequenceError";
				break;
			case "33":
				errorMessage = "iocontrolfailure.securityAccessDenied";
				break;
			case "31":
				errorMessage = "iocontrolfailure.requestOutOfRange";
				break;
			case "12":
			case "11":
				errorMessage = "iocontrolfailure.subfunction.notsupported";
				break;
			case "13":
				errorMessage = "iocontrolfailure.incorrectMessageLengthOrInvalidFormat";
				break;
			case "7E":
			case "7F":
				errorMessage = "iocontrolfailure.serviceNotSupportedInActiveSession";
				break;
			default:
				errorMessage = "Error: " + errorReason;
		}
		
		// Shows the mapped key, or the raw text, in an error popup.
		SimplePopupRunnable.showPopup("vcmm.error", new String[]{errorMessage}, "fdt.exit");
	}
	
	private void readAndCaptureAdditionalDids(Exception e)
	{
		// Each DID is read on its own so one failed read only loses that entry. The collected text
		// is logged as a snapshot with MEDIUM severity, where the start failure in
		// buildRoutineNormal uses HIGH.
		final String additionalDidResultsTitle = "0x22 Vehicle Snapshot\r\n";
		StringBuffer buffer = new StringBuffer();
		buffer.append(additionalDidResultsTitle);
		
		for (int didId : DieselDidConstants.getDidsToReadWithNrc22())
		{
			try
			{
				List<KeyedDataResponse<Did, DidValue>> readDataById = moduleController
						.readDidByIdentifier(new Integer[] { didId });

				buffer.append(parseDidResponse(readDataById));
			}
			catch (FdtCommsException exc)
			{
				LOG.error("Failed to read additional did: {} Error: {}", new Object[]{didId, exc.getMessage(), exc});
			}
		}
		
		AuthorLogUtil.createAuthorErrorLogSnapshot(dieselHPFT.getApplication(), buffer.toString(), e);
		AuthorLogUtil.storeApplicationError(dieselHPFT.getApplication(), e,
				ApplicationState.APP_ERROR, Severity.MEDIUM, ApplicationStateSubtype.SERVICE_31_ERROR);
	}
	
	private String parseDidResponse(List<KeyedDataResponse<Did, DidValue>> readDataById)
	{
		// Empty or null input adds nothing to the snapshot.
		if ((readDataById == null) || (readDataById.isEmpty()))
		{
			return "";
		}
		StringBuilder results = new StringBuilder();
		List<Signal> signalList = getSignalList();
		for (KeyedDataResponse<Did, DidValue> response : readDataById)
		{
			if ((response == null) || (response.getDataKeys() == null))
			{
				continue;
			}
			for (Did did : response.getDataKeys())
			{
				Signal signal = null;
				if (did == null)
				{
					continue;
				}
				// Takes the first cached signal whose getName() compares == to the DID number.
				// With a match the encoded value is converted by the comms service; otherwise its
				// plain toString is used.
				for (Signal s : signalList)
				{
					if (s.getName() == did.getNumber())
					{
						LOG.info("Signal found for did: {}", did.getNumber());
						signal = s;
						break;
					}
				}
				try
				{
					DidValue data = response.getData(did);
					
					String convertedVal = (signal!=null) 
							? dieselHPFT.getCommsService().getConvertedValueInString(signal, data.getEncodedValue()) 
									: data.getEncodedValue().toString();

					
					results.append("DidName: " + did.getName() + "\r\n" + "Response: " + convertedVal
							+ "\r\n");
				}
				catch (FdtCommsException | FordEtisRuntimeException | ComplexToolException e)
				{
					// A conversion failure drops only this DID's line.
					LOG.error("Failed to parse DID response for {}: {}", new Object[]{did, e.getMessage(), e});
				}
			}
		}
		
		return results.toString();
	}
	
	private MdlHelper getMdlHelper()
	{
		if (mdlHelper == null)
		{
			// Created on first use with the argument "GGDS" and reused after that.
			mdlHelper = CommandUtil.invokeCommand(new GetMdlHelper("GGDS"));
		}
		
		return mdlHelper;
	}
	
}
