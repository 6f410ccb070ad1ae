/*
 * Handles "JMC_GGDS_3" by sending each DTC description request to the GGDS translation routine,
 * with the specification name left exactly as the caller gave it.
 */
package com.melbevan.fdt.application.cfr.specstrategy;

import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

public class JMCGGDS3Spec implements SpecExecStrategy {
    private final CFRUploadImpl cfrUpload;

    public JMCGGDS3Spec(CFRUploadImpl cfrUpload) {
        this.cfrUpload = cfrUpload;
    }

    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // The result-data flag is dropped at this call. Only the module data, the DTC, the name,
        // the test id and the cleared flag are forwarded.
        selftestTranslation.getGGDSTranslatedValue(sortModuleTestData, dtcInfo, specificationName, testId, isClearedDtc);
    }
}
