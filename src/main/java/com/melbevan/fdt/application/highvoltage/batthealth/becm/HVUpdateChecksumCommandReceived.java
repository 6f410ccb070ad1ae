package com.melbevan.fdt.application.highvoltage.batthealth.becm;

import com.melbevan.fdt.application.highvoltage.batthealth.template.PreviousRun;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands.HVUpdateChecksumCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This command receiver takes the checksum sent by the app
 * and stores it in the data of the previous run.
 *
 */
public class HVUpdateChecksumCommandReceived implements HVUpdateChecksumCommandReceiver{

	private PreviousRun previous;
	private final static transient Logger LOG = LoggerFactory.getLogger(HVUpdateChecksumCommandReceived.class);
	private HVBevMainProcedureImpl impl;

	/**
	 * The checksum is written into this previous run's data.
	 */
	public HVUpdateChecksumCommandReceived(PreviousRun previous) {
		super();
		this.previous = previous;
	}

	
	/**
	 * Only logs the call; the exception itself is not stored.
	 */
	@Override
	public void saveLastException(final Exception paramException){
		LOG.info("saveLastException");
	}

	/**
	 * Removes the commas from the app's checksum string and stores the result on the previous
	 * run's helper. For example "A1,B2,C3" becomes "A1B2C3".
	 */
	@Override
	public void updateChecksum(final String arrays) {
		LOG.info("Update Checksum from the app");
		
		// A null argument throws here. An input with no commas is stored as it is.
		String[] checksumParts = arrays.split(",");
		
		StringBuilder newchecksum = new StringBuilder();
		for(String part: checksumParts){
			newchecksum.append(part);
		}
		
		previous.getAllData().getAllArraysHelper().setChecksum(newchecksum.toString());
		
		LOG.info("Update Checksum to: "+newchecksum.toString());
				
	}
}
