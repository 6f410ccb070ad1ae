/*
 * Turns an AllArrays into a plain-text dump of every module's cell and thermistor readings and
 * hands it to BattHealthImpl as an error report. writeErrorReport reads the VIN of the current
 * vehicle and writes a header with the maximum and minimum cell voltage. It then calls
 * printOutErrorReport once per module from getCombinedTests, with an asterisk line after each
 * module. Both methods append to the one message builder held by the instance, and neither resets
 * it, so a second report from the same instance follows the text of the first.
 */
package com.melbevan.fdt.application.batthealth.becm;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.batthealth.templates.ExceptionResults;
import com.melbevan.fdt.hmi.complextools.healthbatt.AllArrays;
import com.melbevan.fdt.hmi.complextools.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.complextools.healthbatt.ThermistorData;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;

/**
 * Error Report for the Battery Health results
 */
public class ErrorReport {
    /**
     * Shared buffer that writeErrorReport and printOutErrorReport append to; its whole content
     * becomes the report text.
     */
    private StringBuilder message = new StringBuilder();
    private String vin;
    /**
     * Receiver of the finished report through configErrorReport.
     */
    private BattHealthImpl impl;

    /**
     * Constructor for ErrorReport
     *
     * @param impl - Object BattHealthImpl
     */
    public ErrorReport(BattHealthImpl impl) {
        this.impl = impl;
    }

    /**
     * Write out a report with the cell and thermistor values of every module and pass it on as an error report.
     *
     * @param allArrays - Object holding the combined module data
     */
    public void writeErrorReport(AllArrays allArrays) {
        // The VIN comes from whatever vehicle is current at the moment of the call, not at
        // construction.
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vID = vehicleData.getVehicle().getVin();
        vin = vID.getVin();
        message.append("Max Volt: " +  allArrays.getMaxCellVoltage() + "  Min Volt: " +  allArrays.getMinCellVoltage() + "\n");
        message.append(vin + " Module:  Cell Volt(0x4038), Cell Cap(0x405A), Therm(0x403A) \n");
        message.append("****************************************************************************\n");
        for (ModuleData module : allArrays.getCombinedTests()  ) {
            printOutErrorReport(module);
            message.append("****************************************************************************\n");
        }
        // The accumulated text is wrapped as the report body; the flags are passed exactly as
        // given here.
        ExceptionResults exc = new ExceptionResults(message.toString(), null, false, false);
        String appID = "G2187249";
        String title = "BECM Health Data";
        String description = "Results";
        // Hands the report to BattHealthImpl, which decides how it is shown or stored.
        impl.configErrorReport(title, appID, exc, description);
    }


    /**
     * Print the values of cell and thermistor for each module
     *
     * @param module - Object ModuleData of a single module
     */
    public void printOutErrorReport (ModuleData module) {
        message.append("M#:"+ module.getArrayNumber() + "\n");
        for (IndvModuleCellData cells: module.getModuleCell()) {
            message.append(" Cell#:" + cells.getCellNumber() + " CellVolt:" +
                    cells.getVoltage() + " CellCap:" + cells.getCapacity() + " CellStateOfCharge:" + cells.getStateOfCharge() +
                    " isStateOfChargeBelowModuleAverage:" + cells.isStateOfChargeBelowModuleAverage() + "isCapacityBelowModuleAverage"
                    + cells.isCapacityBelowModuleAverage() + "\n");
        }
        for ( ThermistorData  thermistorData: module.getThermistorData()) {
            message.append("Therm#:"+ thermistorData.getThermNum() + " ThermVal:" +  thermistorData.getThermVal() + "\n" );
        }
        // A zero upper thermistor number is taken to mean the module has no upper thermistor, so
        // no line is written for it.
        if (module.getUpperThermNum() != 0) {
            message.append("UTherm#:" + module.getUpperThermNum() + " UThermVal:" + module.getUpperThermVal() + "\n");
        }
    }
}
