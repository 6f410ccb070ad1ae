/*
 * Handles "JMC_GGDS_4" by routing DTC description requests to the GGDS translation routine, using
 * the same call as the other two numbered JMC strategies.
 */
package com.melbevan.fdt.application.cfr.specstrategy;

import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

public class JMCGGDS4Spec implements SpecExecStrategy {
    private final CFRUploadImpl cfrUpload;

    public JMCGGDS4Spec(CFRUploadImpl cfrUpload) {
        this.cfrUpload = cfrUpload;
    }

    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // No format check is made here, so the name always reaches the routine unchanged.
        // isResultData is not forwarded.
        selftestTranslation.getGGDSTranslatedValue(sortModuleTestData, dtcInfo, specificationName, testId, isClearedDtc);
    }
}
