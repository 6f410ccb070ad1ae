package com.melbevan.fdt.application.cfr;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 
 * Activator class for CFR OSGI bundle.
 *
 */
public class Activator implements BundleActivator {

	private static final Logger LOG = LoggerFactory.getLogger(Activator.class);
	private CFRApplicationBootstrap cfrApplicationBootstrap;

	/**
	 * Initialize the bundle.
	 *
	 * @param context
	 */
	@Override
	public void start(final BundleContext context) {
		LOG.info("Bundle started.");
		// A new bootstrap is created and registered on each start, and stop() unregisters that
		// same instance. The field is null until start() runs, so stop() relies on start() having
		// run first.
		cfrApplicationBootstrap = new CFRApplicationBootstrap();
		cfrApplicationBootstrap.register();
		
		// Add the essentials for Commands
		CommandHelper.createCommandInvoker(context);
	}

	/**
	 * Called by the OSGi framework when the bundle is stopped
	 *
	 * @param context The bundle's context.
	 */
	@Override
	public void stop(final BundleContext context) {
		LOG.info("Bundle stopped.");
		cfrApplicationBootstrap.unregister();
	}

}
