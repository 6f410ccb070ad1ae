package com.melbevan.fdt.hmi.host.measurementtoolbox;

import com.melbevan.otx.services.vms.model.VmsToolConfiguration;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to run measurement tools using command invoker.
 * 
 * @ingroup MeasurementToolbox
 */
public class RunToolFunction extends BrowserFunction {
  private static final Logger LOG = LoggerFactory.getLogger(RunToolFunction.class);
  private static final String JS_FUNCTION_NAME = "__fdtRunTool";

  /**
   * @param Browser used to run the RunTool function
   * @ingroup MeasurementToolbox
   */
  public RunToolFunction(Browser browser) {
    super(browser, JS_FUNCTION_NAME);
  }

  /**
   * Overridden function which will be invoked to run a measurement tool.
   * 
   * @param arguments tool name and tool URI
   * @return true if the tool was started successfully
   */
  @Override
  public Object function(Object[] arguments) {
    boolean runToolReturn = false;
    // arguments[0] is the tool name and arguments[1] the tool key, parsed as a URI. Both must be
    // strings: fewer than two arguments throws ArrayIndexOutOfBoundsException, and non-strings
    // throw ClassCastException.
    String toolName = (String) arguments[0];
    String toolKey = (String) arguments[1];
    try {
      runToolReturn = MeasurementToolsUtils.runTool(new VmsToolConfiguration(toolName, new URI(toolKey)));
    } catch (URISyntaxException e) {
      // An unparsable key is only logged; no popup is shown and false is returned.
      LOG.error("Run Tool Error", e);
    }
    
    // false covers a bad key, a missing command invoker, a command that throws, and any failed
    // start status.
    return runToolReturn;
  }
  
}
