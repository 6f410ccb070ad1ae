package com.melbevan.fdt.application.fuelsystemtest;

import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is called to from runner to start the application
 *
 */
public class FuelSystemTest extends HmiComplexToolApplication {

   /** Logger */
   private static final transient Logger LOG = LoggerFactory.getLogger(FuelSystemTest.class);

   /** FuelSystemTestImpl */
   private FuelSystemTestImpl fuelSystemTestImpl = null;

   /**
    * {@inheritDoc}
    */
   @Override
   protected void runApplication() throws Exception {
      LOG.trace("Fuel System test main method.");

      // Create your app impl tool instance and start your application .
      fuelSystemTestImpl = new FuelSystemTestImpl();
      // The impl needs this application before the test starts, so this must run before
      // startFuelSystemTest().
      fuelSystemTestImpl.setComplexToolApplication(this);
      fuelSystemTestImpl.startFuelSystemTest();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void stopApplication() {
      // The impl is null if stop is requested before runApplication() created it.
      if (fuelSystemTestImpl != null) {
         fuelSystemTestImpl.stopApplication();
      }
      // The base class is stopped only after the impl has stopped its test.
      super.stopApplication();
   }

}
