/*
 * Describes the Mode 9 application to the platform bootstrap under the id FDT_APPLICATION_MODE_9.
 * It names Mode9 as the class to run and loads classes through the loader of
 * Mode9HmiWebApplication.
 */
package com.melbevan.fdt.application.mode9;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.mode9.Mode9HmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mode9ApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_MODE_9";

    public Mode9ApplicationBootstrap() {
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), Mode9HmiWebApplication.class.getClassLoader(), Mode9.class);
        LOG.info("Mode 9 Mode9ApplicationBootstrap complete");
    }

    /**
     * Static because it is called inside the super(...) argument list, before any instance exists.
     * It builds an SWT-type configuration whose entry class is Mode9HmiWebApplication.
     */
    static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("mode9.title");
        // This is the same id that the constructor passes to the superclass, so the bootstrap and
        // its configuration name one application.
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(Mode9HmiWebApplication.class.getName());
        LOG.info("Mode 9 Successfully Configured");
        return configuration;
    }
}
