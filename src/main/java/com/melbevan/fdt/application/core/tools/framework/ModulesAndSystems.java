package com.melbevan.fdt.application.core.tools.framework;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.System;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The modules of the selected vehicle a tool application works with.
 */
public class ModulesAndSystems {

    /** The application the modules are read for. */
    private final Application application;

    private static final String PRIMARY_MENU_SELECTIONS = "SELF_TEST_PRIMARY_MENU_SELECTIONS";

    private static final String CMDTCS = "CMDTCs";

    private Map<String, String> testAndSubtestMap = new HashMap<>();

    public ModulesAndSystems(Application application) {
        this.application = application;
    }

    /**
     * @return every module of the selected vehicle; empty when no vehicle is selected
     */
    public List<Module> getModules() {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        return vehicleData == null ? new ArrayList<Module>() : new ArrayList<>(vehicleData.getModules());
    }

    /**
     * @return the selected vehicle's modules at the node addresses, in the order of the addresses;
     *     an address no module has is left out
     */
    public List<Module> getModules(List<Integer> nodeAddresses) {
        List<Module> all = getModules();
        List<Module> modules = new ArrayList<>();
        for (Integer nodeAddress : nodeAddresses) {
            for (Module module : all) {
                if (module.getNodeAddress() == nodeAddress) {
                    modules.add(module);
                }
            }
        }
        return modules;
    }

    /** @return every module of the selected vehicle as an OTX list variable */
    public ListVariable<Module> getAllModules() {
        return new ListVariable<>(Module.class, new ListWrapper<>(getModules()));
    }

    /** @return the systems of the selected vehicle; empty when none is selected */
    public List<System> getSystems() {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        return vehicleData == null ? new ArrayList<>() : vehicleData.getSystems();
    }

    /** @return the systems of the selected vehicle as an OTX list variable */
    public ListVariable<System> getAllSystems() {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        ListWrapper<System> systems = new ListWrapper<>();
        if (vehicleData != null) {
            systems.addAll(vehicleData.getSystems());
        }
        return new ListVariable<>(System.class, systems);
    }

    /** @return the selected vehicle's module at the node address; null when it has none there */
    public Module getModuleWithAddress(int nodeAddress) {
        for (Module module : getModules()) {
            if (module.getNodeAddress() == nodeAddress) {
                return module;
            }
        }
        return null;
    }

    /**
     * @return the self test menu selections the module offers (its SELF_TEST_PRIMARY_MENU_SELECTIONS
     *     parameter, "CMDTCs" when it has none), comma separated; afterwards
     *     {@link #getTestAndSubtestMap()} holds the tests of each selection
     */
    public String getValidModuleTestIds(Module module) {
        Parameter menu = module.getParameter(PRIMARY_MENU_SELECTIONS);
        String selections = menu == null || menu.getValue() == null ? CMDTCS : menu.getValue();
        testAndSubtestMap = new HashMap<>();
        for (String selection : selections.split(",")) {
            testAndSubtestMap.put(selection.trim(), String.join(",", getValidListOfTests(module, selection.trim())));
        }
        return selections;
    }

    /** @return the tests of each menu selection of the module last given to getValidModuleTestIds */
    public Map<String, String> getTestAndSubtestMap() {
        return testAndSubtestMap;
    }

    /**
     * @return the tests a menu selection runs on the module: its SELF_TEST_&lt;selection&gt;_TESTS
     *     parameter (comma separated); without it the continuous DTCs ("CONT") for CMDTCs and the
     *     on-demand routines the module lists under SELF_TEST_ON_DEMAND_TESTS for KOEO, KOER and
     *     ON_DEMAND
     */
    public List<String> getValidListOfTests(Module module, String testMenuId) {
        Parameter tests = module == null ? null : module.getParameter("SELF_TEST_" + testMenuId.toUpperCase(Locale.US)
                + "_TESTS");
        if (tests == null && module != null && !CMDTCS.equalsIgnoreCase(testMenuId)
                && !testMenuId.contains("AllCMDTCs")) {
            tests = module.getParameter("SELF_TEST_ON_DEMAND_TESTS");
        }
        List<String> result = new ArrayList<>();
        if (tests != null && tests.getValue() != null) {
            for (String test : tests.getValue().split(",")) {
                if (!test.trim().isEmpty()) {
                    result.add(test.trim());
                }
            }
        } else if (CMDTCS.equalsIgnoreCase(testMenuId) || testMenuId.contains("AllCMDTCs")) {
            result.add("CONT");
        }
        return result;
    }
}
