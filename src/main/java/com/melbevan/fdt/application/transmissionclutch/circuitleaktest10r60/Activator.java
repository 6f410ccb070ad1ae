package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an OSGi Bundle Activator class that is responsible for starting and stopping the Transmission Clutch 10R60 Test CT.
 *
 */
public class Activator implements BundleActivator {

    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);
    private Transmissionclutch10r60AppBootstrap transClutch10r60Bootstrap;

    /**
     * Called by the OSGi container when the Test CT bundle is started.
     *
     * @param bundleContext The bundle context passed in by the container.
     * @throws Exception If any exceptions occur during start.
     */
    public void start(BundleContext bundleContext) throws Exception {
        LOG.info("Turbocharger Variable Vane Measurement Test App started.");
        // Each start creates a fresh bootstrap. Stop unregisters the instance held in this field,
        // so stop relies on start having run first.
        transClutch10r60Bootstrap = new Transmissionclutch10r60AppBootstrap();
        transClutch10r60Bootstrap.register();
        // The command invoker is built from this bundle's context after the bootstrap has
        // registered.
        CommandHelper.createCommandInvoker(bundleContext);
    }

    /**
     * Called by the OSGi container when the Test CT is stopped.
     *
     * @param bundleContext The bundle context passed in by the container.
     * @throws Exception If any exceptions occur during stop.
     */
    public void stop(BundleContext bundleContext) throws Exception {
        LOG.info("Turbocharger Variable Vane Measurement Test Bundle stopped.");
        // Unregisters the same bootstrap instance that start registered.
        transClutch10r60Bootstrap.unregister();
    }
}
