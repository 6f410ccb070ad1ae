/*
 * Looks up modules in SelfTestImpl's module list by node address and derives each module's
 * acronym, spec, protocol and specification category. It also builds, deduplicates and logs the
 * per-module DTC records a self-test produces. Each lookup scans stImpl.getAllModules() and takes
 * the first match, and the protocol and category calls build on getModuleSpec. Other methods log
 * which module tests are starting, create a ModuleDTCInfo for a new test, convert DID values to
 * user units and report whether retries were exceeded, keeping their own reference to the same
 * SelfTestImpl given to the parent.
 */
package com.melbevan.fdt.application.selftest.utils;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.printresult.PrintResultValues;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleTestSelect;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SelftestUtil has common runtime functionalities for module tests in self
 * test.
 *
 */
public class SelftestUtilHelper extends SelftestUtilBaseHelper {
    private static final Logger LOG = LoggerFactory.getLogger(SelftestUtil.class);

    private SelfTestImpl stImpl;

    public SelftestUtilHelper(SelfTestImpl stImpl) {
        super(stImpl);
        this.stImpl = stImpl;
    }

    /**
     * Leaves stImpl null in both this class and the parent, so the module lookups, logging, retry
     * and conversion methods cannot be used on such an instance.
     */
    public SelftestUtilHelper() {
    }

    /**
     * Returns the first module whose node address matches, or null if none matches or the module
     * list is null.
     */
    public Module getModule(int nodeAddress) {
        Module mod = null;
        ListWrapper<Module> allModules = stImpl.getAllModules();
        if (allModules != null) {
            for (Module module : allModules) {
                if (module.getNodeAddress() == nodeAddress) {
                    mod = module;
                    break;
                }
            }
        }
        return mod;
    }

    /**
     * Uses the same scan as getModule, but gives an empty string instead of null when nothing
     * matches.
     */
    public String getModuleAcronym(int nodeAddress) {
        String modAcronym = "";
        ListWrapper<Module> allModules = stImpl.getAllModules();
        if (allModules != null) {
            for (Module module : allModules) {
                if (module.getNodeAddress() == nodeAddress) {
                    modAcronym = module.getAcronym();
                    break;
                }
            }
        }
        return modAcronym;
    }

    /**
     * A match needs both the same acronym and the same network type, so one acronym on two
     * networks gives two separate records; the result is null if none match, and modDtcList and
     * module must not be null.
     */
    public ModuleDTCInfo getModuleDtcInfo(List<ModuleDTCInfo> modDtcList, Module module) {
        ModuleDTCInfo moduleDTCData = null;

        for (ModuleDTCInfo moduleDTCInfo : modDtcList) {
            if (module.getAcronym().equals(moduleDTCInfo.getModule())) {
                if (module.getNetworkType() == moduleDTCInfo.getNetworkType()) {
                    moduleDTCData = moduleDTCInfo;
                    break;
                }
            }
        }

        return moduleDTCData;
    }

    /**
     * An unknown node address passes an empty spec to DSPServiceUtils.
     */
    public String getModuleProtocol(int nodeAddress) {
        String modSpec = getModuleSpec(nodeAddress);
        return DSPServiceUtils.getModuleProtocol(modSpec);
    }

    /**
     * The first match wins; the result is an empty string when the address is not found or the
     * list is null.
     */
    public String getModuleSpec(int nodeAddress) {
        String modSpec = "";
        ListWrapper<Module> allModules = stImpl.getAllModules();
        if (allModules != null) {
            for (Module module : allModules) {
                if (module.getNodeAddress() == nodeAddress) {
                    modSpec = module.getSpec();
                    break;
                }
            }
        }
        return modSpec;
    }

    public SpecificationCategory getModuleSpecification(int moduleNodeAddress) {
        String strProtocol = getModuleProtocol(moduleNodeAddress);

        // Only exact, case-sensitive matches map to their own category; any other protocol string
        // maps to GGDS.
        switch (strProtocol) {
            case "GDS-CAN":
                return SpecificationCategory.GDS;
            case "VW_GGDS":
                return SpecificationCategory.VW_GGDS;
            case "VW_GGDS_2":
                return SpecificationCategory.VW_GGDS_2;

            case "JMC_GGDS":
                return SpecificationCategory.JMC_GGDS;
            case "JMC_GGDS_2":
                return SpecificationCategory.JMC_GGDS_2;
            case "JMC_GGDS_3":
                return SpecificationCategory.JMC_GGDS_3;
            case "JMC_GGDS_4":
                return SpecificationCategory.JMC_GGDS_4;

            default:
                return SpecificationCategory.GGDS;
        }

    }

    public void logModulesTestInfo() {
        StringBuilder logModulesToTest = new StringBuilder();

        // Each selected test adds "ACRONYM-testId, ", so the logged list ends with a trailing
        // comma and space.
        for (ModuleTestSelect m : stImpl.getSelectedModuleTests()) {
            logModulesToTest.append(m.getModule().getAcronym() + "-" + m.getTestId() + ", ");
        }

        long stop = System.nanoTime();
        // A negative elapsed time is logged as a missing start time rather than as a number of
        // seconds.
        double deltaTime = HmiApplicationStopWatch.getInstance().getElapsedTimeAndRemove(stop, "before");

        LOG.info("**SELFTEST TIME** For {}, elapsed time before link traffic is {} seconds.", logModulesToTest,
            (deltaTime < 0) ? "(ERROR: no start time found)" : deltaTime);

        final String str = String.format("Starting %s tests...", logModulesToTest);
        AuthorLogUtil.createAuthorLogInfo(stImpl.getApplication(), str);
    }

    /**
     * Writes debug logging only; null entries are skipped, but the list itself must not be null.
     */
    public void printModuleDTCInfo(List<ModuleDTCInfo> modDtcList) {
        LOG.debug("Received a list of modDtcInfo list of size" + modDtcList.size());
        for (ModuleDTCInfo modInfo : modDtcList) {
            if (modInfo != null) {
                LOG.debug("Printing the final result for module " + modInfo.getModule());
                LOG.debug(PrintResultValues.printRevisedTestResults(modInfo.getModuleDtcList(), modInfo.getModule()));
            }
        }
    }

    /**
     * Populating Module DTC info for initializing the new test.
     *
     * @param module
     * @param testMenuId
     * @param modProtocol
     * @return modDtcsUpdated returns the moduleDTCInfo.
     */
    public ModuleDTCInfo createModuleDTCInfo(Module module, String testMenuId, String modProtocol) {
        ModuleDTCInfo modDtcsUpdated = new ModuleDTCInfo();
        modDtcsUpdated.setNetworkType(module.getNetworkType());
        modDtcsUpdated.setModule(module.getAcronym());
        modDtcsUpdated.setModuleName(module.getTitle());
        // The node address is stored as lowercase hex without padding, so 0x7E0 becomes "7e0".
        modDtcsUpdated.setModuleNodeAddress(Integer.toHexString(module.getNodeAddress()));
        modDtcsUpdated.setSpecification(module.getSpec());
        modDtcsUpdated.setProtocol(modProtocol);
        modDtcsUpdated.setSelectedTestId(testMenuId);
        // The network type is kept both as the enum set above and, here, as its string form.
        modDtcsUpdated.setPhysicalNetworkName(module.getNetworkType().toString());
        return modDtcsUpdated;
    }

    /**
     * Keeps the first entry of each group of duplicates and preserves input order; the inner scan
     * makes this quadratic in the list size.
     */
    public List<DTCInfo> removeDuplicateDtc(List<DTCInfo> dtcInfoList) {
        List<DTCInfo> newDtcInfoLst = new ArrayList<>();
        boolean dtcPresent = false;

        for (DTCInfo dtcInfo : dtcInfoList) {
            if (newDtcInfoLst.isEmpty()) {
                newDtcInfoLst.add(dtcInfo);
            } else {
                dtcPresent = false;
                for (DTCInfo newDtcInfo : newDtcInfoLst) {
                    if (newDtcInfo.getSaeCode() != null) {
                        // An entry counts as a duplicate only when the SAE code, status byte, DTC
                        // id and failure type number all match, so two entries that differ only in
                        // status byte are both kept. A kept entry with a null SAE code never
                        // matches, and an incoming entry with a null SAE code is always kept.
                        dtcPresent = newDtcInfo.getSaeCode().equals(dtcInfo.getSaeCode())
                            && newDtcInfo.getStatusByteDesc() == dtcInfo.getStatusByteDesc()
                            && newDtcInfo.getDtc().getId().equals(dtcInfo.getDtc().getId())
                            && newDtcInfo.getFailureType().getNumber() == dtcInfo.getFailureType().getNumber();
                    }
                    if (dtcPresent) {
                        LOG.info("Duplicate DTC : DTC CODE = {}, StatusByte = {}, Failure type= {}",
                            newDtcInfo.getSaeCode(), Formatters.hex2ucBare(dtcInfo.getStatusByteDesc()),
                            Formatters.hex2ucBare(newDtcInfo.getFailureType().getNumber()));
                        break;
                    }
                }
                if (!dtcPresent) {
                    newDtcInfoLst.add(dtcInfo);
                }
            }
        }
        return newDtcInfoLst;
    }

    public boolean getRetryExceeded() {
        return stImpl.getRetryExceeded();
    }

    public double convertValueMdxToUserUnits(DID didInfo, double value) {
        // A new converter is built from the DID's signal on every call and stored on didInfo, so
        // the DID is changed as a side effect and holds the converter from the latest call.
        final UnitsConverter unitsConverter = new UnitsConverter(didInfo.getSignal(), stImpl.getApplication());
        didInfo.setUnitsConverter(unitsConverter);
        return unitsConverter.convertValueMdxToUserUnits(value, true);
    }

}
