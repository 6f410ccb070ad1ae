/*
 * Handles "VW_GGDS" by passing DTC description requests to the VW and JMC translation routine,
 * without the format remapping that GGDSSpec applies.
 */
package com.melbevan.fdt.application.cfr.specstrategy;

import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

public class VWGGDSSpec implements SpecExecStrategy {
    private final CFRUploadImpl cfrUpload;

    public VWGGDSSpec(CFRUploadImpl cfrUpload) {
        this.cfrUpload = cfrUpload;
    }

    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // Every argument, including isResultData and the caller's specification name, goes through
        // to the routine unchanged.
        selftestTranslation.getVWandJMCTranslatedValue(sortModuleTestData, dtcInfo, specificationName, testId, isClearedDtc, isResultData);

    }
}
