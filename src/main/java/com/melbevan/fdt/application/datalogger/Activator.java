/*
 * Ties the data logger application to the OSGi bundle lifecycle: start creates and registers a
 * bootstrap, and stop unregisters that same instance.
 */
package com.melbevan.fdt.application.datalogger;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle Activations will be done here.
 */
public class Activator implements BundleActivator
{
    private DataLoggerApplicationBootstrap dataLoggerApplicationBootstrap = null;

    @Override
    public void start(final BundleContext context) throws Exception
    {
        dataLoggerApplicationBootstrap = new DataLoggerApplicationBootstrap();
        dataLoggerApplicationBootstrap.register();
    }

    @Override
    public void stop(final BundleContext context) throws Exception
    {
        // This relies on start having run first, because the field is only set there.
        dataLoggerApplicationBootstrap.unregister();
    }

}
