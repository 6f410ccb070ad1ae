/*
 * Handles "JMC_GGDS" through the shared VW and JMC translation routine rather than the GGDS one,
 * so it behaves like the two VW strategies and not like the numbered JMC ones.
 */
package com.melbevan.fdt.application.cfr.specstrategy;

import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

public class JMCGGDSSpec implements SpecExecStrategy {
    private final CFRUploadImpl cfrUpload;

    public JMCGGDSSpec(CFRUploadImpl cfrUpload) {
        this.cfrUpload = cfrUpload;
    }

    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // All six values are forwarded, including isResultData, which the GGDS-routed strategies
        // leave out.
        selftestTranslation.getVWandJMCTranslatedValue(sortModuleTestData, dtcInfo, specificationName, testId, isClearedDtc, isResultData);

    }
}
