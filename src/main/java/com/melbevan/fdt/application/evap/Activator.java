/*
 * Starts and stops the EVAP bundle. On start it logs, builds an EvapApplicationBootstrap,
 * registers it and then creates the command invoker for the bundle context; on stop it unregisters
 * that same bootstrap instance.
 */
package com.melbevan.fdt.application.evap;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bundle activator for the FDT EVAP application.
 */
public class Activator implements BundleActivator {
    /**
     * instance of Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    /**
     * Set only in start and read in stop, so stop needs an earlier start on the same activator.
     */
    private EvapApplicationBootstrap applicationBootstrap;

    @Override
    public void start(BundleContext context) throws Exception {
        LOG.info("{}: start", Activator.class.getName());

        applicationBootstrap = new EvapApplicationBootstrap();
        applicationBootstrap.register();
        CommandHelper.createCommandInvoker(context);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("{}: stop", Activator.class.getName());

        applicationBootstrap.unregister();
    }
}
