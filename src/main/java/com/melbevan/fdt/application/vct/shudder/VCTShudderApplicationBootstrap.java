/*
 * Describes the VCT shudder application to the bootstrap framework. It supplies an ID, an SWT
 * application configuration, the class loader of the HMI application class and the application
 * class to run. The bundle activator creates, registers and unregisters it.
 */
package com.melbevan.fdt.application.vct.shudder;

import com.melbevan.fdt.hmi.complextools.vct.shudder.VCTShudderHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

public class VCTShudderApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {
	/**
	 * Used both as the bootstrap ID and as the application ID inside the configuration, so the two
	 * always match.
	 */
	private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_VCTSHUDDER";

	public VCTShudderApplicationBootstrap() {
		
		// createConfiguration must be static because it is called while building the super
		// constructor arguments, before this instance exists.
		super(APPLICATION_BOOTSTRAP_ID,
				createConfiguration(),
				VCTShudderHmiApplication.class.getClassLoader(),
				VCTShudderApp.class		
		);		
	}
	
	private static HmiApplicationConfiguration createConfiguration() {
		final HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
		configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
		configuration.setApplicationTitle("vct.shudder.tab"); //$NON-NLS-1$
		configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
		// Only the class name is stored here; the class loader passed to the super constructor
		// comes from this same class.
		configuration.setApplicationEntryClass(VCTShudderHmiApplication.class.getName());
				
		return configuration;		
	}

}
