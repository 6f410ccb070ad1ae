/*
 * Registers the program parameter tool with the framework under the id
 * "FDT_APPLICATION_PROGRAMPARAM". It pairs an SWT HMI configuration with ProgramParamApp as the
 * class to run.
 */
package com.melbevan.fdt.application.programparam;

import com.melbevan.fdt.hmi.complextools.program.param.ProgramParamHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

/**
 * Defines how to instantiate this application.
 */
public class ProgramParamApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_PROGRAMPARAM";

    public ProgramParamApplicationBootstrap() {
        // The class loader of ProgramParamHmiApplication is passed, matching the entry class named
        // in the configuration.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), ProgramParamHmiApplication.class.getClassLoader(), ProgramParamApp.class);
    }

    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("program.param.tab");
        // The same id is used for both the bootstrap and the application configuration.
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(ProgramParamHmiApplication.class.getName());
        return configuration;
    }
}
