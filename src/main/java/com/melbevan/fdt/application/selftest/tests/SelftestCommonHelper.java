/*
 * Turns self-test outcomes for a vehicle module into single-test HMI records and sends them
 * through either the local self-test implementation or the remote-diagnostic one, depending on
 * which constructor built the instance. Only the field given to that constructor is set and the
 * other stays null, so each sending method needs the matching constructor. prepareAndUpdateHMI
 * appends a test's DtcList to the module's running result list, sorts the DTCs when the module
 * does not order them itself, and reports the outcome. The remaining helpers inspect accumulated
 * DtcList entries for DTCs or a completed test.
 */
package com.melbevan.fdt.application.selftest.tests;

import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.printresult.PrintResultValues;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;
import com.melbevan.fdt.hmi.selftest.common.SelfTestType;
import com.melbevan.fdt.hmi.selftest.common.TestStatus;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Commonly used methods for all the tests implementation methods
 */
public class SelftestCommonHelper {

	private static final Logger LOG = LoggerFactory.getLogger(SelftestCommonHelper.class);

	protected SelfTestImpl selfTestImpl;
	protected Map<Integer, Boolean> allCmdtcsModuleMap = new HashMap<>();
	protected SelfTestRDImpl selfTestRDImpl;

	public SelftestCommonHelper(SelfTestImpl stImpl) {
		this.selfTestImpl = stImpl;
	}

	public SelftestCommonHelper(SelfTestRDImpl stRDImpl) {
		this.selfTestRDImpl = stRDImpl;
	}

	public SelfTestImpl getSelfTestImpl() {
		return selfTestImpl;
	}

	public Map<Integer, Boolean> getAllCmdtcsModuleMap() {
		return allCmdtcsModuleMap;
	}

	/* This method will be called after completion of every test */
	public void passResultsToHmi(Module module, DtcList dtcList, List<DTCInfo> dtcInfoList, String testID) {
		LOG.info("The test status set is :: " + dtcList.getTestStatus() + " for test::" + testID);
		// Also logs through selfTestImpl, so this overload works only on an instance built with
		// the local implementation.
		AuthorLogUtil.createAuthorLogInfo(selfTestImpl.getApplication(),
				"The test status set is :: " + dtcList.getTestStatus() + " for test::" + testID);
		TestStatus dtcStatus = null;
		// Exactly "Not run" maps to FAILED; any other status falls to the DTC check, so
		// "Completed" with two DTCs gives DTC_PRESENT and with none gives NO_DTC.
		if (dtcList.getTestStatus().equals("Not run")) {
			dtcStatus = TestStatus.FAILED;
		} else {
			dtcStatus = dtcInfoList.isEmpty() ? TestStatus.NO_DTC : TestStatus.DTC_PRESENT;
		}
		passResultsToHmi(module, testID, dtcStatus);
	}

	/*
	 * Passes the given test status of the module to the HMI
	 */

	public void passResultsToHmi(Module module, String testID, TestStatus dtcStatus) {
		SelfTestType testType = new SelfTestType();
		SelfTestModType modType = new SelfTestModType();
		testType.setTestStatus(dtcStatus);
		testType.setTestId(testID);
		// The test ID doubles as the description shown for the test.
		testType.setTestDesc(testID);
		List<SelfTestType> testTypeList = new ArrayList<SelfTestType>();
		testTypeList.add(testType);
		modType.setModuleName(module.getAcronym());
		modType.setPhysicalNetworkName(module.getNetworkType().toString());
		modType.setTestTypeList(testTypeList);
		// The skip flag is read from the implementation at send time, so each record carries its
		// current value.
		modType.setSkipUpcomingTests(selfTestImpl.isSkipFutureTests());
		selfTestImpl.passResultstoHMI(modType);
	}

	/**
	 * Method to get display precision
	 * 
	 * @param module module
	 * @return display precision
	 */
	public int getDisplayPrecision(Module module) {
		int defVal = 2;
		String param = CommonParamUtils.getModuleParameter(module, "DATALOGGER_DISPLAY_PRECISION");
		// An empty parameter yields the default of 2, while "3" parses to 3; a non-numeric value
		// makes parseInt throw NumberFormatException.
		return param.isEmpty() ? defVal : Integer.parseInt(param);
	}

	/**
	 * Update the Module DTC list with DTC information and pass to HMI
	 * 
	 * @param module     module
	 * @param modDtcs    ModuleDTCInfo
	 * @param dtcList    DtcList
	 * @param dtcInfoList list of DTCInfo
	 * @return updated ModuleDTCInfo
	 */
	protected ModuleDTCInfo prepareAndUpdateHMI(Module module, ModuleDTCInfo modDtcs, DtcList dtcList,
			List<DTCInfo> dtcInfoList) {
		String parameterValue = "";
		Parameter parameter = module.getParameter("SELF_TEST_MODULE_ORDERS_ITS_DTCS");
		if (parameter != null) {
			parameterValue = parameter.getValue();
		}

		// Sorting happens only when the parameter is missing, empty or exactly "false"; "true", or
		// any other text such as "FALSE", keeps the module's own DTC order.
		if (parameterValue.isEmpty() || "false".equals(parameterValue)) {
			SelftestUtil.sortDtcListBasedOnMmlInfo(dtcInfoList);
		}
		// Reusing the existing list lets results of earlier tests on the module accumulate, and
		// the setter below stores the new list when none existed.
		List<DtcList> dtcs = modDtcs.getModuleDtcList() == null ? new ArrayList<>() : modDtcs.getModuleDtcList();
		dtcList.setDtcInfoList(dtcInfoList);
		dtcs.add(dtcList);
		modDtcs.setModuleDtcList(dtcs);
		LOG.debug(
				"Printing the  result  before sending to HMI for module  :: " + module.getAcronym() + "::for test ::"
						+ "CONT");
		LOG.debug(PrintResultValues.printRevisedTestResults(modDtcs.getModuleDtcList(), module.getAcronym()));
		// Reported under "CONT" whatever test ID the DtcList itself carries.
		passResultsToHmi(module, dtcList, dtcInfoList, "CONT");
		return modDtcs;
	}

	public boolean isDTCsFound(List<DtcList> dtcLists) {
		boolean result = false;
		for (DtcList dtcList : dtcLists) {
			// Null entries are skipped and the loop stops at the first non-empty DTC list; an
			// empty input list returns false.
			if (dtcList != null && !dtcList.getDtcInfoList().isEmpty()) {
				result = true;
				break;
			}
		}
		return result;
	}

	public boolean isAtleastOneTestCompleted(ModuleDTCInfo modDtcsUpdated) {
		boolean bAtLeastOneTestSuccess = false;
		for (DtcList dtcList : modDtcsUpdated.getModuleDtcList()) {
			// Only the exact status "Completed" counts, so a list of only "Not run" entries
			// returns false.
			if (dtcList != null && dtcList.getTestStatus().equals("Completed")) {
				bAtLeastOneTestSuccess = true;
				break;
			}
		}
		return bAtLeastOneTestSuccess;
	}

	public SelfTestRDImpl getSelfTestRDImpl() {
		return selfTestRDImpl;
	}

	/**
	 * Same record as passResultsToHmi, but the skip flag and delivery come from the
	 * remote-diagnostic implementation.
	 */
	public void passRDResultsToHmi(Module module, String testID, TestStatus dtcStatus) {
		SelfTestType testType = new SelfTestType();
		SelfTestModType modType = new SelfTestModType();
		testType.setTestStatus(dtcStatus);
		testType.setTestId(testID);
		testType.setTestDesc(testID);
		List<SelfTestType> testTypeList = new ArrayList<SelfTestType>();
		testTypeList.add(testType);
		modType.setModuleName(module.getAcronym());
		modType.setPhysicalNetworkName(module.getNetworkType().toString());
		modType.setTestTypeList(testTypeList);
		modType.setSkipUpcomingTests(selfTestRDImpl.isSkipFutureTests());
		selfTestRDImpl.passResultstoHMI(modType);
		
	}
}
