/*
 * Exposes a JavaScript function to the embedded page that closes all screens of the all-clutch
 * test view when a script calls it. It passes along a boolean that the script supplies.
 */
package com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.browserfunctions;

import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.AllClutchAnomalyDetectionTestApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes the application when the browser function is executed.
 *
 */
public class CloseAllClutchAnomalyDetectTestApplication extends BrowserFunction {
   private static final Logger LOG = LoggerFactory.getLogger(CloseAllClutchAnomalyDetectTestApplication.class);

   /**
    * SWT registers the function in the page under this name, so page scripts must call exactly
    * this name.
    */
   private static final String JS_FUNCTION_NAME = "__fdtCloseAllClutchTestScreen";

   private AllClutchAnomalyDetectionTestApplicationView hmiApplication;

   public CloseAllClutchAnomalyDetectTestApplication(final Browser browser,
                                                     final AllClutchAnomalyDetectionTestApplicationView hmiApplication) {
      super(browser, JS_FUNCTION_NAME);
      this.hmiApplication = hmiApplication;
   }

   @Override
   public Object function(Object[] arguments) {
      LOG.info("Attempting to close the application");
      // The first script argument must be a JavaScript boolean, which SWT delivers as a Boolean.
      // With no argument this throws ArrayIndexOutOfBoundsException, and with another type it
      // throws ClassCastException.
      hmiApplication.closeAllScreens((Boolean) arguments[0]);
      return null;
   }
}
