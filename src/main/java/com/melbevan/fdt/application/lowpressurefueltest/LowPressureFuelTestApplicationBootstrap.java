/*
 * Describes the low pressure fuel test to the application framework. The constructor passes one
 * id, a built configuration, a class loader and the LowPressureFuelTest class to the default
 * bootstrap superclass.
 */
package com.melbevan.fdt.application.lowpressurefueltest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.lowpressurefueltest.LPFuelTestHmiApplication;

public class LowPressureFuelTestApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_LOW_PRESSURE_FUEL_TEST_MAIN"; //$NON-NLS-1$

    public LowPressureFuelTestApplicationBootstrap() {
        // The class loader is taken from the same HMI class that the configuration below names as
        // its entry class.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), LPFuelTestHmiApplication.class.getClassLoader(), LowPressureFuelTest.class);
    }

    private static HmiApplicationConfiguration createConfiguration() {
        final HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("lowpressurefueltest.title"); //$NON-NLS-1$
        // The configuration id is the same constant given to the superclass as the bootstrap id,
        // so the two always match.
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(LPFuelTestHmiApplication.class.getName());
        return configuration;
    }
}
