/*
 * Registers the V837 battery health HMI application with the bootstrap framework under a fixed id.
 * The constructor passes the super class the id, a configuration built by createConfiguration, the
 * class loader of the HMI application class and JVV837BevBattHealth as the application class.
 */
package com.melbevan.fdt.application.jv.v837.bev.batthealth;

import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.JVV837BevBattHealthHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

/**
 *
 * Bootstrap class that registers the JV V837 Bev BECM Battery Health hmi application.
 */
public class JVV837BevBattHealthApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

    /**
     * Used both as the bootstrap id and as the configuration's application id, so the two always
     * match.
     */
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_JV_V837_BEV_BATT_HEALTH";

    public JVV837BevBattHealthApplicationBootstrap() {
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), JVV837BevBattHealthHmiApplication.class
                .getClassLoader(), JVV837BevBattHealth.class);
    }

    /**
     * Static because it is called inside the super constructor argument list, before the instance
     * exists.
     */
    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("batt.health.title");
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        // The entry class is given by its fully qualified name rather than as a class object.
        configuration.setApplicationEntryClass(JVV837BevBattHealthHmiApplication.class.getName());

        return configuration;
    }
}
