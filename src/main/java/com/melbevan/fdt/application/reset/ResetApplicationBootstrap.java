/*
 * Bootstrap that registers the Reset application under a fixed id. It passes the superclass an SWT
 * application configuration whose entry class is ResetHmiApplication, that class's class loader,
 * and Reset as the application class to run.
 */
package com.melbevan.fdt.application.reset;

import com.melbevan.fdt.hmi.complextools.reset.ResetHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

/**
 * The Class ResetApplicationBootstrap. Bootstrap for {@link Reset} application.
 * 
 */
public class ResetApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

    /**
     * The application bootstrap id.
     */
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_RESET";

    public ResetApplicationBootstrap() {
        super(APPLICATION_BOOTSTRAP_ID,
                createConfiguration(),
                ResetHmiApplication.class.getClassLoader(),
                Reset.class);
    }

    /**
     * Static because it is called inside the super constructor's argument list, where instance
     * methods cannot yet be used.
     */
    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("reset.func.title");
        // The configuration id is the same constant passed to super as the bootstrap id, so both
        // identify the same application.
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(ResetHmiApplication.class.getName());
        return configuration;
    }

}
