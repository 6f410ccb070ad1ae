/*
 * Ties the test application to its OSGi bundle. Starting the bundle creates and registers the
 * bootstrap, then creates a command invoker from the bundle context. Stopping the bundle
 * unregisters that same bootstrap.
 */
package com.melbevan.fdt.application.allclutch.anomaly.detection.test;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bundle activator for normal AA application.
 */
public class Activator implements BundleActivator
{
   // Logger
   private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

   // Bootstrap for normal AA application
   private AllClutchAnomalyDetectionTestBootstrap allClutchAnomalyDetectTestBootstrap;

   /**
    * {@inheritDoc}
    */
   @Override
   public void start(final BundleContext bundleContext) throws Exception
   {
      LOG.info("AllClutchAnomalyDetection Test App started.");
      allClutchAnomalyDetectTestBootstrap = new AllClutchAnomalyDetectionTestBootstrap();
      allClutchAnomalyDetectTestBootstrap.register();

      CommandHelper.createCommandInvoker(bundleContext);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void stop(final BundleContext bundleContext) throws Exception
   {
      LOG.info("AllClutchAnomalyDetection Test Bundle stopped.");
      // This assumes start has already run, because the bootstrap field is only assigned there.
      allClutchAnomalyDetectTestBootstrap.unregister();
   }
}
