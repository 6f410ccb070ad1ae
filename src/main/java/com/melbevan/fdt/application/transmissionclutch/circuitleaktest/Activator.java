/*
 * OSGi bundle lifecycle hook for the leak test application. On start it creates and registers the
 * application bootstrap and sets up a command invoker from the bundle context; on stop it
 * unregisters that same bootstrap instance.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator
    implements BundleActivator
{
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);
    /**
     * Kept as a field so that stop unregisters the exact instance that start registered.
     */
    private TransmissionClutchLeakTestAppBootstrap transmissionClutchLeaktestBootstrap;

    @Override
    public void start(final BundleContext context)
        throws Exception
    {
        LOG.info("Transmission Clutch Circuit Leak Test App started.");
        this.transmissionClutchLeaktestBootstrap = new TransmissionClutchLeakTestAppBootstrap();
        this.transmissionClutchLeaktestBootstrap.register();
        CommandHelper.createCommandInvoker(context);

    }

    @Override
    public void stop(final BundleContext context)
        throws Exception
    {
        LOG.info("Transmission Clutch Circuit Leak Test Bundle stopped.");
        this.transmissionClutchLeaktestBootstrap.unregister();
    }


}
