/*
 * Lets the page show a warning popup with a message it supplies. The function takes the first
 * argument as the text, queues a SimplePopupRunnable on the UI thread with the "fdt.warn" and
 * "fdt.ok" keys, and returns null.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowMessagePopupSystemTabFunction extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(ShowMessagePopupSystemTabFunction.class);
	private static final String JS_FUNCTION_NAME = "__fdtShowPopUpForSystemTab"; 


    /**
     * The constructor of the class.
     * 
     * @param browser
     *            Browser.
     */
    public ShowMessagePopupSystemTabFunction(final Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(final Object[] arguments) {

    	// Logged on every call, even when no arguments are passed.
    	LOG.info("System Tab is disabled in offline mode,Showing PopUp");
        if (arguments != null) {
            final String message = (String) arguments[0];
            final String[] messages = { message };
            // asyncExec lets the JavaScript call return before the popup appears.
            DisplayUtils.asyncExec(new SimplePopupRunnable(messages, "fdt.warn", "fdt.ok"));
        }
		return null;
    }
}
