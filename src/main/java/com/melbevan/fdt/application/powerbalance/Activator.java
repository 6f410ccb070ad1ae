/*
 * Bundle activator that, on start, creates and registers the Power Balance application bootstrap
 * and sets up the command invoker from the bundle context; on stop it unregisters that same
 * bootstrap instance.
 */
package com.melbevan.fdt.application.powerbalance;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {

  private static final Logger LOG = LoggerFactory.getLogger(Activator.class);
  /**
   * Kept from start so that stop can unregister the same bootstrap, so stop relies on start having
   * run first.
   */
  private PowerBalanceApplicationBootstrap powerBalanceApplicationBootstrap;
  
  public void start(BundleContext context) throws Exception {
      LOG.info("PowerBalance Bundle started.");
      powerBalanceApplicationBootstrap = new PowerBalanceApplicationBootstrap();
      powerBalanceApplicationBootstrap.register();
  
      CommandHelper.createCommandInvoker(context);

  }

  public void stop(BundleContext context) throws Exception {
    LOG.info("PowerBalance Bundle stopped.");
    powerBalanceApplicationBootstrap.unregister();
  }

}
