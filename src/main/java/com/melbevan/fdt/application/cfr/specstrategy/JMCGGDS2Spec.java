/*
 * Handles "JMC_GGDS_2" by forwarding DTC description requests to the GGDS translation routine,
 * keeping the caller's specification name rather than remapping it the way GGDSSpec does.
 */
package com.melbevan.fdt.application.cfr.specstrategy;

import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

public class JMCGGDS2Spec implements SpecExecStrategy {
    private final CFRUploadImpl cfrUpload;

    public JMCGGDS2Spec(CFRUploadImpl cfrUpload) {
        this.cfrUpload = cfrUpload;
    }

    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // isResultData is not passed on here. Only sortModuleTestData, dtcInfo, specificationName,
        // testId and isClearedDtc reach the routine.
        selftestTranslation.getGGDSTranslatedValue(sortModuleTestData, dtcInfo, specificationName, testId, isClearedDtc);

    }
}
