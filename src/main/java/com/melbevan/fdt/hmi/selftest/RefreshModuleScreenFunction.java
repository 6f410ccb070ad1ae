/*
 * Binds a JavaScript refresh function into an SWT Browser and passes each call's arguments
 * straight to a RefreshModuleScreenFunctionImpl, returning its result to the page script. The
 * delegate is built from the self-test application in the constructor, right after the name is
 * registered.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.selftestImpl.RefreshModuleScreenFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this will create the function that will refresh the Self test screen.
 */
public class RefreshModuleScreenFunction extends BrowserFunction
{
    private static final String JS_FUNCTION_NAME = "__fdtRefreshModuleScreen";
    private static final transient Logger LOG = LoggerFactory.getLogger(RefreshModuleScreenFunction.class);
    /**
     * One delegate per instance, fixed at construction and used for every call.
     */
    private final RefreshModuleScreenFunctionImpl refreshModuleScreenFunctionImpl;

    /**
     * Constructor
     * 
     * @param browser -
     * @param selfTestHmiApplication -
     */
    public RefreshModuleScreenFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        refreshModuleScreenFunctionImpl = new RefreshModuleScreenFunctionImpl(selfTestHmiApplication);
    }

    @Override
    public Object function(Object[] arguments)
    {
        return refreshModuleScreenFunctionImpl.function(arguments);
    }
}
