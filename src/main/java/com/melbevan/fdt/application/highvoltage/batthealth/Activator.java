/*
 * Starts and stops the battery health application bundle under OSGi. start builds a bootstrap,
 * registers it and then creates the shared command invoker from the bundle context. stop
 * unregisters that same bootstrap, and if unregistering reports failure, it stops the bootstrap
 * and unregisters it once more.
 */
package com.melbevan.fdt.application.highvoltage.batthealth;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator responsible for starting (and stopping) a High Voltage Battery Health Programming Entry
 */
public class Activator implements BundleActivator {

    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);


    /**
     * Only start assigns this field, so stop needs start to have run first on the same activator
     * instance.
     */
    private HighVoltageBattHealthProgrammingAppBootstrap highVoltageBattHealthProgrammingAppBootstrap = null;

    @Override
    public void start(BundleContext context) throws Exception {
        LOG.info("High Voltage Battery Health Programming App started.");
        highVoltageBattHealthProgrammingAppBootstrap = new HighVoltageBattHealthProgrammingAppBootstrap();
        highVoltageBattHealthProgrammingAppBootstrap.register();

        // Runs after the bootstrap is registered, and is handed the bundle context that start
        // received.
        CommandHelper.createCommandInvoker(context);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("High Voltage Battery Health Programming Bundle stopped.");

        boolean successful = highVoltageBattHealthProgrammingAppBootstrap.unregister();
        if (!successful){
            // On a failed unregister the bootstrap is stopped before the second attempt, and the
            // result of that second unregister is not checked.
            LOG.info("High Voltage Battery Health Programming Activator Not successful in Unregistering try again");
            highVoltageBattHealthProgrammingAppBootstrap.stop();
            highVoltageBattHealthProgrammingAppBootstrap.unregister();
        }
    }
}
