/*
 * Defines the operations SpecBasedProcessCommand dispatches to, one per mode flag. Each call
 * receives the input object together with values the command has already read from it.
 */
package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.FilterDTCDataForClearedStorage;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestSessionResults;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;

import java.util.List;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to update Service Gateway
 * with application configuration information.
 */

public interface SpecBasedProcessCommandReceiver {

    /**
     * Receives the translation's module data, DTC info and specification name, with the
     * translation's test id passed as the saeCode argument.
     */
    void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData moduleRecord,
                           DTCInfo dtcInfo, String oemSpecification, String saeCode, boolean isClearedDTcResArea, boolean isResultData);

    void addNewDtcsIntosesionMasterDtcList(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
                                           SortModuleTestData sessionMasterDtcList, List<DTC> clearedSessionMasterDtcList);

    /**
     * Receives the master-list DTC, with the input's isNotPresent value in isDtcPresent; execute
     * returns this Boolean result directly.
     */
    Boolean checkDtcsAreCleared(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
                                SortModuleTestData sessionMasterDtcList, DTC dtcFromMasterList, boolean isDtcPresent);

    void setDtcInfo(SelfTestSessionResults selfTestSessionResults, SortModuleTestData sessionMasterDtcList,
                    ModuleDTCInfo modDTCInfo);

    void setDtcProtocol(SortModuleTestData sessionMasterDtcList, String protocol);

    /**
     * Receives the specification name and the module data's DTC format; execute returns its result
     * unchanged.
     */
    Boolean isDtcFormat04(String oemSpecification, String dtcFormat);
}
