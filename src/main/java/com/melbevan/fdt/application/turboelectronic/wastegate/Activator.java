/*
 * Starts and stops the OSGi bundle. On start it builds the application bootstrap, registers it and
 * creates a command invoker for the bundle context. On stop it unregisters that same bootstrap
 * instance.
 */
package com.melbevan.fdt.application.turboelectronic.wastegate;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bundle activator that registers the Turbo Electronic WasteGate Tracking
 * test application and its command invoker.
 */
public class Activator implements BundleActivator
{
    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);
    /**
     * Set only in start, so stop must run after start; if it has not, the unregister call meets a
     * null field.
     */
    private TurboElectronicWasteGateTrackingBootstrap turboElectronicWGBootstrap;

    @Override
    public void start(BundleContext bundleContext) throws Exception
    {
        LOG.info("TurboElectronicWasteGateTracking Test App started.");
        turboElectronicWGBootstrap = new TurboElectronicWasteGateTrackingBootstrap();
        turboElectronicWGBootstrap.register();
        // The invoker is created after the bootstrap is registered, from the same bundle context
        // that start receives.
        CommandHelper.createCommandInvoker(bundleContext);
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception
    {
        LOG.info("Turbo Electronic WasteGate Tracking Test Bundle stopped.");
        turboElectronicWGBootstrap.unregister();
    }
}
