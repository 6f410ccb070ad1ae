/*
 * Bundles one spec-based DTC operation for the receiver. Each of the three constructors stores one
 * input object and sets only its own mode flags, leaving every other field false or null. execute
 * tests the flags in a fixed order and calls the first matching receiver method, reading that
 * method's arguments from the stored input object. Only the DTC-format path and the cleared-DTC
 * check return the receiver's answer. Every other path returns false, including the case where no
 * flag is set.
 */
package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.common.FilterDTCDataForClearedStorage;
import com.melbevan.fdt.hmi.selftest.common.SelfTestSessionResults;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to inform Service Gateway about Configuration.
 */

public class SpecBasedProcessCommand extends AbstractCommand<SpecBasedProcessCommandReceiver, Boolean, RuntimeException> {

    /**
     * Input for the description and format modes; it is also stored by the session-results
     * constructor and is null when the cleared-storage constructor is used.
     */
    private SelftestTranslation selftestTranslation;
    private SelfTestSessionResults selfTestSessionResults;
    private boolean isDtcFormat04;
    private boolean isProcessDtcDescription;
    private boolean isAddNewDTCProcess;
    private boolean isSetDtcProcess;
    private boolean isSetProtocolProcess;
    private boolean ischeckDtcsAreClearedProcess;
    /**
     * Input for the add-new, check-cleared and set-protocol modes; the other two constructors
     * leave it null.
     */
    private FilterDTCDataForClearedStorage filterDTCDataForClearedStorage;

    /**
     * Description and DTC-format mode. If both flags are true, execute makes only the description
     * call, because that flag is tested first.
     */
    public SpecBasedProcessCommand(SelftestTranslation selftestTranslation,
                                   boolean isDtcFormat04, boolean isProcessDtcDescription) {
        super();
        this.selftestTranslation = selftestTranslation;
        this.filterDTCDataForClearedStorage = null;
        this.selfTestSessionResults = null;
        this.isDtcFormat04 = isDtcFormat04;
        this.isProcessDtcDescription = isProcessDtcDescription;
        this.isAddNewDTCProcess = false;
        this.ischeckDtcsAreClearedProcess = false;
        this.isSetProtocolProcess = false;
        this.isSetDtcProcess = false;
    }

    /**
     * Cleared-storage mode. Several of its flags may be true together, but execute acts only on
     * the first one, in the order add-new, check-cleared, set-protocol.
     */
    public SpecBasedProcessCommand(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage, boolean isAddNewDTCProcess,
                                   boolean ischeckDtcsAreClearedProcess, boolean isSetProtocolProcess) {
        super();
        this.selftestTranslation = null;
        this.filterDTCDataForClearedStorage = filterDTCDataForClearedStorage;
        this.selfTestSessionResults = null;
        this.isDtcFormat04 = false;
        this.isProcessDtcDescription = false;
        this.isAddNewDTCProcess = isAddNewDTCProcess;
        this.ischeckDtcsAreClearedProcess = ischeckDtcsAreClearedProcess;
        this.isSetProtocolProcess = isSetProtocolProcess;
        this.isSetDtcProcess = false;
    }


    /**
     * Session-results mode. execute reaches setDtcInfo only if every earlier flag is false, and
     * this constructor sets them all to false.
     */
    public SpecBasedProcessCommand(SelftestTranslation selftestTranslation,
                                   SelfTestSessionResults selfTestSessionResults, boolean isSetDtcProcess) {
        super();
        this.selftestTranslation = selftestTranslation;
        this.filterDTCDataForClearedStorage = null;
        this.selfTestSessionResults = selfTestSessionResults;
        this.isDtcFormat04 = false;
        this.isProcessDtcDescription = false;
        this.isAddNewDTCProcess = false;
        this.ischeckDtcsAreClearedProcess = false;
        this.isSetProtocolProcess = false;
        this.isSetDtcProcess = isSetDtcProcess;
    }

    @Override
    public Boolean execute(SpecBasedProcessCommandReceiver receiver)
            throws RuntimeException {
        // Branch order sets the precedence among flags. Each branch dereferences the input object
        // of its mode, so a flag only works when it comes from the constructor that also stored
        // that object.
        if (isProcessDtcDescription) {
            receiver.getDTCDescription(selftestTranslation, selftestTranslation.getSortModuleTestData(),
                    selftestTranslation.getDtcInfo(), selftestTranslation.getSpecificationName(),
                    selftestTranslation.getTestId(), selftestTranslation.isClearedDTC(), selftestTranslation.isResultData());
        } else if (isDtcFormat04) {
            // Returns the receiver's Boolean as is, built from the specification name and the
            // module data's DTC format.
            return receiver.isDtcFormat04(selftestTranslation.getSpecificationName(), selftestTranslation.getSortModuleTestData().getDtcFormat());
        } else if (isAddNewDTCProcess) {
            receiver.addNewDtcsIntosesionMasterDtcList(filterDTCDataForClearedStorage
                    , filterDTCDataForClearedStorage.getsortModuleTestData(), filterDTCDataForClearedStorage.getSortClearedModuleTestData());
        } else if (ischeckDtcsAreClearedProcess) {
            // Returns the receiver's result unchanged; the input's isNotPresent value goes into
            // the receiver's isDtcPresent parameter.
            return receiver.checkDtcsAreCleared(filterDTCDataForClearedStorage, filterDTCDataForClearedStorage.getsortModuleTestData(),
                    filterDTCDataForClearedStorage.getDtcFromMasterList(), filterDTCDataForClearedStorage.isNotPresent());
        } else if (isSetProtocolProcess) {
            receiver.setDtcProtocol(filterDTCDataForClearedStorage.getsortModuleTestData(), filterDTCDataForClearedStorage.getProtocol());
        } else if (isSetDtcProcess) {
            receiver.setDtcInfo(selfTestSessionResults, selfTestSessionResults.getSortModuleTestData(), selfTestSessionResults.getModuleDTCDetails());
        }
        // Reached after each void-returning branch and when no flag is set, so this false carries
        // no result from the receiver.
        return false;
    }

}
