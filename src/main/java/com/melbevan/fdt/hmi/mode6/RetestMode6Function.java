/*
 * Exposes a JavaScript function named __fdtRestartTest in an SWT Browser page. Each call from the
 * page is handed to a RetestMode6FunctionImpl built around the given Mode6HmiWebApplication, and
 * that result goes back to the script.
 */
package com.melbevan.fdt.hmi.mode6;

import com.melbevan.fdt.hmi.mode6.impl.RetestMode6FunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetestMode6Function extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtRestartTest";

    private RetestMode6FunctionImpl retestMode6FunctionImpl;

    private static final transient Logger LOG = LoggerFactory.getLogger(RetestMode6Function.class);

    public RetestMode6Function(Browser browser, Mode6HmiWebApplication mode6HmiApplication) {
        // The name is registered with the browser here, so the page can call it once this
        // constructor has run.
        super(browser, JS_FUNCTION_NAME);
        retestMode6FunctionImpl = new RetestMode6FunctionImpl(mode6HmiApplication);
    }

    @Override
    public Object function(Object[] arguments) {

       // The delegate returns the same arguments array, so the script gets back what it passed.
       return retestMode6FunctionImpl.function(arguments);
    }
}
