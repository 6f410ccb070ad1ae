package com.melbevan.fdt.hmi.tools.common.hookup.web;

import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Javascript function used to remove a Hookup HMI Executor for an embedded web application.
 * 
 */
public class RemoveHookupHmiExecutorFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(RemoveHookupHmiExecutorFunction.class);

    /**
     * Page scripts call the function by exactly this name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtEmbeddedHookupRemoveHookupHmiExecutor";

    /**
     * Default Constructor.
     * 
     * @param browser
     *            the {@link Browser}
     */
    public RemoveHookupHmiExecutorFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Expects the application tag as a string first argument. It removes whatever executor is
     * registered under that tag, and an unknown tag only logs a warning. Once the executor is
     * removed here, the dispose cleanup in AddHookupHmiExecutorFunction finds nothing for this tag
     * and does not warn.
     */
    @Override
    public Object function(Object[] arguments) {
        // Get the Application Tag.
        String applicationTag = (String) arguments[0];
        LOG.info("Removing an embedded web hookup hmi executor for: " + applicationTag);

        // Get the hookup manager.
        HookupHmiManager hookupHmiManager = HookupHmiManager.getInstance();

        // Get the hookup hmi executor
        HookupHmiExecutor hookupHmiExecutor = hookupHmiManager.getHookupHmiExecutor(applicationTag);

        // Check for a hookup hmi executor
        if (null != hookupHmiExecutor) {
            // Remove the hookup hmi executor.
            hookupHmiManager.removeHookupHmiExecutor(hookupHmiExecutor);
        }
        else {
            LOG.warn("Hookup HMI Executor for \"{}\" was not found!", applicationTag);
        }

        // Return null.
        return null;
    }
}
