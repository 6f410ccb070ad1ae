/*
 * Drives JVV837MainProcedureImpl against the simulated BECM through reflection. Config objects
 * read the layout, thermistor organisation, tier and cell limits, and BatteryBench.set writes
 * those values into the procedure's private fields before connectComms. readModule is then called
 * for modules 1 and 2, and the writeToErrorReport flag is checked after each call.
 */
package com.melbevan.fdt.application.jv.v837.bev.batthealth.becm;

import static com.melbevan.fdt.application.batthealth.BatteryBench.call;
import static com.melbevan.fdt.application.batthealth.BatteryBench.get;
import static com.melbevan.fdt.application.batthealth.BatteryBench.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.application.batthealth.BatteryBench;
import com.melbevan.fdt.application.jv.bev.batthealth.becm.ConfigureBevSettingsDids;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.JVV837BattHealthImpl;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.template.NewCommsInteraction;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.ModuleData;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;

/**
 * The JV V837 tool against the simulated BECM: the layout and limits of V837.json, two thermistors
 * a module, each cell and thermistor read by the DID JV_DIDS.json maps it to; the pack fails once a
 * cell below the minimum is read.
 */
public class JVV837BattHealthTest {

    @Test
    public void cellsReadByDidAreJudgedAgainstTheV837Limits() throws Exception {
        BatteryBench bench = new BatteryBench();
        try {
            JVV837BattHealthImpl impl = new JVV837BattHealthImpl();
            JVV837MainProcedureImpl procedure = new JVV837MainProcedureImpl(impl);
            ConfigureV837SettingsParameters config = new ConfigureV837SettingsParameters(procedure, impl,
                    (NewCommsInteraction) get(procedure, "newComms"));
            ConfigureBevSettingsDids dids = new ConfigureBevSettingsDids();
            set(procedure, "cellVoltageDidMap", dids.getCellVoltageDidMap());
            set(procedure, "thermistorToDidMap", dids.getThermistorToDidMap());
            LinkedHashMap<Integer, Integer> layout = config.retrieveOrganization();
            set(procedure, "thermistor", config.retrieveThermistorOrganization());
            set(procedure, "tier", config.retrieveTierLevel());
            set(procedure, "maxVoltage", config.getMaxCell());
            set(procedure, "minVoltage", config.getMinCell());
            // Connects only after every field above has been set.
            procedure.connectComms();

            // Module 1 starts at cell 1 and takes its cell count from the layout; no cell read
            // here sets the error flag.
            call(procedure, "readModule", 1, 1, layout.get(1));
            assertFalse((Boolean) get(procedure, "writeToErrorReport"));
            // Module 2 starts at cell 4, so index 2 is cell 6. Its reading of 3.550 is the one
            // after which the flag is expected to be true.
            ModuleData second = (ModuleData) call(procedure, "readModule", 2, 4, layout.get(2));

            assertEquals(6, second.getModuleCell().get(2).getCellNumber());
            assertEquals(3.651, second.getModuleCell().get(0).getVoltage(), 1e-9);
            assertEquals(3.550, second.getModuleCell().get(2).getVoltage(), 1e-9);
            assertEquals(Arrays.asList(3, 4), Arrays.asList(second.getThermistorData().get(0).getThermNum(),
                    second.getThermistorData().get(1).getThermNum()));
            assertEquals(25.0, second.getThermistorData().get(1).getThermVal(), 1e-9);
            assertTrue((Boolean) get(procedure, "writeToErrorReport"));
        } finally {
            // Stops the simulated bench even when an assertion fails.
            bench.stop();
        }
    }
}
