/*
 * Applies a checksum string received from the app to the battery-health run. When phase 3 is
 * enabled, the raw string goes to the main-procedure object. Otherwise the comma-separated parts
 * are joined and stored on the previous-run data. Each constructor sets only one of the two
 * targets, so an instance must be built with the one that matches the phase flag in force when
 * updateChecksum is called.
 */
package com.melbevan.fdt.application.batthealth.becm;

import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.batthealth.templates.PreviousRun;
import com.melbevan.fdt.hmi.complextools.healthbatt.commands.UpdateChecksumCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateChecksumCommandReceived implements UpdateChecksumCommandReceiver {

	private static final transient Logger LOG = LoggerFactory.getLogger(UpdateChecksumCommandReceived.class);
	private BevMainProcedureImpl impl;
	private PreviousRun previous;
	
	public UpdateChecksumCommandReceived(BevMainProcedureImpl bevImpl) {
		this.impl = bevImpl;
	}
	
	public UpdateChecksumCommandReceived(PreviousRun previous) {
		this.previous = previous;
	}
	
	@Override
	public void saveLastException(Exception exception)
	{
		LOG.error("saveLastException", exception);
	}
	
	@Override
	public void updateChecksum(String checksum)
	{
		if(BattHealthImpl.isPhase3Enabled()){
			impl.calChecksumforTargetVoltage(checksum);
		} else {
			LOG.info("Update Checksum from the app");
			// Commas are removed by splitting and re-joining, so "ab,cd,ef" becomes "abcd" + "ef"
			// = "abcdef"; a string without commas is stored unchanged.
			String[] checksumParts = checksum.split(",");
			StringBuilder newchecksum = new StringBuilder();
			for (String part : checksumParts) {
			    newchecksum.append(part);
			}

			previous.getAllData().setChecksum(newchecksum.toString());
			previous.getAllData().setPhaseVersion(4);
			LOG.info("Update Checksum to: " + newchecksum.toString());
			
		}
	}
	
}
