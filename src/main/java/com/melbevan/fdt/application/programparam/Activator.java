package com.melbevan.fdt.application.programparam;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi bundle entry point. It registers the Program Param application bootstrap on start and
 * unregisters it on stop.
 */
public class Activator implements BundleActivator {
    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    private ProgramParamApplicationBootstrap applicationBootstrap;

    public Activator() {

    }

    /**
     * When the OSGi framework starts the bundle for execution, the OSGi
     * framework will call this method. There are two ways to notify the
     * framework that the bundle has started. 1. BundleActivator.start() method
     * blocks for only the duration of initializing the entire bundle. 2. You
     * would register a static main method with the Main-Class attribute in the
     * manifest. The OSGi framework will launch the main method on a separate
     * thread of execution.
     * 
     * @param context
     *            Gives the context in which the bundle is executed.
     */
    public void start(final BundleContext context) throws Exception {
        LOG.info("{}: start", Activator.class.getName());
        // A new bootstrap is created on every start, so stop() unregisters exactly the instance
        // registered here.
        applicationBootstrap = new ProgramParamApplicationBootstrap();
        applicationBootstrap.register();
        CommandHelper.createCommandInvoker(context);
    }

    /**
     * When the OSGi framework is commanded to stop the bundle, it will call
     * this method.
     * 
     * @param context
     *            Gives the context in which this bundle is being executed.
     */
    public void stop(final BundleContext context) throws Exception {
        LOG.info("{}: stop", Activator.class.getName());
        // This is the same bootstrap instance that start() created and registered.
        applicationBootstrap.unregister();
    }

}
