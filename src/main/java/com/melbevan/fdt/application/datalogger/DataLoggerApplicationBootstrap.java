/*
 * Registers the data logger with the application framework under one id. The constructor passes
 * that id, an SWT configuration naming the HMI entry class, that class's loader, and DataLogger as
 * the application class to the default bootstrap.
 */
package com.melbevan.fdt.application.datalogger;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHmiApplication;

/**
 * Application Bootstrap for DataLogger Application.
 */
public class DataLoggerApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl
{
  private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_DATA_LOGGER_MAIN";

  /**
   * Default constructor.
   */
  public DataLoggerApplicationBootstrap()
  {
    // createConfiguration is static because it runs inside the super constructor call, before this
    // instance exists.
    super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), DataLoggerHmiApplication.class.getClassLoader(),
        DataLogger.class);
  }

  /**
   * @return the FdtApplicationConfiguration object that contains necessary parameters.
   */
  private static HmiApplicationConfiguration createConfiguration()
  {
    final HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
    configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
    configuration.setApplicationTitle("datalogger.title");
    configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
    configuration.setApplicationEntryClass(DataLoggerHmiApplication.class.getName());

    return configuration;
  }
}
