package com.melbevan.fdt.application.selftest.tests;

import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.printresult.PrintResultValues;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records tests that are not run. Each entry gets status "Not run" and an empty DTC list, so
 * passResultsToHmi reports it to the HMI as FAILED.
 */
public class SelftestNoRunHelper extends SelftestCommonHelper {
	private static final Logger LOG = LoggerFactory.getLogger(SelftestNoRunHelper.class);

	public SelftestNoRunHelper(SelfTestImpl stImpl) {
		super(stImpl);
	}

	/**
	 * Perform CMDTCs module test which is not-run
	 *
	 * @param module     is module
	 * @param modDtcs    is ModuleDTCInfo
	 * @return updated ModuleDTCInfo
	 */
	public ModuleDTCInfo startCONTTest(Module module, ModuleDTCInfo modDtcs) {
		LOG.info("Starting CMDTCs SelfTest....");
		DtcList dtcList = new DtcList();
		List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
		dtcList.setTestId("CONT");
		dtcList.setTestStatus("Not run");
		// Goes through prepareAndUpdateHMI, which appends this entry and reports it under "CONT".
		// The DTC list is empty, so the optional sort changes nothing.
		return prepareAndUpdateHMI(module, modDtcs, dtcList, dtcInfoList);
	}

	/**
	 * Perform Historical module test which is not-run
	 * @param module     is module
	 * @param modDtcs    is ModuleDTCInfo
	 * @return updated ModuleDTCInfo
	 */
	public ModuleDTCInfo startHISTORICALTest(Module module, ModuleDTCInfo modDtcs) {
		LOG.info("Starting Historical SelfTest....");
		// A module without a list gets a new one, which setModuleDtcList then attaches. Otherwise
		// this entry is appended after earlier tests.
		List<DtcList> dtcs = modDtcs.getModuleDtcList() == null ? new ArrayList<>() : modDtcs.getModuleDtcList();
		DtcList dtcList = new DtcList();
		dtcList.setTestId("HISTORICAL");
		List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
		dtcList.setTestStatus("Not run");
		dtcList.setDtcInfoList(dtcInfoList);
		dtcs.add(dtcList);
		modDtcs.setModuleDtcList(dtcs);
		// When all CMDTCs are selected, the entry is still recorded in modDtcs, but no status is
		// sent for this test on its own.
		if (!getSelfTestImpl().getIsAllCMDTCs()) {// To avoid individual test status
			passResultsToHmi(module, dtcList, dtcInfoList, "HISTORICAL");
		}
		return modDtcs;
	}
	/**
	 * Perform Snapshot test which is not-run
	 * @param module     is module
	 * @param modDtcs    is ModuleDTCInfo
	 * @return updated ModuleDTCInfo
	 */
	public ModuleDTCInfo startSNAPSHOTTest(Module module, ModuleDTCInfo modDtcs) {
		LOG.info("Starting Sanpshot SelfTest....");
		List<DtcList> dtcs = modDtcs.getModuleDtcList() == null ? new ArrayList<>() : modDtcs.getModuleDtcList();
		DtcList dtcList = new DtcList();
		dtcList.setTestId("SNAPSHOT");
		List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
		dtcList.setTestStatus("Not run");
		dtcList.setDtcInfoList(dtcInfoList);
		dtcs.add(dtcList);
		modDtcs.setModuleDtcList(dtcs);
		passResultsToHmi(module, dtcList, dtcInfoList, "SNAPSHOT");
		return modDtcs;
	}
	/**
	 * Perform MODE2 test
	 * 
	 * @param module     is module
	 * @param modDtcs    is ModuleDTCInfo
	 * @return updated ModuleDTCInfo
	 */
	public ModuleDTCInfo startMODE2Test(Module module, ModuleDTCInfo modDtcs) {
		LOG.info("Starting MODE2 SelfTest....");
		List<DtcList> dtcs = modDtcs.getModuleDtcList() == null ? new ArrayList<>() : modDtcs.getModuleDtcList();
		DtcList dtcList = new DtcList();
		dtcList.setTestId("MODE2");
		List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
		dtcList.setTestStatus("Not run");
		dtcList.setDtcInfoList(dtcInfoList);
		dtcs.add(dtcList);
		modDtcs.setModuleDtcList(dtcs);
		LOG.info(
				"Printing the  result  before sending to HMI for module  :: " + module.getAcronym() + "::for test ::"
						+ "MODE2");
		LOG.info(PrintResultValues.printRevisedTestResults(modDtcs.getModuleDtcList(), module.getAcronym()));
		passResultsToHmi(module, dtcList, dtcInfoList, "MODE2");
		
		return modDtcs;
	}
	
	/**
	 * Perform MODE7 test
	 * 
	 * @param module is module
	 * @param modDtcs is ModuleDTCInfo
	 * @return updated ModuleDTCInfo
	 */
	public ModuleDTCInfo startMODE7Test(Module module, ModuleDTCInfo modDtcs) {
		LOG.info("Starting MODE7 SelfTest....");
		List<DtcList> dtcs = modDtcs.getModuleDtcList() == null ? new ArrayList<>() : modDtcs.getModuleDtcList();
		DtcList dtcList = new DtcList();
		dtcList.setTestId("MODE7");
		List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
		dtcList.setTestStatus("Not run");
		dtcList.setDtcInfoList(dtcInfoList);
		dtcs.add(dtcList);
		modDtcs.setModuleDtcList(dtcs);
		LOG.info("Printing the  result  before sending to HMI for module  :: " + module.getAcronym()
				+ "::for test ::" + "MODE7");
		LOG.info(PrintResultValues.printRevisedTestResults(modDtcs.getModuleDtcList(), module.getAcronym()));
		passResultsToHmi(module, dtcList, dtcInfoList, "MODE7");

		return modDtcs;
	}

	/**
	 * Perform MODEA test which is not-run
	 * @param module     is module
	 * @param modDtcs    is ModuleDTCInfo
	 * @return updated ModuleDTCInfo
	 */
	public ModuleDTCInfo startMODEATest(Module module, ModuleDTCInfo modDtcs) {
		LOG.info("Starting MODE10 SelfTest....");
		List<DtcList> dtcs = modDtcs.getModuleDtcList() == null ? new ArrayList<>() : modDtcs.getModuleDtcList();
		DtcList dtcList = new DtcList();
		dtcList.setTestId("MODEA");
		List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
		dtcList.setTestStatus("Not run");
		dtcList.setDtcInfoList(dtcInfoList);
		dtcs.add(dtcList);
		modDtcs.setModuleDtcList(dtcs);
		LOG.info("Printing the  result  before sending to HMI for module  :: {} :: for test :: {}", module.getAcronym(),
				"MODEA");
		LOG.info(PrintResultValues.printRevisedTestResults(modDtcs.getModuleDtcList(), module.getAcronym()));
		passResultsToHmi(module, dtcList, dtcInfoList, "MODEA");

		return modDtcs;
	}
	/**
	 * Perform Routines test
	 * 
	 * @param module     is module
	 * @param modDtcs    is ModuleDTCInfo
	 * @return updated ModuleDTCInfo
	 */
	@SuppressFBWarnings("DM_CONVERT_CASE")
	public ModuleDTCInfo startRoutineTest(Module module, ModuleDTCInfo modDtcs) {
		// Read once here; a null value means no routine is selected.
		String routineValue = selfTestImpl.getRoutineValue();
		LOG.info("Starting routine SelfTest for the routine :::  " + routineValue + " on module :::"
				+ module.getAcronym());
		List<DtcList> dtcs = modDtcs.getModuleDtcList() == null ? new ArrayList<>() : modDtcs.getModuleDtcList();
		List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
		DtcList dtcList = new DtcList();
		dtcList.setTestId(routineValue);
		// Without a routine value nothing is run or sorted, no status is set, and dtcList keeps a
		// null test ID.
		if (routineValue != null) {
			dtcInfoList = startRoutineTestOnModule();
			dtcList.setTestStatus("Not run");
			String parameterValue = "";
			Parameter parameter = module.getParameter("SELF_TEST_MODULE_ORDERS_ITS_DTCS");
			if (parameter != null) {
				parameterValue = parameter.getValue();
			}
			if (parameterValue.isEmpty() || "false".equals(parameterValue)) {
				SelftestUtil.sortDtcListBasedOnMmlInfo(dtcInfoList);
			}
		}
		dtcList.setDtcInfoList(dtcInfoList);
		dtcs.add(dtcList);
		modDtcs.setModuleDtcList(dtcs);
		// The HMI gets the upper-cased ID while dtcList keeps the original case, e.g. "abc" is
		// stored and "ABC" is sent. toUpperCase uses the default locale, which is what the
		// suppressed DM_CONVERT_CASE warning refers to.
		passResultsToHmi(module, dtcList, dtcInfoList, routineValue != null ? routineValue.toUpperCase() : null);
		return modDtcs;
	}
	/**
	 * Perform the actual routine test on module
	 * @return List of DTCInfo
	 */
	private List<DTCInfo> startRoutineTestOnModule() {
		List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
		// Blocks the calling thread for 5000 ms, then always returns an empty list, so a routine
		// never yields DTCs.
		getSelfTestImpl().delayProcess(5000L);
		return dtcInfoList;
	}
	
	/**
	 * Perform the EXT routine test on module
	 * @return the unchanged ModuleDTCInfo
	 */
	public ModuleDTCInfo startEXTTest(Module module, ModuleDTCInfo modDtcs) {
		// Adds no entry to modDtcs and sends nothing to the HMI.
		LOG.info("Starting EXT routine... Implementation is in progress");
		return modDtcs;
	}

}
