/*
 * Registers the EVAP toolbox with the HMI framework. The constructor passes the default bootstrap
 * an id, a configuration, the class loader of EvapHmiApplication and Evap as the application
 * class.
 */
package com.melbevan.fdt.application.evap;

import com.melbevan.fdt.hmi.complextools.evap.EvapHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

/**
 * The bootstrap class for the Evap application.
 */
public class EvapApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {
    /**
     * Used twice: as the bootstrap id and as the configuration's application id, so both always
     * match.
     */
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_EVAP_TOOLBOX";

    /**
     * Instantiates a new Evap application bootstrap.
     */
    public EvapApplicationBootstrap() {
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), EvapHmiApplication.class.getClassLoader(),
                Evap.class);
    }

    /**
     * Static because it is called inside the super() argument list, where no instance exists yet.
     */
    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        // Marks the application as an SWT application and names EvapHmiApplication as its entry
        // class.
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("evaptb.title");
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(EvapHmiApplication.class.getName());
        return configuration;
    }
}
