package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function to return if the diagnostic connection is remote or not
 */
public class IsRemoteDiagFunction extends BrowserFunction
{
    private static final transient Logger LOG = LoggerFactory.getLogger(IsRemoteDiagFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtCoreIsRemoteDiag";

    /**
     * Constructor to register the JS function
     * @param browser
     */
    public IsRemoteDiagFunction(Browser browser)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Ignores all arguments and asks RemoteDiagManager on every call. Nothing is cached, so the
     * page always sees the current state.
     */
    @Override
    public Object function(Object[] arguments)
    {        
        return RemoteDiagManager.isRemoteDiag();
    }

}
