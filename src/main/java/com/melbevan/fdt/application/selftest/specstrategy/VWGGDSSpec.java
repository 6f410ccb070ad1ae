/*
 * Supplies the spec-specific steps of the self-test DTC pipeline for GGDS modules. Most methods
 * hand work to the shared SelfTestImpl's network-test results, the self-test helper, the
 * translator or the cleared-storage filter, calling their VW-specific variants. SAE codes are
 * built by appending the failure type as two uppercase hex digits to the base code, and status
 * bytes are parsed from hex strings. Snapshot requests split the DTC number into two bytes and are
 * added to the caller's list only when they are not duplicates. Several methods return fixed
 * answers or set an empty DTC format.
 */
package com.melbevan.fdt.application.selftest.specstrategy;

import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.fdt.application.core.utils.Common;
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

/**
 *
 * Self test spec strategy for VW GGDS modules.
 *
 */
public class VWGGDSSpec implements SpecExecStrategy {
    /**
     * Shared self-test engine that receives delegated work through its network-test results,
     * helper and all-CMDTC test; it is assigned once in the constructor.
     */
    private final SelfTestImpl selfTestImpl;

    public VWGGDSSpec(SelfTestImpl selfTestImpl) {
        this.selfTestImpl = selfTestImpl;
    }

    @Override
    public void getDTCDetails(int moduleNodeAddress, MdxHelper mdxHelper, Dtc dTC, DTCInfo dtcInfo,
            DTC dtcFromEvis) {
        // PERM and MODE2 DTCs use the generic setDTCInfo, and all other types go through the MDX
        // path. getDtcType() is called without a null check, so dtcFromEvis must carry a type.
        if (!dtcFromEvis.getDtcType().equals(DTCType.PERM) && !dtcFromEvis.getDtcType()
                .equals(DTCType.MODE2)) {
            if (mdxHelper != null) {
                selfTestImpl.getNetworkTestResults()
                        .setDTCInfoforVW(moduleNodeAddress, mdxHelper, dtcInfo, dTC, dtcFromEvis);
            }
            else {
                // Without an MDX helper the generic info is filled first and its SAE code is then
                // replaced by the translated unknown text, so the order of these calls matters.
                selfTestImpl.getNetworkTestResults().setDTCInfo(moduleNodeAddress, dtcInfo, dTC, dtcFromEvis);
                dtcInfo.setSaeCode(Translator.getMessage(
                        "selftest.test.dtc.unknown"));
                selfTestImpl.getNetworkTestResults().addResponseF19EAndF1A2(moduleNodeAddress);
            }
        }
        else {
            selfTestImpl.getNetworkTestResults().setDTCInfo(moduleNodeAddress, dtcInfo, dTC, dtcFromEvis);
        }
    }

    @Override
    public void setExtDataRecordValues(DTCInfo dtcInfo, DTC dtc, SelftestUtil stUtil, int moduleNodeAddress) {

        // Extended data is read only for CMDTC or HISTORICAL codes when the ENABLE_VW_EXTDATA
        // property parses as true; Boolean.parseBoolean yields false for null or any text other
        // than "true" (case ignored).
        if ((dtc.getDtcType().equals(DTCType.CMDTC) || dtc.getDtcType().equals(DTCType.HISTORICAL)) && Boolean
                .parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_VW_EXTDATA))) {
            selfTestImpl.getNetworkTestResults().readExtendedData(dtcInfo, dtc);
        }
    }

    @Override
    public void updateDTCDetails(DtcList dTCList, Module module, DTC dtc, DTCInfo dtcInfo) {
        if (dtc.getDTCStatusBit() != null) {
            // The status bit string is hex, so "2F" gives 47; a non-hex string throws
            // NumberFormatException.
            int statusByte = Integer.parseInt(dtc.getDTCStatusBit(), 16);
            dtcInfo.setStatusByteDesc(statusByte);
        }
        // A missing type becomes the empty string before the test-id lookup.
        String dtcType = "";
        if (dtc.getDtcType() != null) {
            dtcType = dtc.getDtcType().toString();
        }
        dTCList.setTestId(selfTestImpl.getNetworkTestResults().getDtcType(dtcType));
        // The length check stops the failure type from being appended twice. Example: transform "
        // p0123 " with failure type 0x1A gives "P0123" + "1A" = "P01231A", seven characters.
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
    public void updateDTCswithSnapshotsForFakeMode(boolean isGGDSModule, List<DTCInfo> dtcInfoUpdated,
            List<DtcList> moduleDtcList) {
    }

    @Override
    public void getDTCFormat(int moduleAddr, DTCInfo dtcInfo) {
        // These modules carry no DTC format string.
        dtcInfo.setDtcFormat("");
    }

    @Override
    public void setMode2StatusByteDesc(DiagnosticTroubleCode dspDTC, String specification, DTCInfo dtcInfo) {
        if (dspDTC.getStatusCode() != null) {
            // Integer.decode accepts the "0X" prefix, so status code " 2f " becomes "0X2f" and
            // then 47; trim() keeps surrounding spaces from causing a NumberFormatException.
            String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
            int statusByteValue = Integer.decode(strStatusByte);
            dtcInfo.setStatusByteDesc(statusByteValue);
        }
    }

    @Override
    public void getMode2SaeCode(DiagnosticTroubleCode dspDTC, String specification,
            DTCInfo dtcInfo, int moduleAddr) {
        // The failure type is appended here without the length check used in updateDTCDetails,
        // e.g. "U0100" with failure type 0x87 gives "U010087".
        String failureType = String.format("%02X", dtcInfo.getFailureType().getNumber());
        dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US) + failureType);
        // The format step depends on whether all-CMDTCs mode is active, though both variants in
        // this class set an empty format.
        if (selfTestImpl.getIsAllCMDTCs()) {
            getDTCFormat(moduleAddr, dtcInfo);
        }
        else {
            getModuleDTCFormat(moduleAddr, dtcInfo);
        }
    }

    @Override
    public void createDTCInfo(int moduleAddr, SelftestHelper selftestHelper,
            DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc dTC) {
        // Both creation paths delegate identically to the helper.
        selftestHelper.createDTCInfo(moduleAddr, dspDTC, dtcInfo, dTC);
    }

    @Override
    public void setDTCInfo(int moduleAddr, SelftestHelper selftestHelper, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo,
            Dtc dTC) {
        selftestHelper.createDTCInfo(moduleAddr, dspDTC, dtcInfo, dTC);
    }

    @Override
    public boolean isFailureTypeRequiredInDtc() {
        return true;
    }

    @Override
    public void setDtcDetailsForDiagLink(DTCInfo dtcInfo, DTC code, DTC code1) {
        // Both DTC objects receive the SAE code plus two hex failure digits, and their separate
        // failure type is cleared, so the failure type survives only inside the transform string.
        code1.setDTCTransform(
                dtcInfo.getSaeCode() + String.format("%02X", dtcInfo.getFailureType().getNumber()));
        code1.setDTCFailureType(null);
        code.setDTCTransform(
                dtcInfo.getSaeCode() + String.format("%02X", dtcInfo.getFailureType().getNumber()));
        code.setDTCFailureType(null);
    }

    @Override
    public void setExtendedDataRecordValues(DTCInfo dtcInfo) {
        // Delegates to the all-CMDTC test held by the shared engine.
        selfTestImpl.getAllCMDTCTest().setExtDataRecordValues(dtcInfo);
    }

    @Override
    public boolean isGGDSModuleForCommsPurposes() {
        return true;
    }

    @Override
    public void getOnDemandDtcInfo(MdxHelper mdxHelper, int moduleAddr,
            DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc dTC) {
        // When no MDX helper is present, dtcInfo is left untouched.
        if (mdxHelper != null) {
            selfTestImpl.getSelftestHelper().getRoutineTestHelper()
                    .getRoutineTestServiceCallHelper()
                    .setDTCInfoVw(mdxHelper, dspDTC, dtcInfo, dTC);
        }
    }

    @Override
    public void getSnapshotDtcValue(SelftestHelper selftestHelper, DTCInfo dtcInfo, int moduleNodeAddress,
            ModuleDTCInfo moduleDTCInfo, Module module, List<DTCSnapShotInput> dTCSnapShotInputList) {
        int dtcNumber1 = 0;
        int dtcNumber2 = 0;
        int failureType = 0;
        // "%04X" pads to at least four hex digits. Example: 0x1A2B gives "1A2B", so dtcNumber1 is
        // 0x1A = 26 and dtcNumber2 is 0x2B = 43. Values above 0xFFFF produce longer strings, and
        // only the first four digits are read.
        String saeCode = String.format(Locale.US, "%04X", dtcInfo.getDtcNum());
        dtcNumber1 = Integer.decode("0X" + saeCode.substring(0, 2));
        dtcNumber2 = Integer.decode("0X" + saeCode.substring(2, 4));
        failureType = dtcInfo.getFailureType().getNumber();
        // The GGDS flag is true only when the module spec equals "GGDS" exactly.
        DTCSnapShotInput dTCSnapShotInput = new DTCSnapShotInput(moduleNodeAddress,
                selftestHelper.getStUtil()
                        .getVehicleNetworkValue(moduleNodeAddress, moduleDTCInfo.getNetworkType()),
                "GGDS".equals(module.getSpec()),
                dtcNumber1, dtcNumber2, failureType);
        // The helper decides what counts as a duplicate, so the list gains at most one entry per
        // distinct input.
        if (!selftestHelper.isDuplicateDtc(dTCSnapShotInputList, dTCSnapShotInput)) {
            dTCSnapShotInputList.add(dTCSnapShotInput);
        }

    }

    @Override
    public String updateSnapshotSaecode(DTCInfo dtcInfo) {
        // The id must contain an underscore. The text after the first underscore is parsed as hex
        // and reprinted in lowercase, padded to three digits, e.g. "X_1A" gives 26 and then "01a".
        return String.format("%03x", Integer.parseInt(dtcInfo.getDtc().getId().split("_")[1], 16));
    }
    
    @Override
    public String getFormattedSnapshotSaecode(DiagnosticTroubleCode dspDTC) {
        // Spaces are removed first and the first six characters are read as hex, e.g. "12 34 56
        // 78" gives "123456" and then 0x123456. Fewer than six characters throws
        // StringIndexOutOfBoundsException.
        int num = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 6), 16);
        return String.format("%03x", num);
    }

    @Override
    public boolean isSupportsFailureType(DtcList dtclstItem) {
        // Exactly five test ids report failure-type support; the comparison is case-sensitive.
        return "0x0202".equals(dtclstItem.getTestId()) || "0x0282".equals(dtclstItem.getTestId()) ||
                "CONT".equals(dtclstItem.getTestId()) ||
                "HISTORICAL".equals(dtclstItem.getTestId()) ||
                "MODEA".equals(dtclstItem.getTestId());
    }

    @Override
    public boolean issupportsStatusByteDesc(DtcList dtclstItem, DTCInfo dtcInfo) {
        // Only the CONT and HISTORICAL test ids qualify, and dtcInfo is not consulted.
        return "CONT".equals(dtclstItem.getTestId()) ||
                "HISTORICAL".equals(dtclstItem.getTestId());
    }

    @Override
    public void setDtcNum(String saeCode,
            com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtc) {
        // The failure field is blanked and the whole SAE code string becomes the number.
        dtc.setFailure("");
        dtc.setNum(saeCode);
    }

    @Override
    public void setIntermediateId(ModuleDTCInfo modDtc,
            com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtc, Dtc sourceDtc) {
        // Falls back to the empty string when there is no source DTC or it has no id.
        if (sourceDtc != null && sourceDtc.getId() != null) {
            dtc.setIntermediateId(sourceDtc.getId());
        }
        else {
            dtc.setIntermediateId("");
        }
    }

    @Override
    public String formatDtcValue(String dtcVal,
            com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtcData) {

        // dtcVal is ignored, and the value is always "num:status" taken from dtcData.
        return dtcData.getNum() + ":" + dtcData.getStatus();
    }

    @Override
    public void setSpecificationforFakedtcs(DTC dtc, DTCInfo dtcInfo) {
        // Only on a fake connection, and only for transform "B2000", is the category forced to
        // VW_GGDS. The transform is dereferenced without a null check.
        if (Common.checkFakeConnection() && dtc.getDTCTransform().equals("B2000")) {
            dtcInfo.setSpecificationCategory("VW_GGDS");
        }
    }
    
    @Override
    public boolean isDtcFormat04(String dtcFormat) {
        return false;
    }
    
    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData,
            DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // Translation uses the shared VW/JMC routine.
        selftestTranslation.getVWandJMCTranslatedValue(sortModuleTestData, dtcInfo,
                specificationName, testId, isClearedDtc, isResultData);
        
    }

    @Override
    public void checkDtcIsPresentInClearedList(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
            SortModuleTestData currentModule, List<DTC> sortClearedModuleTestData) {
        // The cleared-list check uses the VW-specific filter.
        filterDTCDataForClearedStorage.checkDtcIsPresentInClearedListforVw(sortClearedModuleTestData,
                currentModule);
        
    }
    

    @Override
    public boolean checkIfDtcsAreCleared(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
            SortModuleTestData currentDtc, DTC dtc, boolean isNotPresent) {
        // The result comes directly from the VW-specific cleared-DTC check.
        return filterDTCDataForClearedStorage.checkVWClearedDtcs(currentDtc, dtc, isNotPresent);
        
    }

    @Override
    public void setModuleDTCInfo(SelfTestSessionResults selfTestSessionResults, SortModuleTestData sortModuleTestData,
            ModuleDTCInfo moduleDTCInfo) {
        // Module DTC info is stored through the VW-specific session setter.
        selfTestSessionResults.setVwDTCInfo(sortModuleTestData, moduleDTCInfo);
        
    }

    @Override
    public void setDtcProtocol(SortModuleTestData sortModuleTestData, String protocol) {
        //No need to set protocol for VW
    }
    
    @Override
    public void getModuleDTCFormat(int moduleAddr, DTCInfo dtcInfo) {
        // Matches getDTCFormat, so either branch in getMode2SaeCode leaves an empty format.
        dtcInfo.setDtcFormat("");
    }

}
