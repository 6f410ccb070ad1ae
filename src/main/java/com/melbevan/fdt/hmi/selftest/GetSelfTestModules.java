/*
 * Returns the self test module list to the page as JSON text and marks the tool launch as
 * finished. Each call asks GetSelfTestModulesImpl for the string and logs it at trace level. It
 * then looks up the operation tracked under the RunToolRunner class name and the key ToolLaunch
 * and reports it as succeeded before the list is returned.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.hmi.host.moduletoolbox.RunToolRunner;
import com.melbevan.fdt.hmi.selftestImpl.GetSelfTestModulesImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSelfTestModules extends BrowserFunction {

  /**
   * The JS function name
   */
  private static final String JS_FUNCTION_NAME = "__fdtGetSelfTestModules";

  /**
   * Logger object for this class
   */
  private static final transient Logger LOG = LoggerFactory
      .getLogger(GetSelfTestModules.class);

  private final GetSelfTestModulesImpl getSelfTestModulesImpl;

  /**
   * Constructor
   * 
   * @param browser
   *          The parent browser
   */
  public GetSelfTestModules(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

    getSelfTestModulesImpl =
        new GetSelfTestModulesImpl(selfTestHmiApplication);

  }

  @Override
  public Object function(Object[] source) {
    // The helper's result is cast to String, so a result of any other type throws
    // ClassCastException here.
    String jsonModules = (String) getSelfTestModulesImpl.function(source);
    LOG.trace("******************** SYSTEMS : {}", jsonModules);

    // This runs on every call, not only the first, and it runs before the JSON is returned.
    Operation op = OperationManager.retrieveTrackedOperation(
        RunToolRunner.class.getName(),
        "ToolLaunch");
    op.succeed();

    return jsonModules;
  }
}
