/*
 * OSGi bundle activator for the Reset application. On start it creates and registers a
 * ResetApplicationBootstrap and sets up a command invoker for the bundle context. On stop it
 * unregisters the same bootstrap instance.
 */
package com.melbevan.fdt.application.reset;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator for ResetApplication Bundle.
 * 
 */
public class Activator implements BundleActivator {
	/**
	 * The log.
	 */
	private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);
	
	private ResetApplicationBootstrap applicationBootstrap;

	/**
	 * {@inheritDoc}
	 */
	public void start(BundleContext context) throws Exception {
		LOG.info("{}: start", Activator.class.getName());

		applicationBootstrap = new ResetApplicationBootstrap();
		applicationBootstrap.register();

		CommandHelper.createCommandInvoker(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public void stop(BundleContext context) throws Exception {
		LOG.info("{}: stop", Activator.class.getName());

		// Depends on start having assigned the bootstrap; if start failed earlier, this field is
		// null and this call throws.
		applicationBootstrap.unregister();
	}

}
