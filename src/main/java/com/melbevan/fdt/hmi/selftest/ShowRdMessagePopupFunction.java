package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class will get invoked for Remote Diagnostic popup and will return boolean value based on Customer's response. 
 * If response is OK return true or NO return false
 *
 */
public class ShowRdMessagePopupFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(ShowRdMessagePopupFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtRdMessagePopup";
    /**
     * These fields persist between calls. If a call gets null arguments, or a selection other than
     * 256 or 64, it returns the previous answer, which is false before the first answer.
     */
    private int userResponse;
    private boolean retVal; 

    /**
     * Constructor of {@link ShowRdMessagePopupFunction}.
     * 
     * @param browser
     *            the SWT HTML Browser
     */
    public  ShowRdMessagePopupFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.debug("Attempting to show message popup");

        if (arguments != null) {
            final String message = (String) arguments[0];
            final String messages[] = { message };
            // syncExec blocks the calling thread until the modal popup closes, so userResponse is
            // set before it is checked.
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    SimplePopup popup = new SimplePopup("selftest.rd.customer.consent.title", messages,
                            "selftest.rd.customer.declined", "selftest.rd.customer.provided");
                    popup.doModal();
                    userResponse = popup.getUserSelection();
                  }
            });
            // A selection of 256 gives false and 64 gives true. Any other value leaves retVal
            // unchanged.
            if (userResponse == 256) {
                retVal = false;
            }
            if (userResponse == 64) {
                retVal = true;
            }
        }
        return retVal;
    }
}
