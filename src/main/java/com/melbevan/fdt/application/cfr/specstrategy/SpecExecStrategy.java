/*
 * Common contract for the per-specification strategies. SpecHandler chooses an implementation by
 * name, and the caller then invokes getDTCDescription on it.
 */
package com.melbevan.fdt.application.cfr.specstrategy;

import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

public interface SpecExecStrategy {

    void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData, DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData);
}
