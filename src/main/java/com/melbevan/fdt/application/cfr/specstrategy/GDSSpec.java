/*
 * Handles the "GDS" specification by passing each DTC description request straight to the GDS
 * translation routine on the supplied SelftestTranslation, with every argument unchanged.
 */
package com.melbevan.fdt.application.cfr.specstrategy;

import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

public class GDSSpec implements SpecExecStrategy {
    private final CFRUploadImpl cfrUpload;

    public GDSSpec(CFRUploadImpl cfrUpload) {
        this.cfrUpload = cfrUpload;
    }

    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // Unlike GGDSSpec and the JMC_GGDS_2 to _4 strategies, this path also forwards
        // isResultData to the translation routine.
        selftestTranslation.getGDSTranslatedValue(sortModuleTestData, dtcInfo, specificationName, testId, isClearedDtc, isResultData);

    }
}
