/*
 * Starts and stops the Mode 6 bundle under OSGi. On start it builds and registers the application
 * bootstrap, then creates the command invoker from the bundle context; on stop it unregisters that
 * same bootstrap.
 */
package com.melbevan.fdt.application.mode6;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Activator class is the bootstrap mechanism for allowing OSGi bundles to
 * integrate into the ETIS framework.
 */
public class Activator implements BundleActivator {
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);
    /**
     * Set in start and read in stop, so stop relies on start having run first.
     */
    private Mode6ApplicationBootstrap mode6ApplicationBootstrap;

    @Override
    public void start(final BundleContext context) throws Exception {
        LOG.info("Mode 6 Bundle Started");
        mode6ApplicationBootstrap = new Mode6ApplicationBootstrap();
        mode6ApplicationBootstrap.register();
        CommandHelper.createCommandInvoker(context);

    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        LOG.info("Mode 6 Bundle Stopped.");
        mode6ApplicationBootstrap.unregister();
    }

}
