/*
 * Runs the clutch test as a hosted complex-tool application by handing the work to a worker
 * object. runApplication creates the worker, links it back to this application, then calls
 * initialize before startApp. stopApplication writes a stop entry to the author log, stops the
 * worker and clears both links.
 */
package com.melbevan.fdt.application.allclutch.anomaly.detection.test;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main class for the AllClutchAnomalyDetectionTest.
 * Tool validation using the DIDs EE33 and EE34.
 */
public class AllClutchAnomalyDetectionTest extends HmiComplexToolApplication
{
   // complex tool application
   private AllClutchAnomalyDetectionTestImpl allClutchAnomalyDetectTestImpl = null;

   // Logger
   private static final Logger LOG = LoggerFactory.getLogger(AllClutchAnomalyDetectionTest.class);

   @Override
   protected void runApplication() throws Exception
   {
      LOG.info("AllClutchAnomalyDetection test app has started.");

      allClutchAnomalyDetectTestImpl = new AllClutchAnomalyDetectionTestImpl();
      // The link must be set before initialize, which creates the feedback event factory only when
      // it is present.
      allClutchAnomalyDetectTestImpl.setComplexToolApplication(this);

      allClutchAnomalyDetectTestImpl.initialize();
      allClutchAnomalyDetectTestImpl.startApp();
   }

   /**
    * The instance of the AllClutchAnomalyDetectionTest application is closed.
    * If the HMI closes the AllClutchAnomalyDetectionTest application.
    */
   @Override
   public void stopApplication()
   {
      LOG.info("AllClutchAnomalyDetection test app has stopped.");

      try
      {
         // A failure to reach the application is only logged, so the worker is still stopped
         // below.
         AuthorLogUtil.createAuthorLogInfo(getApplication(), "AllClutchAnomalyDetection test Test has stopped.");
      }
      catch (ComplexToolException e)
      {
         LOG.error("AllClutchAnomalyDetection test: Unable to get application while closing AllClutchAnomalyDetection test Test app.");
         LOG.error(e.getMessage(), e);
      }

      // This is null if runApplication never ran or stop already cleared it, so a repeated stop
      // does nothing here.
      if (allClutchAnomalyDetectTestImpl != null)
      {
         allClutchAnomalyDetectTestImpl.stopApp();
         allClutchAnomalyDetectTestImpl.setComplexToolApplication(null);
         allClutchAnomalyDetectTestImpl = null;
      }
   }
}
