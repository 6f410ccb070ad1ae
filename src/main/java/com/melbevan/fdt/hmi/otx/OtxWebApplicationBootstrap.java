/*
 * Registers the OTX web application with the default bootstrap, passing a configuration built at
 * construction. The same id serves as the bootstrap id and the configured application id, and
 * OtxHmiWebApplication's class loader is passed to the superclass.
 */
package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

public class OtxWebApplicationBootstrap
extends FdtApplicationBootstrapDefaultImpl
{
	/**
	 * Same literal that OtxHmiApplicationView passes when it adds its web tab.
	 */
	private static final String APPLICATION_BOOTSTRAP_ID = "FDT_OTX_WEB_APP";

	public OtxWebApplicationBootstrap() {
		super(APPLICATION_BOOTSTRAP_ID,
				createConfiguration(),
				OtxHmiWebApplication.class.getClassLoader(), null);
	}

	private static HmiApplicationConfiguration createConfiguration() {
		final HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();

		configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
		configuration.setApplicationTitle("otx.title");
		configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
		configuration.setApplicationEntryClass(OtxHmiWebApplication.class.getName());
		configuration.setCloseAppEnabled(true);

		return configuration;
	}
}
