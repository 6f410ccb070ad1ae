package com.melbevan.fdt.application.catl.batthealth.becm;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.catl.batthealth.CatlBattHealthImpl;
import com.melbevan.fdt.application.catl.batthealth.template.ExceptionResults;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.CatlAllArrays;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.ThermistorData;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;

/**
 * Builds a plain-text dump of every module's cell voltages and thermistor readings and hands it to
 * impl as an error report.
 */
public class ErrorReport {

    /**
     * This is a field, not a local. Each call to writeErrorReport appends to the same builder, so
     * a second call on one instance repeats the first report before the new one.
     */
    private StringBuilder message = new StringBuilder();
    private CatlBattHealthImpl impl;
    private String vin;

    public ErrorReport(CatlBattHealthImpl impl) {
       this.impl = impl;

    }

    /**
     * This method generates a text message to be sent out if there are any valid reason for the test to fail.
     * After generating the report, it calls the configErrorReport to view the error report.
     * @param allArrays class object containing all module array information
     */
    public void writeErrorReport(CatlAllArrays allArrays) {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vID = vehicleData.getVehicle().getVin();
        vin = vID.getVin();

        // The pack-wide extremes come from the helper, not from the per-module data printed below.
        message.append("Max Volt: " + allArrays.getAllArraysHelper().getMaxCellVoltage() +
                "  Min Volt: " + allArrays.getAllArraysHelper().getMinCellVoltage() + "\n");
        message.append(vin + " Module:  Cell Volt(0x4038), Cell Cap(0x405A), Therm(0x403A) \n");
        message.append("****************************************************************************\n");
        // One section per module, in the order getCombinedTests returns them. Each section is
        // closed by a star rule.
        for (ModuleData module : allArrays.getCombinedTests()) {

            printOutErrorReport(module);
            message.append("****************************************************************************\n");
        }

        // The exception only carries the text: no cause, suppression off and no stack trace
        // captured.
        ExceptionResults exc = new ExceptionResults(message.toString(), null, false, false);

        String appID = "G2379360";
        String title = "CATL BECM Health Data";
        String description = "Results";

        impl.configErrorReport(title, appID, exc, description);

    }

    /**
     *
     * @param module takes in one module from the list of all modules tested
     */
    public void printOutErrorReport(ModuleData module) {

        // Section layout: the module number line, then one line per cell, then one per thermistor.
        message.append("M#:" + module.getArrayNumber() + "\n");
        for (IndvModuleCellData cells : module.getModuleCell()) {
            message.append(" Cell#:" + cells.getCellNumber() + " CellVolt:" + cells.getVoltage() + "\n");
        }
        for (ThermistorData thermistorData : module.getThermistorData()) {
            message.append("Therm#:" + thermistorData.getThermNum() + " ThermVal:"
                    + thermistorData.getThermVal() + "\n");
        }

    }

}
