package com.melbevan.fdt.application.dieselhpft;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class Activator is used to control the lifecycle of the application
 * bundle.
 * 
 *
 */
public class Activator implements BundleActivator {
	private static final transient Logger LOG = LoggerFactory
			.getLogger(Activator.class);
	
	private DieselHpftApplicationBootstrap dieselHPFTApplicationBootstrap;
	
	/**
	 * Start the application bundle.
	 * 
	 * @param context
	 * 			  The BundleContext associated with the bundle. Must not be null.
	 * @throws Exception
	 *             If there is some problems starting the bundle.
	 */
	public void start(BundleContext context) throws Exception {
		LOG.info("Diesel HPFT Bundle started.");
		// A new bootstrap is created on every start; stop reads this field, so it expects start to
		// have run first.
		dieselHPFTApplicationBootstrap= new DieselHpftApplicationBootstrap(); 
		dieselHPFTApplicationBootstrap.register();
		CommandHelper.createCommandInvoker(context);
	}

	/**
	 * Performs the stop service functionality for the the Activator class.
	 * 
	 * @param context
	 *            The BundleContext associated with the bundle. Must not be null.
	 * @throws Exception
	 *             If there is some problems stopping the Activator class.
	 */
	public void stop(BundleContext context) throws Exception {
		LOG.info("Diesel HPFT Bundle stopped.");
		// If unregistering reports failure, the bootstrap is stopped and unregistration is tried
		// once more. The result of that second attempt is not checked.
		boolean successful= dieselHPFTApplicationBootstrap.unregister();
		if(!successful) {
			LOG.info("Diesel HPFT Activator Not successful in Unregistering try again");
			dieselHPFTApplicationBootstrap.stop();
			dieselHPFTApplicationBootstrap.unregister();
		}
	}
}
