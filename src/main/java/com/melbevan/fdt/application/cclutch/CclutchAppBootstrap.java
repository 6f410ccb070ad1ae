/*
 * Registers the C-Clutch diagnostic check as an application by giving the bootstrap superclass a
 * fixed ID, an SWT configuration whose entry class is the HMI application, and CclutchStartApp
 * with its class loader.
 */
package com.melbevan.fdt.application.cclutch;

import com.melbevan.fdt.hmi.cclutch.CClutchDiagCheckHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

public class CclutchAppBootstrap extends FdtApplicationBootstrapDefaultImpl {

    /** Application ID. */
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_CCLUTCH_DIAG_CHECK";

    /**
     * Constructor: initialize with required values.
     */
    public CclutchAppBootstrap() {
        // The configuration comes from a static method because Java allows only static calls in
        // the super argument list.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), CclutchStartApp.class.getClassLoader(),
              CclutchStartApp.class);
    }

    /**
     * Builds the configuration for this application.
     * 
     * @return config object
     */
    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration config = new HmiApplicationConfiguration();
        config.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        config.setApplicationTitle("cclutch.test.title");
        // Same ID as the one passed to super, which keeps the two in step.
        config.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        config.setApplicationEntryClass(CClutchDiagCheckHmiApplication.class.getName());
        return config;
    }
}
