package com.melbevan.fdt.hmi.host.measurementtoolbox;

import com.melbevan.fdt.hmi.host.SoftwareVersionCheck;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to check latest version of measurement tool that is installed while opening Measurement
 * ToolBox application.
 * 
 * @ingroup MeasurementToolbox
 */

public class CompareSoftwareVersionFunction extends BrowserFunction {

  private static final String JS_FUNCTION_NAME = "__fdtShowVersionPopup";
  private static final transient Logger LOG =
      LoggerFactory.getLogger(CompareSoftwareVersionFunction.class);

  /**
   * @param browser Browser in which the version check function is registered
   * @ingroup MeasurementToolbox
   */
  public CompareSoftwareVersionFunction(Browser browser) {
    // Registers the function under JS_FUNCTION_NAME, so page scripts call it by that global name.
    // Renaming the constant breaks those calls.
    super(browser, JS_FUNCTION_NAME);
  }
  
  /**
   * Overridden function which will be invoked to check the installed software version of measurement tools.
   * 
   * @param arguments array of parameters
   * @return empty string
   */
  @Override
  public Object function(Object[] arguments) {
    LOG.debug("+++++++ Inside Version Check+++++++");
    SoftwareVersionCheck softwareVersionCheck = new SoftwareVersionCheck();
    // The VMS comparison runs only when compareMLVersion returns false. When it returns true, the
    // VMS check is skipped.
    if(!softwareVersionCheck.compareMLVersion())             // Check Model versions
    		softwareVersionCheck.compareVMSVersion();         // Check VMS software versions
    // The empty string is returned whatever the outcome, so the page learns nothing from the
    // check.
    return "";
  }

}
