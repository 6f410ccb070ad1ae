/*
 * Registers the battery health application with the platform's default bootstrap base class. The
 * constructor passes one identifier string, an SWT application configuration built here, the class
 * loader of the HMI application class, and the programming class.
 */
package com.melbevan.fdt.application.highvoltage.batthealth;

import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HighVoltageBattHealthProgrammingHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

public class HighVoltageBattHealthProgrammingAppBootstrap extends FdtApplicationBootstrapDefaultImpl {


    /**
     * Passed to super as the bootstrap id and also set as the configuration's application id, so
     * the two values always match.
     */
    private static final String APPLICATION_BOOTSTRAP_ID =
            "FDT_APPLICATION_HIGH_VOLTAGE_BATTERY_HEALTH_HYBRID";

    /** Constructor */
    public HighVoltageBattHealthProgrammingAppBootstrap() {
        // createConfiguration is static because the arguments to super cannot use the instance
        // before the superclass constructor has run.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), HighVoltageBattHealthProgrammingHmiApplication.class
                .getClassLoader(), HighVoltageBattHealthprogramming.class);
    }

    /**
     * @return {@link HmiApplicationConfiguration}
     */
    private static HmiApplicationConfiguration createConfiguration() {

        final HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        // The same key is passed to Translator.getMessage for popup titles in the impl class, so
        // the title is a translation key and not display text.
        configuration.setApplicationTitle("high.voltage.batt.health.title");
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration
                .setApplicationEntryClass(HighVoltageBattHealthProgrammingHmiApplication.class.getName());
        return configuration;
    }

}
