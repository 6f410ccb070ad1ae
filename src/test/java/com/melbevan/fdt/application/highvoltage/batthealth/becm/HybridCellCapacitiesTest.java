package com.melbevan.fdt.application.highvoltage.batthealth.becm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.ModuleData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A hybrid pack has no state of charge per cell: a cell is flagged by its capacity, 8 % under its
 * module's average, and by its voltage, 0.03 V under it.
 */
public class HybridCellCapacitiesTest {

    @Test
    public void weakCellIsFlaggedByCapacityAndVoltage() {
        List<IndvModuleCellData> cells = Arrays.asList(new IndvModuleCellData(1, 3.90, 50.0),
                new IndvModuleCellData(2, 3.90, 50.0), new IndvModuleCellData(3, 3.85, 45.0));
        ModuleData module = new ModuleData();
        module.setArrayNumber(1);
        module.setModuleCell(cells);

        ValidateCellCapacities validation = new ValidateCellCapacities(Arrays.asList(module));

        assertEquals("3", validation.getExceedingThresholdCells());
        assertEquals("3", validation.getCellsVoltageExceedingThreshold());
        assertTrue(cells.get(2).isCapacityBelowModuleAverage());
        assertFalse(cells.get(0).isCapacityBelowModuleAverage());
    }
}
