/*
 * Browser function that shows a modal popup telling the user that refresh is not available. It
 * shows the popup only when called with exactly one argument, and returns null to the page in
 * every case.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.host.popups.SimplePopup;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayRefreshNotAvailablePopupFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(DisplayRefreshNotAvailablePopupFunction.class);

    /** Invocation of this method from javascript shows a popup saying that refresh is not available. */
    private static final String JS_FUNCTION_NAME = "__fdtDisplayRefreshNotAvailablePopup";

    /** Use super constructor as default */
    public DisplayRefreshNotAvailablePopupFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] args) {

        // The single argument's value is never read. Zero arguments or more than one means no
        // popup is shown.
        if (args != null && args.length == 1) {
            String[] popupMessages = {"refresh.not.available.msg"};
            SimplePopup popup = new SimplePopup("refresh.not.available", popupMessages, "fdt.ok", false);
            popup.doModal();
        }
        return null;
    }
}
