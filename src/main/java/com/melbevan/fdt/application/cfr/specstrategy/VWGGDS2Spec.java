/*
 * Handles "VW_GGDS_2" by forwarding every DTC description argument unchanged to the shared VW and
 * JMC translation routine, the same route that VWGGDSSpec and JMCGGDSSpec use.
 */
package com.melbevan.fdt.application.cfr.specstrategy;

import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

public class VWGGDS2Spec implements SpecExecStrategy {
    private final CFRUploadImpl cfrUpload;

    public VWGGDS2Spec(CFRUploadImpl cfrUpload) {
        this.cfrUpload = cfrUpload;
    }

    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // The specification name reaches the routine as given, along with isResultData, so the
        // routine can tell this specification apart from the others that share it.
        selftestTranslation.getVWandJMCTranslatedValue(sortModuleTestData, dtcInfo, specificationName, testId, isClearedDtc, isResultData);

    }
}
