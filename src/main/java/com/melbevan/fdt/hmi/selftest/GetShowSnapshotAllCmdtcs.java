package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.host.popups.ApplicationPreferencesHelper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JS function that exposes the preference for skipping the snapshot on all Cmdtcs.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetShowSnapshotAllCmdtcs extends BrowserFunction {

  /**
   * The JS function name
   */
  private static final String JS_FUNCTION_NAME = "__fdtGetShowSnapshot";

  /**
   * Logger object for this class
   */
  private static final Logger LOG = LoggerFactory
      .getLogger(GetShowSnapshotAllCmdtcs.class);

  private ApplicationPreferencesHelper appPrefHelper;

  /**
   * Constructor
   * 
   * @param browser
   *          The parent browser
   */
  public GetShowSnapshotAllCmdtcs(Browser browser,
      SelfTestHmiApplication selfTestHmiApplication) {
    super(browser, JS_FUNCTION_NAME);
    // The helper instance is kept, but the flag is queried on each call rather than cached.
    appPrefHelper = ApplicationPreferencesHelper.getInstance();
  }

  /**
   * Returns the application preference flag defined to show/hide the snapshot
   * for all cmdtcs
   */
  @Override
  public Object function(Object[] psource) {
    boolean showSnapshot = appPrefHelper.isSkipSnapshot();
    LOG.info("Skip snapshot test for allCmdtcs : {}", showSnapshot);
    // The value is isSkipSnapshot() unchanged, so true means the snapshot is skipped, whatever the
    // local variable name suggests.
    return showSnapshot;
  }
}
