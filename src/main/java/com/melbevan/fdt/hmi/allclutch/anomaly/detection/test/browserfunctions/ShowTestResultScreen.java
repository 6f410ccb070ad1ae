/*
 * Registers a page-callable function that leaves the test result screen. It closes that screen and
 * then opens the selection screen with the flag set to false. Any script arguments are ignored.
 */
package com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.browserfunctions;

import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.AllClutchAnomalyDetectionTestApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes the test result screen and opens the selection screen.
 *
 */
public class ShowTestResultScreen extends BrowserFunction {

   private static final Logger LOG = LoggerFactory.getLogger(ShowTestResultScreen.class);
   /**
    * Page scripts must call this exact name, which SWT binds when the constructor runs.
    */
   private static final String JS_FUNCTION_NAME = "__fdtOpenAllClutchTestResultScreen";

   private AllClutchAnomalyDetectionTestApplicationView hmiApplication;

   public ShowTestResultScreen(Browser browser, AllClutchAnomalyDetectionTestApplicationView hmiApplication) {
      super(browser, JS_FUNCTION_NAME);
      this.hmiApplication = hmiApplication;
   }

   @Override
   public Object function(Object[] arguments) {
      LOG.info("Attempting to Open hookup Screen");
      hmiApplication.closeTestResultScreen();
      // This false differs from the introduction path, which passes true to the same method.
      hmiApplication.showSelectionScreen(false);
      return null;
   }
}
