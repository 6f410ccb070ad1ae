package com.melbevan.fdt.hmi.tools.common.hookup.swt;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class that gets called when a button is pressed in the JavaScript code.
 * The corresponding Java instance of SwtPopupScreen is notified.
 */
public class NotifyPopupActionFunction extends BrowserFunction {

    private final static transient Logger LOG = LoggerFactory.getLogger(NotifyPopupActionFunction.class);

    /**
     * Global JavaScript name the popup page calls. It must match the script.
     */
    private static final String JS_FUNCTION_NAME = "__fdtPopupNotifyPopupAction";

    private SwtPopupScreen swtPopupScreen = null;

    public NotifyPopupActionFunction( Browser browser, SwtPopupScreen swtPopupScreen ) {
        // Constructing the function registers it with the browser.
        super( browser, JS_FUNCTION_NAME );
        LOG.debug( "JS Function \"{}\" registered.", JS_FUNCTION_NAME );
        this.swtPopupScreen = swtPopupScreen;
    }

    @Override
    public Object function( Object[] arguments ) {
        // The first JavaScript argument must be a string action id; other types fail the cast.
        final String actionId = (String)arguments[0];
        LOG.info( "Action ID: \"{}\"", actionId );
        swtPopupScreen.notifyHookupAction( actionId );
        // JavaScript receives null.
        return null;
    }
}
