/*
 * Starts and stops the turbo vane test app as an OSGi bundle. On start it creates and registers a
 * bootstrap, keeps it in a field, and creates a command invoker from the bundle context. On stop
 * it unregisters that same bootstrap.
 */
package com.melbevan.fdt.application.turbovane.charger;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {

    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);
    private TurboVaneTestAppBootstrap turboVaneTestAppBootstrap;

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        LOG.info("Turbocharger Variable Vane Measurement Test App started.");

        turboVaneTestAppBootstrap = new TurboVaneTestAppBootstrap();
        turboVaneTestAppBootstrap.register();

        CommandHelper.createCommandInvoker(bundleContext);
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        LOG.info("Turbocharger Variable Vane Measurement Test Bundle stopped.");
        // Relies on the bootstrap that start created, so start must have run first.
        turboVaneTestAppBootstrap.unregister();
    }
}
