/*
 * Connects the low pressure fuel test to the OSGi bundle lifecycle. On start it builds and
 * registers the application bootstrap, then sets up a command invoker on the bundle context. On
 * stop it unregisters that same bootstrap.
 */
package com.melbevan.fdt.application.lowpressurefueltest;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("nls")
public class Activator implements BundleActivator {
    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);
    /**
     * This field is set in start and read in stop, so stop depends on start having run first on
     * this instance.
     */
    private LowPressureFuelTestApplicationBootstrap lowPressureFuelTestApplicationBootstrap;

    @Override
    public void start(BundleContext context) throws Exception {
        LOG.info("LP Fuel test Bundle started.");

        // RegisterLPFT
        lowPressureFuelTestApplicationBootstrap = new LowPressureFuelTestApplicationBootstrap();
        lowPressureFuelTestApplicationBootstrap.register();

        CommandHelper.createCommandInvoker(context);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("LP Fuel test Bundle stopped.");

        lowPressureFuelTestApplicationBootstrap.unregister();
    }
}
