/*
 * Builds the bootstrap that registers the battery health application. The constructor passes the
 * default bootstrap a fixed ID, an SWT application configuration, the class loader of
 * HealthHmiApplication, and BattHealth as the application class.
 */
package com.melbevan.fdt.application.batthealth;

import com.melbevan.fdt.hmi.complextools.healthbatt.HealthHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

public class BattHealthApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_BATT_HEALTH";

    public BattHealthApplicationBootstrap() {
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), HealthHmiApplication.class.getClassLoader(),
                BattHealth.class);
    }

    private static HmiApplicationConfiguration createConfiguration() {
        // The title is a translation key rather than display text. The bootstrap ID is reused as
        // the application ID, and HealthHmiApplication is named as the entry class.
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("batt.health.title");
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(HealthHmiApplication.class.getName());
        return configuration;
    }
}
