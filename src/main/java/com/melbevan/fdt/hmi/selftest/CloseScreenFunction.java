/*
 * Registers the JavaScript function that the self-test page calls when its view is closed, and
 * passes each call straight to a close-screen implementation object. That object is created once
 * in the constructor around the self-test application, so every call from this page shares it.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.selftestImpl.CloseScreenFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseScreenFunction extends BrowserFunction
{
    private static final transient Logger LOG = LoggerFactory.getLogger(CloseScreenFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtSelfTestCloseScreen";

    private final CloseScreenFunctionImpl closeScreenFunctionImpl;

    public CloseScreenFunction(Browser browser, SelfTestHmiApplication selfTestHmiWebApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        closeScreenFunctionImpl = new CloseScreenFunctionImpl(selfTestHmiWebApplication);
    }

    /* This function is called when the Self test view is closed by the java script
     * through browser function
     * GUI perspective
     */
    @Override
    public Object function(Object[] arguments)
    {
        // Arguments and the return value pass through unchanged.
        return closeScreenFunctionImpl.function(arguments);
    }
}
