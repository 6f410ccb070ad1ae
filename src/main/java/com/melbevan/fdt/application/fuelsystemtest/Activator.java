/*
 * Starts and stops the fuel system test bundle: start builds and registers the application
 * bootstrap and then creates a command invoker from the bundle context, while stop unregisters
 * that same bootstrap.
 */
package com.melbevan.fdt.application.fuelsystemtest;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is called during the bundle activation.
 */
public class Activator implements BundleActivator {

   /** Logger */
   private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

   /** Fuel System Test Bootstrap */
   private FuelSystemTestApplicationBootstrap fuelSystemTestApplicationBootstrap;

   /**
    * {@inheritDoc}.
    */
   @Override
   public void start(BundleContext context) throws Exception {

      LOG.info("Fuel System test Bundle started.");
      // Kept in a field so that stop unregisters the same instance that is registered here.
      fuelSystemTestApplicationBootstrap = new FuelSystemTestApplicationBootstrap();
      fuelSystemTestApplicationBootstrap.register();
      CommandHelper.createCommandInvoker(context);
   }

   /**
    * {@inheritDoc}.
    */
   @Override
   public void stop(BundleContext context) throws Exception {
      LOG.info(" Fuel System test Bundle stopped.");
      // Relies on start having assigned the bootstrap field.
      fuelSystemTestApplicationBootstrap.unregister();
   }

}
