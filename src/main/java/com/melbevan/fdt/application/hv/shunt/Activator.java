/*
 * Starts and stops the HV battery shunt programming bundle under OSGi. On start it creates the
 * application bootstrap, registers it, then creates the command invoker for the bundle context. On
 * stop it unregisters that bootstrap and, if unregistering reports failure, stops the bootstrap
 * and unregisters once more.
 */
package com.melbevan.fdt.application.hv.shunt;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator for HV shunt programming tool. Registers the application bootstrap
 * and creates the command invoker when the bundle starts.
 * 
 */
public class Activator implements BundleActivator {

	/** Logger. */
	private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

	/**
	 * Set only in start; stop reads it without a null check, so stop relies on start having run
	 * first.
	 */
	private HVBatteryShuntProgrammingAppBootstrap hvBatteryShuntProgrammingBootstrap;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		LOG.info("HV Battery Shunt Programming App started.");
		hvBatteryShuntProgrammingBootstrap = new HVBatteryShuntProgrammingAppBootstrap();
		hvBatteryShuntProgrammingBootstrap.register();
		CommandHelper.createCommandInvoker(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		LOG.info("HV Battery Shunt Programming Bundle stopped.");
		boolean successful = hvBatteryShuntProgrammingBootstrap.unregister();
		if(!successful)
		{
			LOG.info("HV battery Shunt Programming Activator Not successful in Unregistering try again");
			// After a failed first attempt the bootstrap is stopped before the second unregister,
			// whose result is not checked.
			hvBatteryShuntProgrammingBootstrap.stop();
			hvBatteryShuntProgrammingBootstrap.unregister();
		}
	}
}
