package com.melbevan.fdt.application.highpressurefueltest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTHmiWebApplication;

/**
 * Registers the high pressure fuel test under a single ID. That ID is used both as the bootstrap
 * ID and as the configuration's application ID.
 */
public class HighPressureFuelTestApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

  private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_HIGH_PRESSURE_FUEL_TEST_MAIN";

  /**
   * Constructor: call super constructor that using APPLICATION_BOOTSTRAP_ID for application main.
   * createConfiguration: contains application information to initialize.
   * ClassLoader: class is used by the application.
   * HighPressureFuelTest: is used to create new instance of the application when application is
   * started.
   */
  public HighPressureFuelTestApplicationBootstrap() {
    // createConfiguration() is static because it runs as an argument to super(), before the
    // instance exists. The class loader is the entry class's own, so the entry class name set in
    // the configuration can be resolved.
    super(APPLICATION_BOOTSTRAP_ID,
        createConfiguration(),
        HPFTHmiWebApplication.class.getClassLoader(),
        HighPressureFuelTest.class);
  }

  /**
   * Create application configuration.
   *
   * @return HmiApplicationConfiguration for high pressure fuel test.
   */
  private static HmiApplicationConfiguration createConfiguration() {
    HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
    // This path is relative. It is resolved against the local server's web apps URI below.
    String appUri = "apps/highpressurefueltest/hpft-initial.html";

    configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
    configuration.setApplicationTitle("highpressurefueltest.title");
    configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
    configuration.setApplicationEntryClass(HPFTHmiWebApplication.class.getName());
    configuration.setApplicationUri(Installation.getLocalServerWebAppsUri(appUri));
    return configuration;
  }
}
