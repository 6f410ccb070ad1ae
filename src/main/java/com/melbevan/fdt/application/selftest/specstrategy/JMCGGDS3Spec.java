/*
 * Implements SpecExecStrategy for a GGDS-style module specification, leaning on the shared
 * SelfTestImpl and its helpers for most of the work. A DTC reported by the module becomes a
 * DTCInfo in createDTCInfo: the first four hex characters give the code number, an optional hex
 * failure code gives the failure type, and the SAE code is upper-cased. getSnapshotDtcValue
 * depends on that stored number and failure type to build a two-byte snapshot request, skipping
 * duplicates. The remaining overrides return fixed flags, pick test IDs for failure-type and
 * status display, and hand translation and cleared-DTC checks to GGDS-specific routines.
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

import java.util.List;
import java.util.Locale;

public class JMCGGDS3Spec implements SpecExecStrategy {

    /**
     * Holds the self-test state whose network results, all-CM-DTCs flag and helper chain the
     * methods below rely on.
     */
    private final SelfTestImpl selfTestImpl;

    public JMCGGDS3Spec(SelfTestImpl selfTestImpl) {
        this.selfTestImpl = selfTestImpl;
    }

    @Override
    public void getDTCDetails(int moduleNodeAddress, MdxHelper mdxHelper, Dtc dTC, DTCInfo dtcInfo, DTC dtcFromEvis) {
        // Delegates DTC detail filling to the shared network test results; the MDX helper argument
        // is ignored.
        selfTestImpl.getNetworkTestResults().setDTCInfo(moduleNodeAddress, dtcInfo, dTC, dtcFromEvis);
    }

    @Override
    public void setExtDataRecordValues(DTCInfo dtcInfo, DTC dtc, SelftestUtil stUtil, int moduleNodeAddress) {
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
    public void updateDTCswithSnapshotsForFakeMode(boolean isGGDSModule, List<DTCInfo> dtcInfoUpdated, List<DtcList> moduleDtcList) {
    }

    @Override
    public void getDTCFormat(int moduleAddr, DTCInfo dtcInfo) {
        dtcInfo.setDtcFormat("");
    }

    @Override
    public void setMode2StatusByteDesc(DiagnosticTroubleCode dspDTC, String specification, DTCInfo dtcInfo) {
        // Without a status code nothing is set. With one, the trimmed text gets a "0X" prefix and
        // is decoded as hex, so "08" yields 8; malformed text throws NumberFormatException.
        if (dspDTC.getStatusCode() != null) {
            String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
            int statusByteValue = Integer.decode(strStatusByte);
            dtcInfo.setStatusByteDesc(statusByteValue);
        }
    }

    @Override
    public void getMode2SaeCode(DiagnosticTroubleCode dspDTC, String specification, DTCInfo dtcInfo, int moduleAddr) {
        // Upper-casing uses Locale.US so the result does not depend on the platform's default
        // locale.
        dtcInfo.setSaeCode(dspDTC.getFormattedCode()
                .toUpperCase(Locale.US));
        // Either branch leaves an empty DTC format, since getDTCFormat and getModuleDTCFormat here
        // behave alike.
        if (selfTestImpl.getIsAllCMDTCs()) {
            getDTCFormat(moduleAddr, dtcInfo);
        } else {
            getModuleDTCFormat(moduleAddr, dtcInfo);
        }
    }

    @Override
    public void createDTCInfo(int moduleAddr, SelftestHelper selftestHelper, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc dTC) {
        // Removes spaces and parses the leading four characters as hex. For example, "P0 42 0F"
        // would throw because 'P' is not hex, while "04 20 0F" gives "0420" and 1056; input
        // shorter than four characters throws StringIndexOutOfBoundsException.
        int number = Integer.parseInt(dspDTC.getCodeAsString()
                .replace(" ", "")
                .substring(0, 4), 16);
        dtcInfo.setDtcNum(number);

        // The Dtc receives the module's DTC id and the parsed number before being attached to
        // dtcInfo.
        dTC.setId(dspDTC.getDtcId());
        dTC.setNumber(number);
        dtcInfo.setDtc(dTC);

        // The failure type always exists on dtcInfo afterwards, but its number is assigned only
        // for a non-null failure code, so "13" decodes to 19; anything beyond 0x7FFF overflows
        // Short.decode and throws.
        DtcFailureType dtcFailureType = ProxyMdxObject.createProxy(DtcFailureType.class);
        dtcFailureType.setDescription("");
        if (dspDTC.getFailureType() != null) {
            String strFailType = "0X" + dspDTC.getFailureType().trim();
            dtcFailureType.setNumber(Short.decode(strFailType));
        }
        dtcInfo.setFailureType(dtcFailureType);
        // Repeats the SAE code and format steps of getMode2SaeCode.
        dtcInfo.setSaeCode(dspDTC.getFormattedCode()
                .toUpperCase(Locale.US));
        if (selfTestImpl.getIsAllCMDTCs()) {
            getDTCFormat(moduleAddr, dtcInfo);
        } else {
            getModuleDTCFormat(moduleAddr, dtcInfo);
        }
    }

    @Override
    public void setDTCInfo(int moduleAddr, SelftestHelper selftestHelper, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc dTC) {
        selftestHelper.setDTCInfo(moduleAddr, dspDTC, dtcInfo, dTC);
    }

    @Override
    public boolean isFailureTypeRequiredInDtc() {
        return false;
    }

    @Override
    public void setDtcDetailsForDiagLink(DTCInfo dtcInfo1, DTC code, DTC code1) {
    }

    @Override
    public void setExtendedDataRecordValues(DTCInfo dtcInfo) {
    }

    @Override
    public boolean isGGDSModuleForCommsPurposes() {
        // Always true for this spec.
        return true;
    }

    @Override
    public void getOnDemandDtcInfo(MdxHelper mdxHelper, int moduleAddr, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc dTC) {
        // Hands on-demand DTC details to the routine test service call helper; mdxHelper plays no
        // part.
        selfTestImpl.getSelftestHelper()
                .getRoutineTestHelper()
                .getRoutineTestServiceCallHelper()
                .setDTCInfo(moduleAddr, dspDTC, dtcInfo, dTC);
    }

    @Override
    public void getSnapshotDtcValue(SelftestHelper selftestHelper, DTCInfo dtcInfo, int moduleNodeAddress, ModuleDTCInfo moduleDTCInfo1, Module module1,
                                    List<DTCSnapShotInput> dTCSnapShotInputList) {
        int dtcNumber1 = 0;
        int dtcNumber2 = 0;
        int failureType = 0;

        // Rebuilds two bytes from the DTC number via four hex digits, so 1056 becomes "0420",
        // giving 0x04 (4) and 0x20 (32).
        String saeCode = String.format(Locale.US, "%04X", dtcInfo.getDtcNum());
        dtcNumber1 = Integer.decode("0X" + saeCode.substring(0, 2));
        dtcNumber2 = Integer.decode("0X" + saeCode.substring(2, 4));
        // dtcInfo must already carry a failure type, as createDTCInfo guarantees.
        failureType = dtcInfo.getFailureType()
                .getNumber();
        // The GGDS flag is true only when the module spec equals "GGDS" exactly; the network value
        // depends on the node address and the module's network type.
        DTCSnapShotInput dTCSnapShotInput = new DTCSnapShotInput(moduleNodeAddress,
                selftestHelper.getStUtil()
                        .getVehicleNetworkValue(moduleNodeAddress, moduleDTCInfo1.getNetworkType()),
                "GGDS".equals(module1.getSpec()), dtcNumber1, dtcNumber2, failureType);
        // Adds the input to the caller's list only when the helper does not find it already
        // present.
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
        return dspDTC.getFormattedCode()
                .toUpperCase(Locale.US);
    }

    @Override
    public boolean isSupportsFailureType(DtcList dtclstItem) {
        // Exact, case-sensitive test ID comparison; only these five IDs report failure-type
        // support.
        return "0x0202".equals(dtclstItem.getTestId()) || "0x0282".equals(dtclstItem.getTestId())
                       || "CONT".equals(dtclstItem.getTestId()) || "HISTORICAL".equals(dtclstItem.getTestId())
                       || "MODEA".equals(dtclstItem.getTestId());
    }

    @Override
    public boolean issupportsStatusByteDesc(DtcList dtclstItem, DTCInfo dtcInfo) {
        // Status byte descriptions apply only to the CONT and HISTORICAL test IDs, whatever
        // dtcInfo holds.
        return ("CONT".equals(dtclstItem.getTestId()) || "HISTORICAL".equals(dtclstItem.getTestId()));
    }

    @Override
    public void setDtcNum(String saeCode, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtc) {
    }

    @Override
    public void setIntermediateId(ModuleDTCInfo modDtc, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtc, Dtc sourceDtc) {
    }

    @Override
    public String formatDtcValue(String dtcVal, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtcData) {
        // Produces value, colon, failure, dash, status; "0420" with failure "13" and status "08"
        // becomes "0420:13-08".
        return dtcVal + ":" + dtcData.getFailure() + "-" + dtcData.getStatus();
    }

    @Override
    public void setSpecificationforFakedtcs(DTC dtc, DTCInfo dtcInfo) {
    }

    @Override
    public boolean isDtcFormat04(String dtcFormat) {
        return false;
    }

    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData, DTCInfo dtcInfo,
                                  String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // Always uses the GGDS translation, forwarding the specification name, test ID and cleared
        // flag.
        selftestTranslation.getGGDSTranslatedValue(sortModuleTestData, dtcInfo, specificationName, testId, isClearedDtc);
    }

    @Override
    public void checkDtcIsPresentInClearedList(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage, SortModuleTestData currentModule,
                                               List<DTC> sortClearedModuleTestData) {
        // The cleared list is passed before the current module, opposite to this method's
        // parameter order.
        filterDTCDataForClearedStorage.checkDtcIsPresentInClearedList(sortClearedModuleTestData, currentModule);
    }

    @Override
    public boolean checkIfDtcsAreCleared(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage, SortModuleTestData currentDtc, DTC dtc,
                                         boolean isNotPresent) {
        return filterDTCDataForClearedStorage.checkClearedDtcs(currentDtc, dtc, isNotPresent);
    }

    @Override
    public void setModuleDTCInfo(SelfTestSessionResults selfTestSessionResults, SortModuleTestData sortModuleTestData, ModuleDTCInfo moduleDTCInfo) {

        selfTestSessionResults.setDTCInfo(sortModuleTestData, moduleDTCInfo);
    }

    @Override
    public void setDtcProtocol(SortModuleTestData sortModuleTestData, String protocol) {
    }

    @Override
    public void getModuleDTCFormat(int moduleAddr, DTCInfo dtcInfo) {
        // Identical to getDTCFormat, so the stored format is empty either way.
        dtcInfo.setDtcFormat("");
    }

}
