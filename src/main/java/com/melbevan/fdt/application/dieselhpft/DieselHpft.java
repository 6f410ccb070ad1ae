/*
 * Runs the Diesel HPFT tool. runApplication builds a DieselHpftImpl, marks its comms service as a
 * fuel application and links it to this application. It then initializes and starts it.
 */
package com.melbevan.fdt.application.dieselhpft;

import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DieselHpft extends HmiComplexToolApplication {

	private static final Logger LOG = LoggerFactory.getLogger(DieselHpft.class);
	private DieselHpftImpl dieselHPFTImpl = null;
	
	public DieselHpft() {
		super();
	}

	@Override
	protected void runApplication() throws Exception {
		dieselHPFTImpl = new DieselHpftImpl();
		dieselHPFTImpl.getCommsService().setIsFuelApplication(true);
	    dieselHPFTImpl.setComplexToolApplication(this);
		dieselHPFTImpl.initialize();		
		dieselHPFTImpl.startApp();
	}
	
	@Override
	public void stopApplication() {
		// The field is still null when a stop comes before runApplication has run.
		if(dieselHPFTImpl != null) {
			dieselHPFTImpl.stopApp();
		}
		super.stopApplication();
	}
	
	
	
}
