package com.melbevan.fdt.application.hv.shunt;

import com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming.HVShuntProgrammingHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

/**
 * Implementation for HVBatteryShuntProgrammingAppBootstrap. This class is used to define the application
 * details like Application ID, application Title, Application Runtime Impl.
 *
 *
 */
public class HVBatteryShuntProgrammingAppBootstrap extends FdtApplicationBootstrapDefaultImpl {

	/** The Constant APPLICATION_BOOTSTRAP_ID. */
	private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_HV_SHUNT_HEALTH";

	/**
	 * Instantiates a new HV Shunt Programming App bootstrap.
	 */
	public HVBatteryShuntProgrammingAppBootstrap() {
		super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), HVBatteryShuntProgramming.class.getClassLoader(),
				HVBatteryShuntProgramming.class);
	}

	/**
	 * Creates the configuration.
	 *
	 * @return the HMI application configuration
	 */
	private static HmiApplicationConfiguration createConfiguration() {
		HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
		configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
		configuration.setApplicationTitle("hv.shunt.title");
		configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
		configuration.setApplicationEntryClass(HVShuntProgrammingHmiApplication.class.getName());

		return configuration;
	}
}
