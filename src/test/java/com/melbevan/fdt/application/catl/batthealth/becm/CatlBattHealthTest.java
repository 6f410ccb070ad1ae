package com.melbevan.fdt.application.catl.batthealth.becm;

import static com.melbevan.fdt.application.batthealth.BatteryBench.call;
import static com.melbevan.fdt.application.batthealth.BatteryBench.get;
import static com.melbevan.fdt.application.batthealth.BatteryBench.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.application.batthealth.BatteryBench;
import com.melbevan.fdt.application.catl.batthealth.CatlBattHealthImpl;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.ThermistorData;

import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

/**
 * The CATL pack tool against the simulated BECM: the layout and limits of CX727.json, each cell
 * read by routine 0x4038 and each thermistor by 0x403A; a cell below the minimum fails the pack and
 * is listed, and a hot far-side thermistor flags its module.
 */
public class CatlBattHealthTest {

    @Test
    @SuppressWarnings("unchecked")
    public void cellsAndThermistorsReadByRoutineAreJudgedAgainstTheConfiguredLimits() throws Exception {
        // The bench is created before the tool objects and stopped in the finally block, so it
        // stops even when an assertion fails.
        BatteryBench bench = new BatteryBench();
        try {
            CatlBattHealthImpl impl = new CatlBattHealthImpl();
            CatlBevMainProcedureImpl procedure = new CatlBevMainProcedureImpl(impl);
            ConfigureBevSettingsParameters config = new ConfigureBevSettingsParameters(procedure, "727", impl);
            // The layout maps module number to cell count; as a LinkedHashMap, its key order is
            // the order in which the modules are read below.
            LinkedHashMap<Integer, Integer> layout = config.retrieveOrganization();
            set(procedure, "moduleAndNumCells", layout);
            set(procedure, "thermistor", config.retrieveThermistorOrganization());
            set(procedure, "tier", config.retrieveTierLevel());
            set(procedure, "maxVoltage", config.getMaxCell());
            set(procedure, "minVoltage", config.getMinCell());
            set(procedure, "vehicleLine", "727");

            // Each module is read with its own cell count plus the pack totals of modules and
            // cells.
            for (int module : layout.keySet()) {
                call(procedure, "readSetData", module, layout.get(module), config.totalNumOfModules(),
                        config.returnTotalNumOfCells());
            }

            List<ModuleData> modules = (List<ModuleData>) get(procedure, "listArrayData");
            List<IndvModuleCellData> cells = modules.get(1).getModuleCell();
            // Cell numbers run on across modules: the second module's first cell is number 4.
            assertEquals(4, cells.get(0).getCellNumber());
            assertEquals(3.651, cells.get(0).getVoltage(), 1e-9);
            assertEquals(3.550, cells.get(2).getVoltage(), 1e-9);
            // A cell below minVoltage fails the pack, and the procedure records that in
            // writeToErrorReport.
            assertTrue((Boolean) get(procedure, "writeToErrorReport"));
            // The low-cell report built from the module data ends with the listed cell's number,
            // 6.
            assertTrue(new ValidateCellCapacities(modules).calculateMinVoltageFromMML(config.getMinCell()).endsWith(": 6"));

            // The second thermistor of the second module reads 60.0 and is flagged, while the same
            // position in the first module is not.
            ThermistorData hot = modules.get(1).getThermistorData().get(1);
            assertEquals(60.0, hot.getThermVal(), 1e-9);
            assertTrue(hot.isThermThresholdExceeds());
            assertFalse(modules.get(0).getThermistorData().get(1).isThermThresholdExceeds());
        } finally {
            bench.stop();
        }
    }
}
