package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Gives the page the last VDR state held by ToolboxManagerSingleton as __fdtGetVdrStatus. No new
 * read is made, and arguments are ignored.
 */
public class GetVdrStatus extends BrowserFunction {
    /**
     * JS function name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetVdrStatus";
    /**
     * @param browser
     */
    public GetVdrStatus(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }
    /*
     * Function returns cached VDR state
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        // Return cached value
        return ToolboxManagerSingleton.getInstance().getLastVdrState();
    }
}
