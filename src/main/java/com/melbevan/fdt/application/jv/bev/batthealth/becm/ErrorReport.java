package com.melbevan.fdt.application.jv.bev.batthealth.becm;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.jv.bev.batthealth.JVBevBattHealthImpl;
import com.melbevan.fdt.application.jv.bev.batthealth.template.ExceptionResults;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.JVBevAllArrays;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ModuleData;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ThermistorData;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;

/**
 * Builds one text report of cell voltages and thermistor values for every combined test module,
 * then hands it to impl for display.
 */
public class ErrorReport {
	private JVBevBattHealthImpl impl;
	/**
	 * The builder is cleared once each writeErrorReport call has taken its text, so each report
	 * holds only its own data.
	 */
	private StringBuilder message = new StringBuilder();
	private String vin;
	
	/**
	 * Constructor for ErrorReport
	 * @param impl
	 */
	public ErrorReport(JVBevBattHealthImpl impl) {
		this.impl = impl;
	}

	/**
	 * Opens a config popup window with the error results.
	 * @param allArrays
	 */
	public void writeErrorReport(JVBevAllArrays allArrays) {
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		Vin vID = vehicleData.getVehicle().getVin();
		vin = vID.getVin();
		/**max and min threshold for cell voltage values*/
		message.append("Max Volt: " + allArrays.getAllArraysHelper().getMaxCellVoltage()  + "  Min Volt: " + allArrays.getAllArraysHelper().getMinCellVoltage() + "\n");
		/**Data associated with combined test*/
		message.append(vin + " Module:  Cell Volt(0x4038), Cell Cap(0x405A), Therm(0x403A) \n");
		message.append("****************************************************************************\n");
		/** Reads through each modules and print out error results for each module*/
		for(ModuleData module: allArrays.getCombinedTests()) {
			printOutErrorReport(module);
			message.append("****************************************************************************\n");
		}

		ExceptionResults exc = new ExceptionResults(message.toString(), null, false, false);
		message.setLength(0);
		impl.configErrorReport("JV BEV BECM Health Data", "G2444949", exc, "Results");
	}

	/**
	 * Prints out error report for each module
	 * @param module
	 */
	public void printOutErrorReport(ModuleData module) {
		// This appends to the shared message. The text only appears in a report shown after the
		// call.
		message.append("M#:"+module.getArrayNumber()+"\n");
		for(IndvModuleCellData cells : module.getModuleCell()) {
			message.append(" Cell#:"+cells.getCellNumber()+" CellVolt:"+cells.getVoltage()+"\n");
		}
		for(ThermistorData therm : module.getThermistorData()) {
			message.append("Therm#:"+therm.getThermNum()+" ThermVal:"+therm.getThermVal()+"\n");
		}
	}
}
