/*
 * Runs the VCT shudder tool as an HMI complex tool application. On start it builds the shudder
 * implementation, configures it and starts it. On stop it stops the implementation before the base
 * class shuts down.
 */
package com.melbevan.fdt.application.vct.shudder;

import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VCTShudderApp extends HmiComplexToolApplication {
private static final transient Logger LOG = LoggerFactory.getLogger(VCTShudderApp.class);
    
	private VCTShudderImpl shudderAppImpl;

	@Override
	protected void runApplication() throws Exception {
		LOG.info("shudderAppImpl application has started.");
		shudderAppImpl = new VCTShudderImpl();
		
		shudderAppImpl.useDataNeutralSupport(true);
		// Gives the implementation this application, which it later uses to open screens.
		shudderAppImpl.setComplexToolApplication(this);
		shudderAppImpl.startshudderApp();
	}
	
	@Override
	public void stopApplication() {
		LOG.info("shudderAppImpl application has stopped.");
		
		// The implementation is only created in runApplication, so it can still be null here.
		if (shudderAppImpl != null) {
			shudderAppImpl.stopApp();
		}
		
		super.stopApplication();
	}

}
