/*
 * Builds a checksum code from the battery module voltages and the current vehicle's VIN.
 * calculateCheckSumSetup takes the median of the voltages as a four-digit uppercase hex string,
 * reads two VIN characters as a decimal number and appends a two-digit hex check byte. findMedian
 * also stores the median divided by 1000 in medianVoltage, which getMedianVoltage returns. Any
 * exception in that chain is logged, stored as an application error and shown in a popup, and
 * control returns to the main application through impl, so only the constructor taking impl
 * supports that path.
 */
package com.melbevan.fdt.application.highvoltage.batthealth.becm;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChecksumLogic {
	private static final transient Logger LOG = LoggerFactory.getLogger(ChecksumLogic.class);
	private double medianVoltage;
	private HighVoltageBattHealthprogrammingImpl impl ;

	public ChecksumLogic()
	{
		
	}
	
	public ChecksumLogic(HighVoltageBattHealthprogrammingImpl impl)
	{
		this.impl=impl;
	}

	public String getVin()
	{
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		Vin vin = vehicleData.getVehicle().getVin();
		// substring(15, 17) takes the 16th and 17th characters, the last two of a 17-character
		// VIN; a shorter string throws StringIndexOutOfBoundsException.
		LOG.info("cut VIN is: "+vin.getVin().substring(15, 17));
		return (vin.getVin().substring(15, 17));
	}
	
	public String calculateCheckSumSetup(List<Integer> allModuleVoltage)
	{
		try
		{
			String moduleVoltage = findMedian(allModuleVoltage);
			// parseInt requires both characters to be decimal digits; a letter throws
			// NumberFormatException, which the catch below handles.
			Integer vin = Integer.parseInt(getVin());
			return calculateCheckSum(vin, moduleVoltage);
		}
		catch(Exception e)
		{
			handleFailureOnChecksumCodeCalculation(e);
			return null;
		}
	}
	
	//If the checksum code can't be calculated, log the error, show a pop up and return to the main application
	private void handleFailureOnChecksumCodeCalculation(Exception e)
	{
		LOG.error("Failed to calculate checksum code " + e);
		AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Failed to calculate check sum code due to : " + e);
		AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "Failed to calculate check sum code ", e);
		AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR,
				Severity.HIGH, ApplicationStateSubtype.CHECKSUM_CALCULATION);
		
		String[] message = { Translator.getMessage("batt.health.checksum.error.msg") };
		SimplePopupRunnable.showPopup(Translator.getMessage("app.error"), message, "fdt.ok", true);
		impl.runMainApp();
	}
	
	public String calculateCheckSum(Integer vin, String targetVoltage)
	{
		// Splits the four hex digits into two bytes: "0E74" gives subModOne 0x0E = 14 and
		// subModTwo 0x74 = 116.
		Integer subModOne = Integer.decode("0x" + targetVoltage.substring(0, 2));
		LOG.info("checksum subOne:" + subModOne);
		Integer subModTwo = Integer.decode("0x" + targetVoltage.substring(2, 4));
		LOG.info("checksum subTwo:" + subModTwo);
		// With vin 42: 42 + 14 + 116 = 172, 172 % 256 = 172, 255 - 172 = 83 = 0x53, so the code is
		// "0E7453". The modulo keeps the result between 0 and 255, and the check byte makes the
		// sum of all parts equal 255 modulo 256.
		Integer summing = (0xFF-(vin + subModOne + subModTwo)%(0xFF +1));
		StringBuilder summingPadding = new StringBuilder();
		// A result below 16, such as 5, formats as a single digit "5", so a leading zero gives
		// "05".
		if(String.format("%x", summing).toUpperCase(Locale.ENGLISH).length()< 2){
		summingPadding.append("0");
		}
		summingPadding.append(String.format("%x", summing).toUpperCase(Locale.ENGLISH));
		String checkSumCode = targetVoltage + summingPadding.toString();
		LOG.info("Checksum is: "+checkSumCode);
		return checkSumCode;
	}
	
	
	/**
	 * Reads the middle positions without sorting, so the list must already be in order. An empty
	 * list has even size and get(-1) throws. For [3700, 3710, 3720, 3730] the median is (3710 +
	 * 3720) / 2.0 = 3715.0, medianVoltage becomes 3.715 and the result is "0E83".
	 */
	public String findMedian(List<Integer> allModuleVoltage) 
	{
		double valReturn = 0;
		LOG.info("Size of Cells is: "+allModuleVoltage.size());
		if (allModuleVoltage.size() % 2 == 0) 
		{
			int medOne = allModuleVoltage.get((allModuleVoltage.size() / 2)-1);
			int medTwo = allModuleVoltage.get(allModuleVoltage.size() / 2);
			LOG.info("position:"+((allModuleVoltage.size() / 2)-1)+" medOne: "+ medOne + "position:"+(allModuleVoltage.size() / 2)+" medTwo "+medTwo);
			valReturn = (medOne+medTwo)/2.0;
			LOG.info("Cal med is: "+valReturn);
			setMedianVoltage(valReturn/1000);
		}
		else {
			valReturn = allModuleVoltage.get(allModuleVoltage.size() / 2);
			LOG.info("median value is: "+ valReturn);
			setMedianVoltage(valReturn/1000);
		}
		// The int cast drops a .5 half from an even-sized median, so 3715.5 becomes 3715 in the
		// hex string while medianVoltage keeps 3.7155.
		String hexString = Integer.toHexString((int) valReturn).toUpperCase(Locale.US);
		while(hexString.length() <	 4)
		{
			hexString = "0" +hexString;
		}
		LOG.info("Hex String is:"+hexString);
		return hexString;
	}


	public double getMedianVoltage() {
		return medianVoltage;
	}


	public void setMedianVoltage(double medianVoltage) {
		this.medianVoltage = medianVoltage;
	}

	

}
