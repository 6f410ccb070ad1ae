package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.rest.client.fdsp.command.IsOTAEnabled;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Function to Return if OTA Software Update is enabled by the web app
 */
public class OTAUpdatesAvailableFunction extends BrowserFunction
{
    private static final Logger LOG = LoggerFactory.getLogger(OTAUpdatesAvailableFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtCoreOTAUpdatesAvailable";
    /**
     * Shared by all instances and browsers. Null means the value has not been queried yet, and it
     * is only written while holding the class lock.
     */
    private static Boolean cachedEnableOTA = null;
    
    /**
     * Constructor to use
     * @param browser The Browser Object used in application
     */
    public OTAUpdatesAvailableFunction(Browser browser)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Function to Return OTA Related Settings
     * The result of the IsOTAEnabled command is queried once and cached.
     */
    @Override
    public Object function(Object[] arguments)
    {
        // The class lock means the command runs once across all instances. If it returns null,
        // nothing is cached and the next call queries it again.
        synchronized(OTAUpdatesAvailableFunction.class)
        {
            if (cachedEnableOTA == null)
            {
                cachedEnableOTA = CommandHelper.getCommandInvoker().invoke(new IsOTAEnabled());
                LOG.info("OTA Updates Available: {}", cachedEnableOTA);
            }
        }
        
        return cachedEnableOTA;
    }
}
