/*
 * Builds a plain-text health report from combined module test data and passes it to the battery
 * health application for display. writeErrorReport writes a header with the max and min cell
 * voltages and the current vehicle's VIN. It then writes one block per module, produced by
 * printOutErrorReport and separated by asterisk rules. All text goes into the message buffer held
 * by the object, which nothing here clears, so each call appends to earlier output.
 */
package com.melbevan.fdt.application.jv.v837.bev.batthealth.becm;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.JVV837BattHealthImpl;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.template.ExceptionResults;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ThermistorData;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.JVV837BevAllArrays;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.ModuleData;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;

public class ErrorReport {
	private JVV837BattHealthImpl impl;
	private StringBuilder message = new StringBuilder();
	private String vin;

	public ErrorReport(JVV837BattHealthImpl impl) {
		this.impl = impl;
	}

	public void writeErrorReport(final JVV837BevAllArrays allArrays) {
		// The VIN comes from the globally current vehicle, not from allArrays.
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		Vin vID = vehicleData.getVehicle().getVin();
		vin = vID.getVin();
		message.append(
				"Max Volt: " + allArrays.getAllArraysHelper().getMaxCellVoltage() + "  Min Volt: " + allArrays.getAllArraysHelper().getMinCellVoltage() + "\n");
		message.append(vin + " Module:  Cell Volt(0x4038), Cell Cap(0x405A), Therm(0x403A) \n");
		message.append("****************************************************************************\n");
		for (ModuleData module : allArrays.getCombinedTests()) {
			printOutErrorReport(module);
			message.append("****************************************************************************\n");
		}
		ExceptionResults exc = new ExceptionResults(message.toString(), null, false, false);
		String appID = "G2544180";
		String title = "JV V837 BEV BECM Health Data";
		String description = "Results";
		impl.configErrorReport(title, appID, exc, description);
	}

	/**
	 * Appends one module block: the module number, then one line per cell with its voltage, then
	 * one line per thermistor with its value, each in list order.
	 */
	public void printOutErrorReport(ModuleData module) {
		message.append("M#:" + module.getArrayNumber() + "\n");
		for (IndvModuleCellData cells : module.getModuleCell()) {
			message.append(" Cell#:" + cells.getCellNumber() + " CellVolt:" + cells.getVoltage() + "\n");
		}
		for (ThermistorData thermistorData : module.getThermistorData()) {
			message.append("Therm#:" + thermistorData.getThermNum() + " ThermVal:" + thermistorData.getThermVal() + "\n");
		}
	}
}
