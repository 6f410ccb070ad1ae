package com.melbevan.fdt.application.allclutch.anomaly.detection.test;

import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.AllClutchAnomalyDetectionTestHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

/**
 * Bootstrap for normal AA application. This is used on the
 * initialization of the host container.
 */
public class AllClutchAnomalyDetectionTestBootstrap extends FdtApplicationBootstrapDefaultImpl
{
   /**
    * The same id serves as the bootstrap id and the configuration's application id, so the two
    * always match.
    */
   private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_ALLCLUTCH_ANOMALY_DETECTION_TEST";

   /**
    * Constructor for AllClutchAnomalyDetectionTestBootstrap
    */
   public AllClutchAnomalyDetectionTestBootstrap()
   {
      // createConfiguration has to be static because it runs before the super constructor, where
      // no instance method may be called.
      super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), AllClutchAnomalyDetectionTest.class.getClassLoader(),
         AllClutchAnomalyDetectionTest.class);

   }

   /**
    * Creates the configuration for the AllClutchAnomalyDetectionTest test app.
    * This is used to identify the tool in the host.
    * @return the application configuration
    */
   private static HmiApplicationConfiguration createConfiguration()
   {
      HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();

      configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);

      // The title is a translation key, not display text.
      configuration.setApplicationTitle("allclutch.detection.test.title");
      configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
      configuration.setApplicationEntryClass(AllClutchAnomalyDetectionTestHmiApplication.class.getName());

      return configuration;
   }
}
