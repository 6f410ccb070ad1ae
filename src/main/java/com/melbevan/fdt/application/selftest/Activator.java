/*
 * Starts and stops the self test bundle under OSGi: start logs, creates and registers a
 * SelfTestApplicationBootstrap, then creates a command invoker from the bundle context; stop logs
 * and unregisters that same bootstrap.
 */
package com.melbevan.fdt.application.selftest;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Activator class controls the plug-in life cycle.
 */
public class Activator implements BundleActivator {

    /** The logger. */
    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    /**
     * Set only in start; stop dereferences it, so stop assumes start ran first.
     */
    private SelfTestApplicationBootstrap selftestApplicationBootstrap;

    @Override
    public void start(final BundleContext context) {
        LOG.info("Bundle started.");
        selftestApplicationBootstrap = new SelfTestApplicationBootstrap();
        selftestApplicationBootstrap.register();
        CommandHelper.createCommandInvoker(context);
    }

    @Override
    public void stop(final BundleContext context) {
        LOG.info("Bundle stopped.");
        selftestApplicationBootstrap.unregister();
    }
}
