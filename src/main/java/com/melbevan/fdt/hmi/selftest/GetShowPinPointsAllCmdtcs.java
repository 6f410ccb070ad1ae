package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.host.popups.ApplicationPreferencesHelper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JS function that exposes the application preference for skipping pin point test links on all
 * Cmdtcs.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetShowPinPointsAllCmdtcs extends BrowserFunction {

  /**
   * Logger object
   */
  private static final Logger LOG = LoggerFactory
      .getLogger(GetShowPinPointsAllCmdtcs.class);

  private static final String JS_FUNCTION_NAME = "__fdtGetShowPinPointLinks";

  private ApplicationPreferencesHelper appPrefHelper;

  /**
   * Constructor for the function
   * 
   * @param browser
   *          - instance of browser
   * @param selfTestHmiApplication
   *          - self test application
   */
  public GetShowPinPointsAllCmdtcs(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);
    // Preferences come from the shared ApplicationPreferencesHelper instance. The flag itself is
    // queried on each call rather than cached here.
    appPrefHelper = ApplicationPreferencesHelper.getInstance();
  }

  /*
   * Returns the application preference flag defined to show/hide the pin point
   * test link support for all cmdtcs
   */
  @Override
  public Object function(Object[] psource) {
    boolean isSkipPPlink = appPrefHelper.isSkipPinPointsTestLink();
    LOG.debug("Skip  pin point test link for allCmdtcs: {}", isSkipPPlink);
    // The skip flag is returned as is, so true means the link is skipped. The page must not read
    // it as a show flag.
    return isSkipPPlink;
  }
}
