/*
 * Registers the VCT shudder application with the platform when the OSGi bundle starts and
 * unregisters it when the bundle stops. Start creates the bootstrap, registers it, and then sets
 * up a command invoker from the bundle context. Stop unregisters the bootstrap instance that start
 * stored, so it expects start to have run first.
 */
package com.melbevan.fdt.application.vct.shudder;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {
	private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

	/**
	 * Holds the bootstrap created in start so that stop can unregister that same instance.
	 */
	private VCTShudderApplicationBootstrap applicationBootstrap;
	
	/**
	 * Activator class for fdt.vct.shudder.application OSGi bundle.
	 */
	public Activator() {
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(final BundleContext context) throws Exception {
		LOG.info("{}: start", Activator.class.getName()); //$NON-NLS-1$
		applicationBootstrap= new VCTShudderApplicationBootstrap();
		applicationBootstrap.register();
		// Runs only after the bootstrap is registered and is passed the context this bundle was
		// started with.
		CommandHelper.createCommandInvoker(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(final BundleContext context) throws Exception {
		LOG.info("{}: stop", Activator.class.getName()); //$NON-NLS-1$
		applicationBootstrap.unregister();
	}
}
