/*
 * Ties the CFR upload application's lifecycle to the OSGi bundle: start creates and registers a
 * CFRApplicationBootstrap and sets up the command invoker from the bundle context, and stop
 * unregisters that same bootstrap instance.
 */
package com.melbevan.fdt.application.cfr.upload;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {

    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    private CFRApplicationBootstrap cfrApplicationBootstrap;

    @Override
    public void start(BundleContext context) {
        LOG.info("Bundle started.");

        cfrApplicationBootstrap = new CFRApplicationBootstrap();
        cfrApplicationBootstrap.register();

        CommandHelper.createCommandInvoker(context);
    }

    @Override
    public void stop(BundleContext context) {
        LOG.info("Bundle stopped.");
        // Relies on start having assigned the bootstrap field first.
        cfrApplicationBootstrap.unregister();
    }
}
