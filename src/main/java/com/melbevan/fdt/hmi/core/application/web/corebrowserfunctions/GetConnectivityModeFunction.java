package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JavaScript function that allows the WebBrowser to get the connectivity of the system.
 * 
 *
 */
public class GetConnectivityModeFunction extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(GetConnectivityModeFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtGetConnectivityMode";

    /**
     * Constructor.
     * 
     * @param browser
     *            The web browser to bind to this function.
     */
    public GetConnectivityModeFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Gets the current connectivity mode of the system.
     * 
     * @return The connectivity mode as a string.
     */
    @Override
    public Object function(Object[] args) {
        // Runs the command on the calling thread and blocks until it returns.
        ConnectivityMode result = CommandHelper.getCommandInvoker()
                .invoke(new GetConnectivityMode());

        // A null result becomes the string "null"; otherwise the mode's toString value is
        // returned.
        return String.valueOf(result);
    }// function

}// GetConnectivityModeFunction
