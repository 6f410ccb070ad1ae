/*
 * Describes how the platform should launch the CATL battery health tool. One shared ID, an SWT
 * application configuration, the class loader of the HMI entry class and the CatlBattHealth
 * application class are passed to the default bootstrap.
 */
package com.melbevan.fdt.application.catl.batthealth;

import com.melbevan.fdt.hmi.complextools.catl.healthbatt.CatlBattHealthHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

/**
 * The Class CatlBattHealthApplicationBootstrap.
 * 
 * 
 */
public class CatlBattHealthApplicationBootstrap extends
FdtApplicationBootstrapDefaultImpl {

	/** The Constant APPLICATION_BOOTSTRAP_ID. */
	private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_CATL_BATT_HEALTH";

	/**
	 * Instantiates a new CatlBattHealth application bootstrap.
	 */
	public CatlBattHealthApplicationBootstrap() {
		// The configuration comes from a static method because instance methods cannot be called
		// in the arguments to super.
		super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), CatlBattHealthHmiApplication.class.getClassLoader(),
				CatlBattHealth.class);
	}

	/**
	 * Creates the CatlBattHealth application configuration.
	 * 
	 * @return the hmi application configuration
	 */
	private static HmiApplicationConfiguration createConfiguration() {

		HmiApplicationConfiguration configuration;
		configuration = new HmiApplicationConfiguration();
		configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
		configuration.setApplicationTitle("batt.health.title");

		// The application ID reuses the bootstrap ID, so both name the same tool.
		configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
		configuration.setApplicationEntryClass(CatlBattHealthHmiApplication.class.getName());

		return configuration;
	}

}
