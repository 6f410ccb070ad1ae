/*
 * Builds the CFR upload application's registration by passing a fixed identifier, a fresh SWT
 * application configuration, the data-logger application's class loader and CFR.class to the
 * default bootstrap superclass.
 */
package com.melbevan.fdt.application.cfr.upload;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.datalogger.DataLoggerHmiApplication;

public class CFRApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_CFR_UPLOAD";

    public CFRApplicationBootstrap() {
        // createConfiguration is static because it runs before the super call completes, so no
        // instance state is available yet.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), DataLoggerHmiApplication.class.getClassLoader(), CFR.class);
    }

    private static HmiApplicationConfiguration createConfiguration() {
        final HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("cfr.title");
        // One constant serves as both bootstrap id and application id, keeping the two matched.
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(DataLoggerHmiApplication.class.getName());
        return configuration;
    }
}
