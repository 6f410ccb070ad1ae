/*
 * Registers Misfire Monitor with the application framework. The bootstrap passes a fixed ID, an
 * SWT application configuration, the HMI application's class loader and MisfireMonitor as the
 * class to run.
 */
package com.melbevan.fdt.application.misfiremonitor;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.misfiremonitor.MisfireMonitorHmiApplication;

/**
 * The Class MisfireMonitorApplicationBootstrap.
 *
 */
public class MisfireMonitorApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

    /** The Constant APPLICATION_BOOTSTRAP_ID. */
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_MISFIRE_MONITOR_MAIN";

    /**
     * Instantiates a new Misfire Monitor application bootstrap.
     */
    public MisfireMonitorApplicationBootstrap() {
        // createConfiguration has to be static because it is called inside the super(...) argument
        // list, before the instance exists.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), MisfireMonitorHmiApplication.class.getClassLoader(), MisfireMonitor.class);
    }

    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("misfiremonitor.title");
        // The same ID constant serves as both the bootstrap ID and the application ID, so the two
        // always match.
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(MisfireMonitorHmiApplication.class.getName());
        return configuration;
    }
}
