/*
 * Builds a plain-text report of every module's cell voltages and thermistor readings from an
 * HVAllArrays and passes it to the application as an ExceptionResults. writeErrorReport writes a
 * header with the max and min cell voltages and the VIN, then one block per ModuleData through
 * printOutErrorReport, separated by lines of asterisks.
 */
package com.melbevan.fdt.application.highvoltage.batthealth.becm;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.application.highvoltage.batthealth.template.ExceptionResults;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HVAllArrays;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.ModuleData;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.ThermistorData;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;

public class ErrorReport
{
  
  private HighVoltageBattHealthprogrammingImpl impl;
  /**
   * Shared by both methods and never cleared, so a second writeErrorReport on the same instance
   * appends to the first report's text.
   */
  private StringBuilder message = new StringBuilder();
  private String vin;
  
  public ErrorReport(HighVoltageBattHealthprogrammingImpl impl)
  {
    this.impl = impl;
  }
    //Writes out the Error Report
	public void writeErrorReport(HVAllArrays allArrays)
	{
	    VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
    	Vin vID = vehicleData.getVehicle().getVin();

		vin = vID.getVin();
		
		// Both voltages come from the helper of the arrays passed in; this method does not compute
		// them.
		message.append("Max Volt: "+allArrays.getAllArraysHelper().getMaxCellVoltage() + "  Min Volt: "+allArrays.getAllArraysHelper().getMinCellVoltage()+"\n");
		message.append(vin + " Module:  Cell Volt(0x4038), Therm(0x403A) \n");
		message.append("****************************************************************************\n");

		//Write Module, Cell Voltages, Thermistor data to error report
		for(ModuleData module : allArrays.getCombinedTests())
		{

			printOutErrorReport(module);
			message.append("****************************************************************************\n");

		}
		
		
		//Hands the report over to the application.
		ExceptionResults exc = new ExceptionResults(message.toString(), null,false,false);
		
		impl.configErrorReport("High Voltage BECM Health Data", "G2187249", exc, "Results");
	}

	//Writes the cell voltages and thermistor data of one module to the report
	public void printOutErrorReport(ModuleData module)
	{
	
			// Each block is an "M#:" line, then one line per cell and then one line per
			// thermistor, in the order the module's lists return them.
			message.append("M#:"+module.getArrayNumber() + "\n");

			for(IndvModuleCellData cells : module.getModuleCell())
			{
				message.append(" Cell#:"+cells.getCellNumber()+" CellVolt:"+cells.getVoltage()+"\n");
			}

			for(ThermistorData thermistorData : module.getThermistorData())
			{
				message.append("Therm#:"+thermistorData.getThermNum()+" ThermVal:"+thermistorData.getThermVal()+"\n");
			}
			


	}
}
