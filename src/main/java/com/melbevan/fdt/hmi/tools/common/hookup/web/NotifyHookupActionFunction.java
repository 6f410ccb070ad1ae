package com.melbevan.fdt.hmi.tools.common.hookup.web;

import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to invoke an embedded web hookup action.
 * 
 */
public class NotifyHookupActionFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(NotifyHookupActionFunction.class);

    /**
     * Page scripts call the function by exactly this name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtEmbeddedHookupNotifyHookupAction";

    /**
     * Default Constructor.
     * 
     * @param browser
     *            the {@link Browser}
     */
    public NotifyHookupActionFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Called from page JavaScript with the unique screen name (the name-id form built by
     * DefaultEmbeddedWebHookupExecutor) and an action id. Both must be strings, and at least two
     * arguments must be passed. The function always returns null.
     */
    @Override
    public Object function(Object[] arguments) {
        // Get the unique screen name
        String uniqueScreenName = (String) arguments[0];

        // Get the action ID
        String actionId = (String) arguments[1];

        // Log it.
        LOG.info("Screen: \"{}\", Action ID: \"{}\"", uniqueScreenName, actionId);

        // Get the Hookup Manager.
        HookupHmiManager hookupHmiManager = HookupHmiManager.getInstance();

        // Notify the screen of the action
        hookupHmiManager.notifyHookupAction(uniqueScreenName, actionId);

        // Return null
        return null;
    }
}
