/*
 * Makes the JavaScript function __fdtRestartTest callable from the page in an SWT Browser. Each
 * call's arguments go to a RetestNetworkFunctionImpl, which asks the application's view to retest,
 * and its result goes back to the script.
 */
package com.melbevan.fdt.hmi.network;

import com.melbevan.fdt.hmi.network.impl.RetestNetworkFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetestNetworkFunction extends BrowserFunction
{
    private static final String JS_FUNCTION_NAME = "__fdtRestartTest";
    private RetestNetworkFunctionImpl retestNetworkFunctionImpl;

    private static final transient Logger LOG = LoggerFactory.getLogger(RetestNetworkFunction.class);

    public RetestNetworkFunction(Browser browser, NetworkHmiWebApplication networkHmiApplication)
    {
        // The BrowserFunction constructor registers the name in the given browser, so page script
        // can call it once this returns.
        super(browser, JS_FUNCTION_NAME);
        retestNetworkFunctionImpl = new RetestNetworkFunctionImpl(networkHmiApplication);
        LOG.info("Inside Restest Network Function");
    }

    @Override
    public Object function(Object[] arguments)
    {
    	return retestNetworkFunctionImpl.function(arguments);
    }
}
