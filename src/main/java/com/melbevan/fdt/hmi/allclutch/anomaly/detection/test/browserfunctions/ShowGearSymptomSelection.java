/*
 * Lets page script move from the introduction screen to the selection screen. One call shows a
 * translated service-manual popup, closes the introduction screen and opens the selection screen
 * with its flag set to true. Any arguments the script passes are ignored.
 */
package com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.browserfunctions;

import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.AllClutchAnomalyDetectionTestApplicationView;
import com.melbevan.fdt.hmi.core.translation.Translator;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the service manual popup and opens the clutch test selection screen.
 *
 */
public class ShowGearSymptomSelection extends BrowserFunction {

   private static final Logger LOG = LoggerFactory.getLogger(ShowGearSymptomSelection.class);
   private static final String JS_FUNCTION_NAME = "__fdtopenClutchTestSelectionScreen";

   private AllClutchAnomalyDetectionTestApplicationView hmiApplication;

   public ShowGearSymptomSelection(Browser browser, AllClutchAnomalyDetectionTestApplicationView hmiApplication) {
      super(browser, JS_FUNCTION_NAME);
      this.hmiApplication = hmiApplication;
   }

   @Override
   public Object function(Object[] arguments) {
      LOG.info("Attempting to Open Selection Screen");
      // The popup body is a one-element message array built from a translated key, and the popup
      // title comes from a separate key.
      String[] messages = { Translator.getMessage("allclutch.test.service.manual3") };
      SimplePopupRunnable.showPopup(Translator.getMessage("allclutch.test.service.manual2"), messages,
         "fdt.ok", true);
      hmiApplication.closeIntroductionScreen();
      // Passes true here, whereas the result-screen function passes false to the same method.
      hmiApplication.showSelectionScreen(true);
      return null;
   }
}
