/*
 * Starts and stops the Misfire Monitor bundle under OSGi. Start creates and registers the
 * application bootstrap, then sets up a command invoker from the bundle context; stop unregisters
 * that same bootstrap.
 */
package com.melbevan.fdt.application.misfiremonitor;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {
    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    private MisfireMonitorApplicationBootstrap misfireMonitorApplicationBootstrap;

    @Override
    public void start(BundleContext context) throws Exception {
        LOG.info("Misfire Monitor starts from Activator");
        misfireMonitorApplicationBootstrap = new MisfireMonitorApplicationBootstrap();
        misfireMonitorApplicationBootstrap.register();
        CommandHelper.createCommandInvoker(context);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("MisfireMonitor Bundle stopped.");
        // This depends on start having run first, because the bootstrap field is assigned only
        // there.
        misfireMonitorApplicationBootstrap.unregister();
    }

}
