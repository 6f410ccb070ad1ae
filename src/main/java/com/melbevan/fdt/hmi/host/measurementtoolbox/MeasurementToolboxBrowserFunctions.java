package com.melbevan.fdt.hmi.host.measurementtoolbox;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class implementing the Browser Functions helper interface. The method createFunctions will be
 * invoked by the web application to create and register a javascript function to Measurement
 * Toolbox/Kit page.
 * 
 * @ingroup MeasurementToolbox
 */
public class MeasurementToolboxBrowserFunctions implements CustomBrowserFunctions {
  
  private static final Logger LOG = LoggerFactory.getLogger(MeasurementToolboxBrowserFunctions.class);
  
// Create an ArrayList to hold the list of javascript functions that are created.
  private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
  
  /*
   * (non-Javadoc)
   * 
   * @see com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions#
   * getBrowserFunctions()
   */
  @Override
  public ArrayList<BrowserFunction> getBrowserFunctions() {
    // Returns ArrayList of javascript function created.
    return browserFunctions;
  }
  
  /**
   * This method will be invoked by the web application to create and register a
   * javascript function to Measurement Toolbox/Kit page. Only the function names
   * respective to the java class name is created and added to the ArrayList.
   * 
   * @param browser The web browser within which webpage is loaded
   * @return boolean True if the javascript function is registered successfully
   * @ingroup MeasurementToolbox
   */
  @Override
  public boolean createFunctions(Browser browser) {
 // Check if the function name is added to the javascript successfully.
    boolean success = true;
    
// Define the Measurement Toolbox function names for the web page to find and invoke JS function 
 // calls mentioned in the constructor of each class using the Browser params passed.  
 // Handle the success/failure status to verify adding of function to the ArrayList
    success &= browserFunctions.add(new GetMeasurementTools(browser));
    // Each constructor registers its JavaScript name with the browser immediately; the list only
    // tracks the functions for disposal. ArrayList.add always returns true, so success is true
    // after every add.
    success &= browserFunctions.add(new CompareSoftwareVersionFunction(browser));
    success &= browserFunctions.add(new RunToolFunction(browser));
    if (!success) {
      LOG.error("Failed to register functions!");
    }
    
    return success;
  }
  
  /**
   * The disposeFunctions function release the java resources. Specifically,
   * this function simply loops through the Array List browserFunctions,
   * disposing of each functions and removing them from the list.
   * 
   * @ingroup MeasurementToolbox
   */
  @Override
  public void disposeFunctions() {
    // Disposing a BrowserFunction removes its JavaScript name from the browser. Clearing the list
    // afterwards means getBrowserFunctions no longer returns disposed functions, and a second call
    // does nothing.
    for (BrowserFunction function : browserFunctions) {
      function.dispose();
    }
    browserFunctions.clear();
  }
}
