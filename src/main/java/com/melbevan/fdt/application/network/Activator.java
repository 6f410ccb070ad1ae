package com.melbevan.fdt.application.network;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The bundle activator run on tool startup.
 */
public class Activator implements BundleActivator {
    /**
     * Started when the tool starts up: registers the bootstrap, then creates the command invoker
     * from this bundle's context.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    /**
     * The network application bootstrap.
     */
    private NetworkApplicationBootstrap networkApplicationBootstrap;

    /**
     * Instantiates a new Network application activator.
     */
    public Activator() {
        // Empty constructor
    }

    /**
     * The start method called on tool start-up. It registers a NetworkApplicationBootstrap.
     *
     * @param context the context
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // The bootstrap is built and registered before the command invoker is created from the
        // bundle context.
        LOG.info("Network Bundle Start");
        networkApplicationBootstrap = new NetworkApplicationBootstrap();
        networkApplicationBootstrap.register();
        CommandHelper.createCommandInvoker(context);

    } // End start

    /**
     * The stop method called on tool close. It de-registers a NetworkApplicationBootstrap.
     *
     * @param context the context
     */
    @Override
    public void stop(final BundleContext context) throws Exception {
        LOG.info("Network Bundle Stopped.");
        // This unregisters the instance assigned in start, so stop expects start to have
        // completed.
        networkApplicationBootstrap.unregister();
    } // End stop

} // End Activator
// End com.melbevan.fdt.application.network.Activator
