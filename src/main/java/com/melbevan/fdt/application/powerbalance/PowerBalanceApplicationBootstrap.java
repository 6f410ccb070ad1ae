/*
 * Describes the Power Balance application to the bootstrap superclass. It passes a shared ID, an
 * SWT application configuration with a title key and the HMI entry class name, the HMI class's
 * class loader, and PowerBalance as the application class.
 */
package com.melbevan.fdt.application.powerbalance;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.powerbalance.PowerBalanceHmiApplication;

public class PowerBalanceApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

  /**
   * Used as both the bootstrap ID and the configuration's application ID, so the two always match.
   */
  private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_POWER_BALANCE_MAIN";

  public PowerBalanceApplicationBootstrap() {
    super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), PowerBalanceHmiApplication.class.getClassLoader(), PowerBalance.class);
  }

  private static HmiApplicationConfiguration createConfiguration() {
    HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
    configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
    configuration.setApplicationTitle("powerbalance.title");
    configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
    configuration.setApplicationEntryClass(PowerBalanceHmiApplication.class.getName());
    return configuration;
  }
}
