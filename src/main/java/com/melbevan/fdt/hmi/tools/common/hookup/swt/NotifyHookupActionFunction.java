package com.melbevan.fdt.hmi.tools.common.hookup.swt;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class that gets called when a button is pressed in the JavaScript code.
 * The corresponding Java instance of SwtHookupScreen is notified.
 */
public class NotifyHookupActionFunction extends BrowserFunction {

    private final static transient Logger LOG = LoggerFactory.getLogger(NotifyHookupActionFunction.class);

    /**
     * Global JavaScript name the page calls when a hookup button is pressed. It must match the
     * script.
     */
    private static final String JS_FUNCTION_NAME = "__fdtHookupNotifyHookupAction";

    private SwtHookupScreen swtHookupScreen = null;

    public NotifyHookupActionFunction( Browser browser, SwtHookupScreen swtHookupScreen ) {
        // Constructing the function registers it with the browser.
        super( browser, JS_FUNCTION_NAME );
        LOG.debug( "JS Function \"{}\" registered.", JS_FUNCTION_NAME );
        this.swtHookupScreen = swtHookupScreen;
    }

    @Override
    public Object function( Object[] arguments ) {
        // The first JavaScript argument must be a string action id; other types fail the cast.
        final String actionId = (String)arguments[0];
        LOG.info( "Action ID: \"{}\"", actionId );
        swtHookupScreen.notifyHookupAction( actionId );
        // JavaScript receives null.
        return null;
    }
}
