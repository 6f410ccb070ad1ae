package com.melbevan.fdt.application.highpressurefueltest;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the bootstrap so that stop() unregisters the same instance that start() registered.
 */
public class Activator implements BundleActivator {
  private static final Logger LOG = LoggerFactory.getLogger(Activator.class);
  private HighPressureFuelTestApplicationBootstrap highPressureFuelTestApplicationBootstrap;

  /**
   * Starts the HP Fuel Test bundle.
   *
   * @param context gives subsequent info about an individual bundle.
   */
  @Override
  public void start(BundleContext context) {
    LOG.info("HP Fuel test Bundle started.");
    // Each start creates a new bootstrap, so a restarted bundle never reuses the previous
    // registration.
    highPressureFuelTestApplicationBootstrap = new HighPressureFuelTestApplicationBootstrap();
    highPressureFuelTestApplicationBootstrap.register();
    CommandHelper.createCommandInvoker(context);
  }

  /**
   * Updates the bundle to stop.
   *
   * @param context stops bundle
   */
  @Override
  public void stop(BundleContext context) {
    LOG.info("HP Fuel test Bundle stopped.");
    highPressureFuelTestApplicationBootstrap.unregister();
  }
}
