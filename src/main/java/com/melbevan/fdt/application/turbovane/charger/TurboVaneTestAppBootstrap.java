/*
 * Registers the turbocharger variable vane measurement app with the bootstrap base class. The
 * constructor passes one fixed ID, an HMI configuration built by a static helper, and the class
 * loader and class of TurboChargerVariableVaneTest.
 */
package com.melbevan.fdt.application.turbovane.charger;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.turbovane.charger.TurboVaneChargerMeasurementHmiApplication;

/**
 * Bootstrap class for starting up the Turbocharger Variable Vane Measurement Test application.
 *
 */
public class TurboVaneTestAppBootstrap extends FdtApplicationBootstrapDefaultImpl {
    /** Application ID. **/
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_TURBOCHARGER_VARIABLE_VANE_MEASUREMENT_TEST";
    /**
     * default constructor.
     */
    public TurboVaneTestAppBootstrap() {
        // createConfiguration must be static because it runs inside the super(...) argument list,
        // before this instance exists.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), TurboChargerVariableVaneTest.class.getClassLoader(),
                TurboChargerVariableVaneTest.class);
    }

    /**
     * create Configuration.
     * 
     * @return returns HmiApplicationConfiguration object
     */
    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("turbovariable.vane.measurement.test.title");
        // The same constant is used here and in the constructor, so the bootstrap and the
        // configuration carry one application ID.
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(TurboVaneChargerMeasurementHmiApplication.class.getName());
        return configuration;
    }
}
