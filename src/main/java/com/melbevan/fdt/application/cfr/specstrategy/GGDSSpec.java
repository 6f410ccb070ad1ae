/*
 * Handles the "GGDS" specification by picking the specification name to translate under and then
 * calling the GGDS translation routine, which is not given isResultData.
 */
package com.melbevan.fdt.application.cfr.specstrategy;

import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

public class GGDSSpec implements SpecExecStrategy {
    private final CFRUploadImpl cfrUpload;

    public GGDSSpec(CFRUploadImpl cfrUpload) {
        this.cfrUpload = cfrUpload;
    }

    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        String spec = specificationName;
        // The null check runs first, so a missing format keeps the caller's name. For example,
        // format "04" sends "FORMAT_04" in place of "GGDS", and any other format sends
        // specificationName as it came in.
        if ((sortModuleTestData.getDtcFormat() != null) && sortModuleTestData.getDtcFormat().equals("04")) {
            spec = "FORMAT_04";
        }
        selftestTranslation.getGGDSTranslatedValue(sortModuleTestData, dtcInfo, spec, testId, isClearedDtc);
    }
}
