/*
 * Supplies the DTC handling steps that the self-test runs for modules served by this strategy. It
 * builds DTCInfo, Dtc and snapshot inputs from the diagnostic service's DiagnosticTroubleCode, and
 * passes the rest to the network test results, selftest helpers, JMC translation, JMC cleared-DTC
 * checks and JMC session results. The SelfTestImpl given to the constructor is the shared state
 * behind these calls and supplies the all-CM-DTCs flag. createDTCInfo must run for a DTCInfo
 * before getSnapshotDtcValue or setDtcDetailsForDiagLink, since both read the number or failure
 * type it sets. Failure types are required, the diag link folds them into the DTC transform text,
 * and feedback DTCs carry the SAE code with an empty failure.
 */
package com.melbevan.fdt.application.selftest.specstrategy;

import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.FilterDTCDataForClearedStorage;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestSessionResults;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.model.Module;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class JMCGGDSSpec implements SpecExecStrategy {
	/**
	 * Session object set once in the constructor, used to reach network results, helpers and the
	 * all-CM-DTCs flag.
	 */
	private final SelfTestImpl selfTestImpl;

	public JMCGGDSSpec(SelfTestImpl selfTestImpl) {
		this.selfTestImpl = selfTestImpl;
	}

	@Override
	public void getDTCDetails(int moduleNodeAddress, MdxHelper mdxHelper, Dtc dTC, DTCInfo dtcInfo, DTC dtcFromEvis) {
		selfTestImpl.getNetworkTestResults().setDTCInfo(moduleNodeAddress, dtcInfo, dTC, dtcFromEvis);
	}

	@Override
	public void setExtDataRecordValues(DTCInfo dtcInfo, DTC dtc, SelftestUtil stUtil, int moduleNodeAddress) {
		// ext data not supported
	}

	@Override
	public void updateDTCDetails(DtcList dTCList, Module module, DTC dtc, DTCInfo dtcInfo) {
		selfTestImpl.getNetworkTestResults().updateDTCDetails(dTCList, module, dtc, dtcInfo);
	}

	@Override
	public boolean isSnapshotSupportsFakeMode() {
		return false;
	}

	@Override
	public void updateDTCswithSnapshotsForFakeMode(boolean isGGDSModule, List<DTCInfo> dtcInfoUpdated,
			List<DtcList> moduleDtcList) {
		// Nothing to be implemented here.
	}

	@Override
	public void getDTCFormat(int moduleAddr, DTCInfo dtcInfo) {
		// Both format methods in this class set an empty format, so either branch in the callers
		// gives the same result.
		dtcInfo.setDtcFormat("");
	}

	@Override
	public void setMode2StatusByteDesc(DiagnosticTroubleCode dspDTC, String specification, DTCInfo dtcInfo) {
		// A null status code leaves the status byte description as it was.
		if (null != dspDTC.getStatusCode()) {
			// The status code is read as hex text: "2F" becomes "0X2F", which Integer.decode reads
			// as 47; non-hex text makes decode throw NumberFormatException.
			String strStatusByte = MessageFormat.format("0X{0}",dspDTC.getStatusCode().trim());
			int statusByteValue = Integer.decode(strStatusByte);
			dtcInfo.setStatusByteDesc(statusByteValue);
		}
	}

	@Override
	public void getMode2SaeCode(DiagnosticTroubleCode dspDTC, String specification, DTCInfo dtcInfo, int moduleAddr) {
		// Upper-casing with Locale.US keeps the SAE code independent of the default locale.
		dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US));
		if(this.selfTestImpl.getIsAllCMDTCs()){
			this.getDTCFormat(moduleAddr, dtcInfo);
		} else{
			this.getModuleDTCFormat(moduleAddr, dtcInfo);
		}
	}

	@Override
	public void createDTCInfo(int moduleAddr, SelftestHelper selftestHelper, DiagnosticTroubleCode dspDTC,
			DTCInfo dtcInfo, Dtc dTC) {
		// Keeps the first four hex digits once spaces are removed: "C1 23 45" becomes "C123",
		// parsed as 0xC123 = 49443. Fewer than four characters throws
		// StringIndexOutOfBoundsException and non-hex digits throw NumberFormatException.
		int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);
		dtcInfo.setDtcNum(number);
		// The same number is stored on dtcInfo and on the Dtc, which is then attached to dtcInfo.
		dTC.setId(dspDTC.getDtcId());
		dTC.setNumber(number);
		dtcInfo.setDtc(dTC);

		// A failure type is always attached with an empty description; its number is set only when
		// the service reports one, e.g. "1A" becomes "0X1A" and Short.decode gives 26, while
		// values above 0X7FFF make Short.decode throw.
		DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
		failureType.setDescription("");
		if (null != dspDTC.getFailureType()) {
			String strFailType = MessageFormat.format("0X{0}", dspDTC.getFailureType().trim());
			failureType.setNumber(Short.decode(strFailType));
		}
		dtcInfo.setFailureType(failureType);
		// Same SAE code and format choice as getMode2SaeCode.
		dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US));
		if(this.selfTestImpl.getIsAllCMDTCs()){
			this.getDTCFormat(moduleAddr, dtcInfo);
		} else{
			this.getModuleDTCFormat(moduleAddr, dtcInfo);
		}
	}

	@Override
	public void setDTCInfo(int moduleAddr, SelftestHelper selftestHelper, DiagnosticTroubleCode dspDTC,
			DTCInfo dtcInfo, Dtc dTC) {
		selftestHelper.setDTCInfo(moduleAddr, dspDTC, dtcInfo, dTC);
	}

	@Override
	public boolean isFailureTypeRequiredInDtc() {
		return true;
	}

	@Override
	public void setDtcDetailsForDiagLink(DTCInfo dtcInfo, DTC firstDtc, DTC secondDtc) {
		// The transform is the SAE code plus the failure number as two uppercase hex digits:
		// "P0123" and 26 give "P01231A". Both DTCs get the same text, and their separate failure
		// type is cleared because the value now sits in that text.
		secondDtc.setDTCTransform(dtcInfo.getSaeCode() + String.format("%02X", dtcInfo.getFailureType().getNumber()));
		secondDtc.setDTCFailureType(null);
		firstDtc.setDTCTransform(dtcInfo.getSaeCode() + String.format("%02X", dtcInfo.getFailureType().getNumber()));
		firstDtc.setDTCFailureType(null);
	}

	@Override
	public void setExtendedDataRecordValues(DTCInfo dtcInfo) {
		// Nothing to be implemented here.
	}

	@Override
	public boolean isGGDSModuleForCommsPurposes() {
		return true;
	}

	@Override
	public void getOnDemandDtcInfo(MdxHelper mdxHelper, int moduleAddr, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo,
			Dtc dTC) {
		// On-demand DTCs go to the routine test service call helper reached through the session;
		// mdxHelper is not used.
		this.selfTestImpl.getSelftestHelper().getRoutineTestHelper().getRoutineTestServiceCallHelper().setDTCInfo(moduleAddr, dspDTC, dtcInfo, dTC);
	}

	@Override
	public void getSnapshotDtcValue(SelftestHelper selftestHelper, DTCInfo dtcInfo, int moduleNodeAddress,
			ModuleDTCInfo moduleDTCInfo, Module module, List<DTCSnapShotInput> dTCSnapShotInputList) {
		int dtcNumberHigh = 0;
		int dtcNumberLow = 0;
		int failureType = 0;

		 // Rebuilds the two DTC bytes from the stored number: 0xC123 formats as "C123", giving
		 // high 193 and low 35; %04X pads small numbers, so 0x0123 gives high 1. The split relies
		 // on the number fitting four hex digits, as createDTCInfo produces.
		 String saeCode = String.format(Locale.US, "%04X",dtcInfo.getDtcNum());

		 dtcNumberHigh = Integer.decode("0X"+saeCode.substring(0, 2));
		 dtcNumberLow = Integer.decode("0X"+saeCode.substring(2, 4));
		 // Reads the failure type number set by createDTCInfo.
		 failureType = dtcInfo.getFailureType().getNumber();

		// The GGDS flag is true only for a module spec of exactly "GGDS"; equals on the literal
		// gives false for a null spec.
		DTCSnapShotInput dTCSnapShotInput = new DTCSnapShotInput(moduleNodeAddress,
				selftestHelper.getStUtil().getVehicleNetworkValue(moduleNodeAddress, moduleDTCInfo.getNetworkType()), "GGDS".equals(module.getSpec()), dtcNumberHigh, dtcNumberLow, failureType);

		// The caller's list is changed in place, and an input the helper judges a duplicate is not
		// added again.
		if (!selftestHelper.isDuplicateDtc(dTCSnapShotInputList, dTCSnapShotInput)) {
			dTCSnapShotInputList.add(dTCSnapShotInput);
		}
	}

	@Override
	public String updateSnapshotSaecode(DTCInfo dtcInfo) {
		return dtcInfo.getSaeCode();
	}

	@Override
	public String getFormattedSnapshotSaecode(DiagnosticTroubleCode dspDTC) {
		return dspDTC.getFormattedCode().toUpperCase(Locale.US);
	}

	@Override
	public boolean isSupportsFailureType(DtcList dtclstItem) {
		// Support depends only on the test id, compared exactly, case included; a null id gives
		// false.
		return "0x0202".equals(dtclstItem.getTestId()) || "0x0282".equals(dtclstItem.getTestId())
			  || "CONT".equals(dtclstItem.getTestId()) || "HISTORICAL".equals(dtclstItem.getTestId())
			  || "MODEA".equals(dtclstItem.getTestId());
	}

	@Override
	public boolean issupportsStatusByteDesc(DtcList dtclstItem, DTCInfo dtcInfo) {
		// Status byte descriptions apply only to the CONT and HISTORICAL test ids.
		return "CONT".equals(dtclstItem.getTestId()) || "HISTORICAL".equals(dtclstItem.getTestId());
	}

	@Override
	public void setDtcNum(String saeCode, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtc) {
		// Feedback DTCs get an empty failure and the SAE code as their number, which
		// formatDtcValue reads back.
		dtc.setFailure("");
		dtc.setNum(saeCode);
	}

	@Override
	public void setIntermediateId(ModuleDTCInfo modDtc,
			com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtc, Dtc sourceDtc) {
		// Nothing to be implemented here.
	}

	@Override
	public String formatDtcValue(String dtcVal,
			com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtcData) {
		// Ignores dtcVal and builds the text from the feedback DTC: number "P0123" and status "08"
		// give "P0123:08".
		return dtcData.getNum()+":" +dtcData.getStatus();
	}

	@Override
	public void setSpecificationforFakedtcs(com.melbevan.etis.vehicle.beans.evis.DTC fakeDtc, DTCInfo dtcInfo) {
		// Nothing to be implemented here.
	}

	@Override
	public boolean isDtcFormat04(String dtcformat) {
		return false;
	}

	@Override
	public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData,
			DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
		// Descriptions come from the JMC translation, which also receives isResultData.
		selftestTranslation.getVWandJMCTranslatedValue(sortModuleTestData, dtcInfo, specificationName, testId, isClearedDtc, isResultData);
	}

	@Override
	public void checkDtcIsPresentInClearedList(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
			SortModuleTestData currentModule, List<DTC> sortClearedModuleTestData) {
		// Uses the JMC cleared-list check rather than the general one.
		filterDTCDataForClearedStorage.checkDtcIsPresentInClearedListForJmc(sortClearedModuleTestData,
				currentModule);
	}

	@Override
	public boolean checkIfDtcsAreCleared(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
			SortModuleTestData currentDtc, DTC dtc, boolean isNotPresent) {
		// The result is whatever the JMC cleared check reports for this DTC.
		return filterDTCDataForClearedStorage.checkJMCClearedDtcs(currentDtc,
				dtc, isNotPresent);
	}

	@Override
	public void setModuleDTCInfo(SelfTestSessionResults selfTestSessionResults,
			SortModuleTestData sortModuleTestData, ModuleDTCInfo moduleDTCInfo) {
		// Module DTC data is stored through the JMC variant of the session results.
		selfTestSessionResults.setJmcDTCInfo(sortModuleTestData, moduleDTCInfo);

	}

	@Override
	public void setDtcProtocol(SortModuleTestData sortModuleTestData,
			String protocol) {
		// Nothing to be implemented here.
	}

	@Override
	public void getModuleDTCFormat(int moduleAddr, DTCInfo dtcInfo) {
		dtcInfo.setDtcFormat("");
	}

}
