/*
 * Starts and stops the batt health bundle under OSGi. On start it creates and registers an
 * application bootstrap and sets up a command invoker from the bundle context. On stop it
 * unregisters that same bootstrap, so stop needs start to have set the field first.
 */
package com.melbevan.fdt.application.batthealth;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Activator for the batthealth bundle.
 */
public class Activator implements BundleActivator {

    /**
     * logger
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    private BattHealthApplicationBootstrap battHealthApplicationBootstrap;

    @Override
    public void start(BundleContext context) throws Exception {
        LOG.info("BECM Batt Health App started.");
        this.battHealthApplicationBootstrap = new BattHealthApplicationBootstrap();
        this.battHealthApplicationBootstrap.register();
        // BattHealthImpl later fetches an invoker through CommandHelper.getCommandInvoker and
        // skips its tool-change registration when that invoker is null.
        CommandHelper.createCommandInvoker(context);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        LOG.info("batt Health Bundle stopped.");
        // If unregister reports failure, the bootstrap is stopped and unregister is tried once
        // more, and that second result is not checked.
        boolean successful = this.battHealthApplicationBootstrap.unregister();
        if (!successful) {
            LOG.info("batt Health Activator Not successful in Unregistering try again");
            battHealthApplicationBootstrap.stop();
            this.battHealthApplicationBootstrap.unregister();
        }
    }
}
