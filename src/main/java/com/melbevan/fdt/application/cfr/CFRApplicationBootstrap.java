/*
 * Registers CFR under the id FDT_APPLICATION_CFR_MAIN as an SWT application titled by the key
 * cfr.title. The base class receives the configuration, the class loader of
 * DataLoggerHmiApplication and CFR as the application class, while the configured entry class is
 * DataLoggerHmiApplication.
 */
package com.melbevan.fdt.application.cfr;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHmiApplication;

public class CFRApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {
	
	/**
	 * The same id goes both to the base constructor and into the configuration.
	 */
	private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_CFR_MAIN";
	
	public CFRApplicationBootstrap() {
		super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), DataLoggerHmiApplication.class.getClassLoader(), CFR.class);
	}
	
	private static HmiApplicationConfiguration createConfiguration() {
		HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
		configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
		configuration.setApplicationTitle("cfr.title");
		configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
		configuration.setApplicationEntryClass(DataLoggerHmiApplication.class.getName());
		return configuration;
	}
}
