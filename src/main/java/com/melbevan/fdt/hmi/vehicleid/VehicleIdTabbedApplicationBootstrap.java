/*
 * Registers the vehicle-ID application with the default host bootstrap. The constructor passes the
 * application id, the configuration from createConfiguration, VehicleIDTabbedApplication's class
 * loader, and null. The configuration marks it as an SWT application, uses translation keys for
 * the title, disables closing the app, and names VehicleIDTabbedApplication as the class to start.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

/**
 * Vehicle Id tabbed bootstrap module.
 * 
 * 
 */
public class VehicleIdTabbedApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {
    /**
     * Constructor.
     */
    public VehicleIdTabbedApplicationBootstrap() {
        super("FDT_APPLICATION_VEHICLE_ID_MAIN_TABBED_APP",
                createConfiguration(),
                VehicleIDTabbedApplication.class.getClassLoader(),
                null);
    }

    /**
     * Create the viewer application configuration.
     * @return application configuration.
     */
    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("vehicleid.title");
        // The same literal the constructor passes to super. Keep the two in step.
        configuration.setApplicationId("FDT_APPLICATION_VEHICLE_ID_MAIN_TABBED_APP");
        configuration.setApplicationTabImage("fdt-host-tool-bar-vehicle.png");
        configuration.setCloseAppEnabled(false);
        configuration.setApplicationEntryClass(VehicleIDTabbedApplication.class.getName());
        return configuration;
    }
}
