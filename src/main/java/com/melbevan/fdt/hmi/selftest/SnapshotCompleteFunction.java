/*
 * Registers the page-callable JavaScript function __fdtSnapshotComplete on the browser. When the
 * page calls it, it tells the single SelfTestApplicationView that the snapshot has finished,
 * ignoring any arguments.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class SnapshotCompleteFunction extends BrowserFunction {

    /**
     * Page script must call the function by exactly this name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtSnapshotComplete";

    private static final transient Logger LOG = LoggerFactory.getLogger(SnapshotCompleteFunction.class);

    public SnapshotCompleteFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {
        SelfTestApplicationView.getSingleton().snapshotComplete();
        return null;
    }
}
