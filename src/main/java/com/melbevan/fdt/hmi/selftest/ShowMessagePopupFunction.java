/*
 * Shows a warning popup for the page's __fdtMessagePopup call. The first argument is the message
 * text, and the popup uses the fdt.warn and fdt.ok keys.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class shows message popup.
 *
 */
public class ShowMessagePopupFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(ShowMessagePopupFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtMessagePopup";

    /**
     * Constructor of {@link ShowMessagePopupFunction}.
     * 
     * @param browser
     *            the SWT HTML Browser
     */
    public ShowMessagePopupFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.debug("Attempting to show message popup");

        // A call with no argument array shows nothing. Only arguments[0] is read and cast to
        // String.
        if (arguments != null) {
            final String message = (String) arguments[0];
            final String messages[] = { message };
            // The popup is queued through asyncExec instead of being run here. function then
            // returns null to the page without waiting for the user.
            DisplayUtils.asyncExec(new SimplePopupRunnable(messages,
                                                           "fdt.warn",
                                                           "fdt.ok"));
        }
        return null;
    }

}
