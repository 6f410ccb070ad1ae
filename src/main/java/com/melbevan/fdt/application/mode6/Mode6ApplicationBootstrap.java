package com.melbevan.fdt.application.mode6;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.mode6.Mode6HmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class bootstraps a Mode6 Application. It is responsible for setting up
 * all the necessary configuration for the application.
 */
public class Mode6ApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    /** The Application Bootstrap ID for this tool. */
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_MODE_6";

    /**
     * Construct an object of type Mode6ApplicationBootstrap.
     */
    public Mode6ApplicationBootstrap() {
        // One ID serves as both bootstrap ID and application ID. Classes load through the class
        // loader of Mode6HmiWebApplication, which is also the entry class.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(),
                Mode6HmiWebApplication.class.getClassLoader(), Mode6.class);
    }

    /**
     * This method configures the application specific properties of the tool.
     *
     * @return an HmiApplicationConfiguration object.
     */
    static HmiApplicationConfiguration createConfiguration() {
        final HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        // The title is a translation key, the same one ConfigureMode6 passes to Translator.
        configuration.setApplicationTitle("mode6.title");
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(Mode6HmiWebApplication.class.getName());
        LOG.info("Mode 6 Successfully Configured");
        return configuration;
    }
}
