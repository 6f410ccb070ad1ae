/*
 * Exposes a JavaScript function named __fdtSaveModuleSelectView to the browser page; it passes its
 * first argument, as a Boolean, to ToolboxUtils.setModuleSelectView and returns an empty string.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class ToolboxModuleSelectViewFunction extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtSaveModuleSelectView";

    public ToolboxModuleSelectViewFunction(final Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    public Object function(Object[] arguments) {

        ToolboxUtils.setModuleSelectView((Boolean) arguments[0]);
        return ""; //$NON-NLS-1$
    }

}
