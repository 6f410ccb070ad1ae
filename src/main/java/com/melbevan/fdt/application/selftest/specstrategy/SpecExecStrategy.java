/*
 * Declares the per-specification operations that self-test code calls to build, format, translate
 * and filter DTC records, so each vehicle specification can supply its own handling.
 * Implementations are obtained from SpecHandler by specification name. Most methods fill in a
 * DTCInfo, DtcList, feedback Dtc or snapshot input list that the caller passes, rather than
 * returning a value. The boolean queries let callers branch on what a specification supports, such
 * as failure types, status-byte descriptions or fake-mode snapshots.
 */
package com.melbevan.fdt.application.selftest.specstrategy;

import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.vehicle.beans.evis.DTC;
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

/// <summary>
/// Interface defines Standardized methods for respective DTC Information Properties
/// </summary>

public interface SpecExecStrategy {
    /**
     * Fills dtcInfo from both the runtime MDX Dtc and the evis DTC bean for the module at
     * nodeaddr; in VWGGDS2Spec a null mdxHelper selects a fallback that marks the SAE code as
     * unknown.
     */
    void getDTCDetails(int nodeaddr, MdxHelper mdxHelper, Dtc currentDTC, DTCInfo dtcInfo, DTC GGDSdtc);

    void setExtDataRecordValues(DTCInfo dtcInfo, DTC dtc, SelftestUtil util, int moduleNodeAddr);

    void updateDTCDetails(DtcList dtcItemList, Module module, DTC currentGGDSDTC, DTCInfo dtcInfo);

    boolean isSnapshotSupportsFakeMode();

    /**
     * Paired with isSnapshotSupportsFakeMode; VWGGDS2Spec returns false there and leaves this
     * method empty.
     */
    void updateDTCswithSnapshotsForFakeMode(boolean isGGDSModule, List<DTCInfo> snapShotDtcList, List<DtcList> moduleDtcList);

    void getDTCFormat(int nodeAddr, DTCInfo dtcInfo);

    void setMode2StatusByteDesc(DiagnosticTroubleCode dspDTC, String legacyModeDtc, DTCInfo dtcInfo);

    void getMode2SaeCode(DiagnosticTroubleCode dspDTC, String mode2DtcValue, DTCInfo dtcInfo, int moduleNodeAddress);

    /**
     * VWGGDS2Spec routes both this method and setDTCInfo to the same helper call.
     */
    void createDTCInfo(int moduleAddr, SelftestHelper SelftestHelper, DiagnosticTroubleCode dtc, DTCInfo dtcInfo, Dtc ggdsDTC);

    void setDTCInfo(int moduleAddr, SelftestHelper SelftestHelper, DiagnosticTroubleCode dtc, DTCInfo dtcInfo, Dtc ggdsDTC);

    boolean isFailureTypeRequiredInDtc();

    void setDtcDetailsForDiagLink(DTCInfo dtcInfo, DTC dtcCopy, DTC dtc);

    void setExtendedDataRecordValues(DTCInfo dtcInfo);

    boolean isGGDSModuleForCommsPurposes();

    void getOnDemandDtcInfo(MdxHelper mdxHelper, int moduleAddress, DiagnosticTroubleCode diagnosticTroubleCode, DTCInfo dtcInfo, Dtc dtc);

    void getSnapshotDtcValue(SelftestHelper selftestHelper, DTCInfo dtcInfo, int moduleNodeAddress, ModuleDTCInfo moduleDTCInfo, Module module, List<DTCSnapShotInput> dtcSnapShotInput);

    /**
     * Returns the SAE code text used for snapshot matching, derived from the DTC already held in
     * dtcInfo.
     */
    String updateSnapshotSaecode(DTCInfo dtcInfo);

    String getFormattedSnapshotSaecode(DiagnosticTroubleCode dspDTC);

    boolean isSupportsFailureType(DtcList dtcList);

    boolean issupportsStatusByteDesc(DtcList dtclstItem, DTCInfo dtcInfo);

    /**
     * The feedback Dtc is fully qualified because its simple name clashes with the imported
     * runtime Dtc type.
     */
    void setDtcNum(String saeCode, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtc);

    void setIntermediateId(ModuleDTCInfo moduleDTCInfo, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtcMdx, Dtc sourceDtc);

    String formatDtcValue(String dtcValue, com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc dtcData);

    void setSpecificationforFakedtcs(DTC faultDtc, DTCInfo dtc);

    boolean isDtcFormat04(String dtcFormat);

    void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData moduleData, DTCInfo dtcInfo, String moduleName, String sourceTestId, boolean currentDtcUpdated, boolean jmcFaultDtcListPresent);

    void checkDtcIsPresentInClearedList(FilterDTCDataForClearedStorage filterDTCData, SortModuleTestData testData, List<DTC> clearedMod);

    /**
     * Returns whether the DTC counts as cleared for the module test data, letting each
     * specification use its own cleared-DTC check.
     */
    boolean checkIfDtcsAreCleared(FilterDTCDataForClearedStorage filterDTCData, SortModuleTestData testData, DTC cMdtcList, boolean isJMCClearedDtc);

    void setModuleDTCInfo(SelfTestSessionResults testResult, SortModuleTestData moduleTestData, ModuleDTCInfo dtcInfo);

    void setDtcProtocol(SortModuleTestData testData, String protocol);

    void getModuleDTCFormat(int moduleAddress, DTCInfo dtcInfo);

}
