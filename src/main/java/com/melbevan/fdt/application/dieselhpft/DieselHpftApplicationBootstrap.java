/*
 * Registers the Diesel HPFT application with the base bootstrap under a single identifier. It
 * passes a configuration built here, the class loader of the HMI web application class, and
 * DieselHpft as the application class to run.
 */
package com.melbevan.fdt.application.dieselhpft;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselHmiWebApplication;

/**
 * 
 * Application Bootstrap for the Diesel HPFT Application.
 * 
 */

public class DieselHpftApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

	// CHECKSTYLE.OFF: JavadocVariable
	private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_DIESEL_HPFT_MAIN";


	/**
	 * Instantiates a new Diesel HPFT application bootstrap default implementation.
	 * 
	 */
	public DieselHpftApplicationBootstrap() {
		// createConfiguration is static because it is called as a super argument. It reads the
		// same APPLICATION_BOOTSTRAP_ID, so the configuration id matches the bootstrap id.
		super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), HpftDieselHmiWebApplication.class.getClassLoader(),  DieselHpft.class);
	}

	
	private static HmiApplicationConfiguration createConfiguration() {
		final HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
		configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
		configuration.setApplicationTitle("dieselhpft.title");
		configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
		configuration.setApplicationEntryClass(HpftDieselHmiWebApplication.class.getName());	
		return configuration;		
	}

}
