/*
 * Bundle lifecycle hook: start builds and registers the Mode 9 application bootstrap, then creates
 * the command invoker from the bundle context. Stop unregisters the same bootstrap instance that
 * start created.
 */
package com.melbevan.fdt.application.mode9;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);
    /**
     * Set in start and read in stop, so stop relies on start having run first.
     */
    private Mode9ApplicationBootstrap mode9ApplicationBootstrap;

    @Override
    public void start(BundleContext context) throws Exception {
        LOG.info("Mode 9 Bundle Start");
        mode9ApplicationBootstrap = new Mode9ApplicationBootstrap();
        mode9ApplicationBootstrap.register();
        // Mode9Impl later fetches this invoker through CommandHelper.getCommandInvoker to register
        // and deregister its tool change listener.
        CommandHelper.createCommandInvoker(context);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("Mode 9 Bundle Stopped.");
        mode9ApplicationBootstrap.unregister();
    }
}
