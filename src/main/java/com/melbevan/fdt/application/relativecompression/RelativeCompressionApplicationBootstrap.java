package com.melbevan.fdt.application.relativecompression;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.relativecompression.RCHmiWebApplication;

    /**
     * The bootstrap class that will provide the runtime framework with information about this application.
     *
     */
public class RelativeCompressionApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {
    
    /**
     * Used both as the bootstrap id and as the configuration's application id, so the two always
     * match.
     */
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_RELATIVE_COMPRESSION_MAIN";
    
    public RelativeCompressionApplicationBootstrap() {
        // The class loader comes from the HMI web application class. RelativeCompression is the
        // application class the framework runs.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), RCHmiWebApplication.class.getClassLoader(),
                RelativeCompression.class);
    }

    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("relativecompression.title");
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        // The entry class is given by name, as the HMI web application, not as
        // RelativeCompression.
        configuration.setApplicationEntryClass(RCHmiWebApplication.class.getName());
        return configuration;
    }
}
