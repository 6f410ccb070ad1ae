/*
 * Registers the 10R60 transmission clutch test as an SWT application with the FDT bootstrap,
 * passing one id, a configuration, and the test class with its class loader. createConfiguration
 * has to be static because its result is built before the superclass constructor runs.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.transmissionclutch.leaktest10r60.TransmissionClutch10r60HmiApplication;

public class Transmissionclutch10r60AppBootstrap extends FdtApplicationBootstrapDefaultImpl {

	/**
	 * Used both as the bootstrap id and as the application id inside the configuration, which
	 * keeps the two equal.
	 */
	private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_TRANSMISSION_CLUTCH_10R60";

	public Transmissionclutch10r60AppBootstrap() {

		super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), TransmissionClutch10r60Test.class.getClassLoader(),
				TransmissionClutch10r60Test.class);
		
	}

	private static HmiApplicationConfiguration createConfiguration() {
		final HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
		configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
		configuration.setApplicationTitle("transmissionclutch.10R60.test.title");
		configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
		// The HMI application class is recorded by name only and is not instantiated here.
		configuration.setApplicationEntryClass(TransmissionClutch10r60HmiApplication.class.getName());
		return configuration;
	}
}
