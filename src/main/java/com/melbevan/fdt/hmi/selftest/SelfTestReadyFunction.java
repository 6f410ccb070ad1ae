/*
 * Registers a page-side function on the browser and hands every call straight to a
 * SelfTestReadyFunctionImpl built around the shared self-test application. Whatever that delegate
 * returns goes back to the calling script unchanged.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.selftestImpl.SelfTestReadyFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class SelfTestReadyFunction.
 */
public class SelfTestReadyFunction extends BrowserFunction {
    private static final transient Logger LOG = LoggerFactory.getLogger(SelfTestReadyFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtSelfTestReady";
    private SelfTestReadyFunctionImpl selfTestReadyFunctionImpl;

    /**
     * Default constructor.
     *
     * @param browser             the instance of the browser.
     * @param selfTestHmiApplication common information
     */
    public SelfTestReadyFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // The delegate is created once, when the function is registered, and the same instance
        // serves every later call from the page.
        selfTestReadyFunctionImpl = new SelfTestReadyFunctionImpl(selfTestHmiApplication);
    }

    @Override
    public Object function(Object[] arguments) {
        return selfTestReadyFunctionImpl.function(arguments);
    }

}
