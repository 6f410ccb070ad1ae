/*
 * Makes the JavaScript function __fdtStopTest callable from the page in an SWT Browser. Each call
 * is handed to a StopNetworkFunctionImpl, which asks the application's view to stop the network
 * test.
 */
package com.melbevan.fdt.hmi.network;

import com.melbevan.fdt.hmi.network.impl.StopNetworkFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopNetworkFunction extends BrowserFunction
{
    private static final String JS_FUNCTION_NAME = "__fdtStopTest";
    private StopNetworkFunctionImpl stopNetworkFunctionImpl;

    private static final transient Logger LOG = LoggerFactory.getLogger(StopNetworkFunction.class);

    public StopNetworkFunction(Browser browser, NetworkHmiWebApplication networkHmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        stopNetworkFunctionImpl = new StopNetworkFunctionImpl(networkHmiApplication);
        LOG.info("Inside Stop Network Function");
    }

    @Override
    public Object function(Object[] arguments)
    {
        // The Impl returns the same argument array it was given, so the script gets back what it
        // passed.
        return stopNetworkFunctionImpl.function(arguments);
    }
}
