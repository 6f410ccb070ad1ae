/*
 * Bundle activator that wires the battery health application into the OSGi framework. On start it
 * logs, creates and registers an application bootstrap, and then creates a command invoker for the
 * bundle context through CommandHelper, the same helper the application classes later ask for an
 * invoker. On stop it unregisters that bootstrap.
 */
package com.melbevan.fdt.application.jv.bev.batthealth;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    /**
     * Set in start; stop dereferences it, so stop assumes start has already run.
     */
    private JVBevBattHealthApplicationBootstrap jvBevBattHealthApplicationBootstrap;

    @Override
    public void start(final BundleContext context) throws Exception {
        LOG.info("JV Bev BECM Batt Health App started.");
        //Here should be the initializing of the application:
        jvBevBattHealthApplicationBootstrap = new JVBevBattHealthApplicationBootstrap();
        jvBevBattHealthApplicationBootstrap.register();
        CommandHelper.createCommandInvoker(context);
    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        LOG.info("JV Bev batt Health Bundle stopped.");

        boolean successful = jvBevBattHealthApplicationBootstrap.unregister();

        // If the first unregister reports failure, the bootstrap is stopped and unregistered a
        // second time.
        if (!successful) {
            LOG.info("JV Bev batt Health Activator Not successful in Unregistering try again");
            jvBevBattHealthApplicationBootstrap.stop();
            jvBevBattHealthApplicationBootstrap.unregister();
        }
    }
}
