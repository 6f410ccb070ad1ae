/*
 * Supplies the DTC handling that SpecHandler selects for "VW_GGDS_2". Much of it delegates to
 * objects reached through SelfTestImpl (network-test results, the all-CMDTC test, the self-test
 * helper) and to the translation and cleared-storage filters. Its own logic appends a two-digit
 * hex failure type to SAE codes, parses status bytes from hex text, splits DTC numbers into two
 * bytes for snapshot requests and reshapes codes for feedback records. The DTC format is set to an
 * empty string, and the fake-mode snapshot, fake-DTC specification and protocol hooks do nothing.
 */
package com.melbevan.fdt.application.selftest.specstrategy;

import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.FilterDTCDataForClearedStorage;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestSessionResults;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;
import java.util.Locale;

public class VWGGDS2Spec implements SpecExecStrategy {


    /**
     * Never reassigned; every delegating method reads its collaborators through this reference at
     * call time.
     */
    private final SelfTestImpl selfTestImpl;

    public VWGGDS2Spec(SelfTestImpl selfTestImpl) {
        this.selfTestImpl = selfTestImpl;
    }

    @Override
    public void getDTCDetails(int moduleNodeAddress, MdxHelper mdxHelper, Dtc dTC, DTCInfo dtcInfo, DTC dtcFromEvis) {
        // Non-permanent, non-mode2 DTCs use the VW-specific lookup when MDX data is available
        if (!dtcFromEvis.getDtcType().equals(DTCType.PERM) && !dtcFromEvis.getDtcType().equals(DTCType.MODE2)) {
            if (mdxHelper != null) {
                selfTestImpl.getNetworkTestResults().setDTCInfoforVW(moduleNodeAddress, mdxHelper, dtcInfo, dTC, dtcFromEvis);
            } else {
                selfTestImpl.getNetworkTestResults().setDTCInfo(moduleNodeAddress, dtcInfo, dTC, dtcFromEvis);
                dtcInfo.setSaeCode(Translator.getMessage("selftest.test.dtc.unknown"));
                selfTestImpl.getNetworkTestResults().addResponseF19EAndF1A2(moduleNodeAddress);
            }
        } else {
            selfTestImpl.getNetworkTestResults().setDTCInfo(moduleNodeAddress, dtcInfo, dTC, dtcFromEvis);
        }
    }

    @Override
    public void setExtDataRecordValues(DTCInfo dtcInfo, DTC dtc, SelftestUtil stUtil, int moduleNodeAddr) {
        // Extended data is read only for CMDTC and historical DTCs when enabled
        if ((dtc.getDtcType().equals(DTCType.CMDTC) || dtc.getDtcType().equals(DTCType.HISTORICAL))
                && Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_VW_EXTDATA))) {
            selfTestImpl.getNetworkTestResults().readExtendedData(dtcInfo, dtc);
        }
    }

    @Override
    public void updateDTCDetails(DtcList dTCList, Module module, DTC dtc, DTCInfo dtcInfo) {
        if (dtc.getDTCStatusBit() != null) {
            // The status bit is hex text, for example "2F" gives 47; text that is not hex throws
            // NumberFormatException.
            int statusByte = Integer.parseInt(dtc.getDTCStatusBit(), 16);
            dtcInfo.setStatusByteDesc(statusByte);
        }
        // A null type falls back to an empty string, so the test-id lookup still receives a
        // String.
        String dtcType = "";
        if (dtc.getDtcType() != null) {
            dtcType = dtc.getDtcType().toString();
        }
        dTCList.setTestId(selfTestImpl.getNetworkTestResults().getDtcType(dtcType));
        // A MODE2 code shorter than seven characters gets the failure type appended. For example,
        // transform " p0123 " with failure number 26 gives "P0123" + "1A" = "P01231A". getSaeCode
        // and, on this path, getFailureType must be non-null.
        if (DTCType.MODE2.equals(dtc.getDtcType()) && dtcInfo.getSaeCode().length() < 7) {
            String failuretype = String.format("%02X", dtcInfo.getFailureType().getNumber());
            dtcInfo.setSaeCode(dtc.getDTCTransform().trim().toUpperCase(Locale.US) + failuretype);
        }
    }

    @Override
    public boolean isSnapshotSupportsFakeMode() {
        return false;
    }

    @Override
    public void updateDTCswithSnapshotsForFakeMode(boolean isGGDSModule, List<DTCInfo> dtcInfoUpdated, List<DtcList> moduleDtcList) {

    }

    @Override
    public void getDTCFormat(int moduleAddr, DTCInfo dtcInfo) {
        // The format is always empty here, as in getModuleDTCFormat.
        dtcInfo.setDtcFormat("");
    }

    @Override
    public void setMode2StatusByteDesc(DiagnosticTroubleCode dspDTC, String specification, DTCInfo dtcInfo) {

        if (dspDTC.getStatusCode() != null) {
            String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
            // The "0X" prefix lets Integer.decode read the text as hex: " 08 " becomes "0X08",
            // which gives 8.
            int statusByteValue = Integer.decode(strStatusByte);
            dtcInfo.setStatusByteDesc(statusByteValue);
        }
    }

    @Override
    public void getMode2SaeCode(DiagnosticTroubleCode dspDTC, String specification, DTCInfo dtcInfo, int moduleAddr) {
        // "%02X" pads to two uppercase digits (5 gives "05"); numbers above 255 produce three or
        // more digits, for example 300 gives "12C".
        String failureType = String.format("%02X", dtcInfo.getFailureType().getNumber());
        dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US) + failureType);
        // Both branches set an empty DTC format in this class, so the all-CMDTC flag does not
        // change the outcome here.
        if (selfTestImpl.getIsAllCMDTCs()) {
            getDTCFormat(moduleAddr, dtcInfo);
        } else {
            getModuleDTCFormat(moduleAddr, dtcInfo);
        }
    }

    @Override
    public void createDTCInfo(int moduleAddr, SelftestHelper selftestHelper, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc ggdsDTC) {
        selftestHelper.createDTCInfo(moduleAddr, dspDTC, dtcInfo, ggdsDTC);
    }

    @Override
    public void setDTCInfo(int moduleAddr, SelftestHelper selftestHelper, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc ggdsDTC) {
        selftestHelper.createDTCInfo(moduleAddr, dspDTC, dtcInfo, ggdsDTC);
    }

    /**
     * True, matching the failure type that this class appends to SAE codes and transforms.
     */
    @Override
    public boolean isFailureTypeRequiredInDtc() {
        return true;
    }

    @Override
    public void setDtcDetailsForDiagLink(DTCInfo dtcInfo, DTC dtcCopy, DTC dtc) {
        // The failure type is folded into the transform string, and the separate failure-type
        // field is cleared on both the original and the copy.
        dtc.setDTCTransform(dtcInfo.getSaeCode() + String.format("%02X", dtcInfo.getFailureType().getNumber()));
        dtc.setDTCFailureType(null);
        dtcCopy.setDTCTransform(dtcInfo.getSaeCode() + String.format("%02X", dtcInfo.getFailureType().getNumber()));
        dtcCopy.setDTCFailureType(null);
    }

    @Override
    public void setExtendedDataRecordValues(DTCInfo dtcInfo) {
        selfTestImpl.getAllCMDTCTest().setExtDataRecordValues(dtcInfo);
    }

    @Override
    public boolean isGGDSModuleForCommsPurposes() {
        return true;
    }

    @Override
    public void getOnDemandDtcInfo(MdxHelper mdxHelper, int moduleAddr, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc dtc) {

        // With a null mdxHelper nothing is set, and dtcInfo keeps whatever it already held.
        if (mdxHelper != null) {
            selfTestImpl.getSelftestHelper().getRoutineTestHelper().getRoutineTestServiceCallHelper().setDTCInfoVw(mdxHelper, dspDTC, dtcInfo, dtc);
        }
    }

    @Override
    public void getSnapshotDtcValue(SelftestHelper selftestHelper, DTCInfo dtcInfo, int moduleNodeAddress, ModuleDTCInfo moduleDTCInfo, Module module, List<DTCSnapShotInput> dTCSnapShotInputList) {
        int dtcNumber1 = 0;
        int dtcNumber2 = 0;
        int failureType = 0;

        // The DTC number is formatted as at least four uppercase hex digits, and the first two
        // digit pairs become the two DTC bytes. For example, 0x1234 gives "1234", which gives 0x12
        // and 0x34. A value above 0xFFFF gives more digits, and only the leading four are read.
        String saeCode = String.format(Locale.US, "%04X", dtcInfo.getDtcNum());

        dtcNumber1 = Integer.decode("0X" + saeCode.substring(0, 2));
        dtcNumber2 = Integer.decode("0X" + saeCode.substring(2, 4));
        failureType = dtcInfo.getFailureType().getNumber();

        // The boolean argument is true only when the module's spec is exactly "GGDS".
        DTCSnapShotInput dTCSnapShotInput = new DTCSnapShotInput(moduleNodeAddress, selftestHelper.getStUtil().getVehicleNetworkValue(moduleNodeAddress, moduleDTCInfo.getNetworkType()),
                "GGDS".equals(module.getSpec()), dtcNumber1, dtcNumber2, failureType);

        // Inputs that the helper judges duplicates are skipped, so repeated calls build up a list
        // of distinct snapshot requests.
        if (!selftestHelper.isDuplicateDtc(dTCSnapShotInputList, dTCSnapShotInput)) {
            dTCSnapShotInputList.add(dTCSnapShotInput);
        }
    }

    @Override
    public String updateSnapshotSaecode(DTCInfo dtcInfo) {
        // The DTC id must contain "_" followed by hex. The part after the first "_" is reparsed
        // and written as lowercase hex with at least three digits, for example "DTC_00F" gives 15,
        // which gives "00f".
        return String.format("%03x", Integer.parseInt(dtcInfo.getDtc().getId().split("_")[1], 16));
    }

    @Override
    public String getFormattedSnapshotSaecode(DiagnosticTroubleCode dspDTC) {
        // Spaces are removed and the first six hex characters are parsed. For example "AB CD EF
        // 12" gives "ABCDEF12", then "ABCDEF", then "abcdef". Fewer than six characters throws
        // StringIndexOutOfBoundsException.
        int num = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 6), 16);
        return String.format("%03x", num);
    }

    @Override
    public boolean isSupportsFailureType(DtcList dtclstItem) {
        // Failure types are shown only for these five test ids; status-byte descriptions are shown
        // for just two of them.
        return "0x0202".equals(dtclstItem.getTestId()) || "0x0282".equals(dtclstItem.getTestId()) || "CONT".equals(dtclstItem.getTestId()) || "HISTORICAL".equals(dtclstItem.getTestId())
                || "MODEA".equals(dtclstItem.getTestId());
    }

    @Override
    public boolean issupportsStatusByteDesc(DtcList dtclstItem, DTCInfo dtcInfo) {
        return ("CONT".equals(dtclstItem.getTestId()) || "HISTORICAL".equals(dtclstItem.getTestId()));
    }

    @Override
    public void setDtcNum(String saeCode, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtc) {
        // The failure field is blanked, and the whole SAE code is stored as the DTC number.
        dtc.setFailure("");
        dtc.setNum(saeCode);
    }

    @Override
    public void setIntermediateId(ModuleDTCInfo modDtc, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtc, Dtc sourceDtc) {

        // The intermediate id is never left null: it falls back to an empty string when the source
        // DTC or its id is missing.
        if (sourceDtc != null && sourceDtc.getId() != null) {
            dtc.setIntermediateId(sourceDtc.getId());
        } else {
            dtc.setIntermediateId("");
        }
    }

    @Override
    public String formatDtcValue(String dtcVal, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtcData) {
        // dtcVal is ignored, and the result is always the stored number and status joined by a
        // colon.
        return dtcData.getNum() + ":" + dtcData.getStatus();
    }

    @Override
    public void setSpecificationforFakedtcs(DTC faultDtc, DTCInfo dtc) {

    }

    @Override
    public boolean isDtcFormat04(String dtcFormat) {
        return false;
    }

    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData moduleData, DTCInfo dtcInfo, String moduleName, String sourceTestId, boolean isClearedDtc, boolean isResultData) {
        // VW and JMC specifications share one translation routine.
        selftestTranslation.getVWandJMCTranslatedValue(moduleData, dtcInfo, moduleName, sourceTestId, isClearedDtc, isResultData);
    }

    @Override
    public void checkDtcIsPresentInClearedList(FilterDTCDataForClearedStorage filterDTCData, SortModuleTestData testData, List<DTC> clearedMod) {
        filterDTCData.checkDtcIsPresentInClearedListforVw(clearedMod, testData);
    }

    @Override
    public boolean checkIfDtcsAreCleared(FilterDTCDataForClearedStorage filterDTCData, SortModuleTestData testData, DTC cMdtcList, boolean isJMCClearedDtc) {
        return filterDTCData.checkVWClearedDtcs(testData, cMdtcList, isJMCClearedDtc);
    }

    @Override
    public void setModuleDTCInfo(SelfTestSessionResults testResult, SortModuleTestData moduleTestData, ModuleDTCInfo dtcInfo) {
        // Module DTC information is stored through the VW-specific setter on the session results.
        testResult.setVwDTCInfo(moduleTestData, dtcInfo);
    }

    @Override
    public void setDtcProtocol(SortModuleTestData testData, String protocol) {
        // Protocol is not in scope for VW
    }

    @Override
    public void getModuleDTCFormat(int moduleAddress, DTCInfo dtcInfo) {
        dtcInfo.setDtcFormat("");
    }
}
