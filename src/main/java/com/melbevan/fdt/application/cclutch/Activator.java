/*
 * Starts and stops the C-Clutch application bundle under OSGi. On start it registers a new
 * application bootstrap and then builds a command invoker from the bundle context. On stop it
 * unregisters that same bootstrap instance, so stop relies on start having run.
 */
package com.melbevan.fdt.application.cclutch;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {

        /** Class level final logger. */
        private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);
        /**
         * Kept between start and stop so that the bootstrap registered in start is the one
         * unregistered.
         */
        private CclutchAppBootstrap cClutchAppBootstrap;


        /**
         * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
         */
        @Override
        public void start(BundleContext context) throws Exception {
            LOG.info("Turbocharger Variable Vane Measurement Test App started.");
            cClutchAppBootstrap = new CclutchAppBootstrap();
            cClutchAppBootstrap.register();
            CommandHelper.createCommandInvoker(context);
        }

        /**
         * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
         */
        @Override
        public void stop(BundleContext context) throws Exception {
            LOG.info("Turbocharger Variable Vane Measurement Test Bundle stopped.");
            cClutchAppBootstrap.unregister();
        }


    }
