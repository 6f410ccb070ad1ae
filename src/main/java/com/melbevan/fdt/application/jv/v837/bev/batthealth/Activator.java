package com.melbevan.fdt.application.jv.v837.bev.batthealth;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A bundle activator that register the components to services interface.
 * Handles the apps registration and dregistration.
 */
public class Activator implements BundleActivator {

	/** The Constant LOG. */
	private static final transient Logger LOG = LoggerFactory
			.getLogger(Activator.class);

	private JVV837BevBattHealthApplicationBootstrap jvBevBattHealthApplicationBootstrap;

	/**
	 * Starting the activator.
	 * 
	 * @param context The bundle context.
	 * @throws Exception the exception.
	 */
	@Override
	public void start(final BundleContext context) throws Exception {

		LOG.info("JV V837 Bev BECM Batt Health App started.");
		
		// The bootstrap is created here and stop() dereferences it without a null check, so stop()
		// relies on start() having completed this line.
		jvBevBattHealthApplicationBootstrap = new JVV837BevBattHealthApplicationBootstrap();
		jvBevBattHealthApplicationBootstrap.register();

		// JVV837BattHealthImpl fetches this invoker through CommandHelper and skips listener
		// registration when none exists.
		CommandHelper.createCommandInvoker(context);
	}

	/**
	 * Stopping the activator.
	 * 
	 * @param context The bundle context.
	 * @throws Exception the exception.
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {

		LOG.info("JV V837 Bev batt Health Bundle stopped.");

		// A failed unregister triggers one stop and a single retry, and the retry's result is
		// ignored.
		final boolean successful = jvBevBattHealthApplicationBootstrap.unregister();
		if (!successful) {
			LOG.info("JV V837 Bev batt Health Activator Not successful in Unregistering try again");
			jvBevBattHealthApplicationBootstrap.stop();
			jvBevBattHealthApplicationBootstrap.unregister();
		}
	}
}
