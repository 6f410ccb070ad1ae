/*
 * Gives the page a JavaScript function that asks the current self-test view to request CV data. It
 * ignores its arguments and returns null to the script on every path. If the current view is not a
 * SelfTestApplicationView, the call does nothing.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfTestOpenCvTabFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(SelfTestOpenCvTabFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtOpenCVTab";

    private SelfTestHmiApplication selftestHmiApplication;

    public SelfTestOpenCvTabFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        selftestHmiApplication = selfTestHmiApplication;
    }

    @Override
    public Object function(Object[] arguments) {

        // The view is looked up on every call, not cached.
        HmiApplicationView applicationView = selftestHmiApplication.getHmiApplicationView();
        if (applicationView instanceof SelfTestApplicationView) {
            SelfTestApplicationView view = (SelfTestApplicationView) applicationView;
            view.requestCVData();
        }
        return null;
    }
}
