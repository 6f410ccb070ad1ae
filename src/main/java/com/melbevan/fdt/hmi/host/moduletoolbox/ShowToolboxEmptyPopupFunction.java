/*
 * Bridges the toolbox JavaScript to a Java warning popup. A call with exactly one argument stores
 * that value in flag. A synchronous UI task then builds a SimplePopup with a warning title, three
 * message keys and an OK button. The popup opens modally only when flag is true, and its selection
 * is saved in userResponse. Every path returns true to the script.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BrowserFunction implementation for popups displayed from the toolbox CEF
 * 
 */
public class ShowToolboxEmptyPopupFunction extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(ShowToolboxEmptyPopupFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtToolboxPopup";
    private int userResponse;
    private boolean flag = false;

    /**
     * Construct an instance of ShowToolboxEmptyPopupFunction
     * 
     * @param inBrowser
     *            a toolbox Browser instance
     */
    public ShowToolboxEmptyPopupFunction(final Browser inBrowser) {
        super(inBrowser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.debug("Attempting to show message popup");

        // A null or wrong-sized argument array returns true at once, with no popup and no change
        // to flag.
        if (null == arguments || arguments.length != 1) {
            return true;
        }

        if (null != arguments[0]) {
            // A non-Boolean argument throws ClassCastException here, and a null argument leaves
            // flag as set by an earlier call.
            this.flag = (Boolean) arguments[0];
        } else {
            LOG.error(String.format("%s has invalid arguments!", JS_FUNCTION_NAME));
        }

        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                final String[] popupMessages = new String[] {
                        "not.supported.vin.tool",
                        "not.supported.vin",
                        "not.supported.vin.error" };

                SimplePopup popup;

                popup = new SimplePopup("fdt.warn", popupMessages, "fdt.ok");

                // When flag is false, the popup is built but never shown, so getUserSelection
                // reads whatever the unopened popup holds.
                if (flag) {
                    popup.doModal();
                }

                userResponse = popup.getUserSelection();

            }
        });

        return true;
    }

}
