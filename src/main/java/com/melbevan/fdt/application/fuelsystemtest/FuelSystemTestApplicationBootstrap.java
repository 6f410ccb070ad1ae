package com.melbevan.fdt.application.fuelsystemtest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.fuelsystemtest.FuelSystemTestHmiApplication;

/**
 * This is the fuel system test app bootstrap class which is called from activator
 * to load resource bundles and initialize the app bundle
 *
 */
public class FuelSystemTestApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {
    /**
     * Application Id for the FuelSystemTestApplicationBootstrap
     */
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_FUEL_SYSTEM_TEST_MAIN";

    /**
     * Creates the bootstrap with the fuel system test configuration.
     */
    public FuelSystemTestApplicationBootstrap() {
        // The configuration gives the entry class only by name, so the class loader of that class
        // is passed with it.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), FuelSystemTestHmiApplication.class.getClassLoader(),
                FuelSystemTest.class);
    }

    /**
     * This is static because it runs inside the super(...) argument list, before the instance
     * exists.
     */
    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("fuelsystemtest.title");
        // The configuration uses the same id as the bootstrap.
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(FuelSystemTestHmiApplication.class.getName());
        return configuration;
    }
}
