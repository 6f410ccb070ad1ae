package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Returns the selftest module select view
 */
public class GetSelfTestModuleSelectView extends BrowserFunction {

    /** Function name. */
    private static final String JS_FUNCTION_NAME = "__fdtGetSelfTestModuleSelectView";

    /**
     * @param browser The browser running the application.
     */
    public GetSelfTestModuleSelectView(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        // Arguments are ignored, and the value goes back to the page unchanged.
        return ToolboxUtils.getSelfTestModuleSelectView();
    }
}
