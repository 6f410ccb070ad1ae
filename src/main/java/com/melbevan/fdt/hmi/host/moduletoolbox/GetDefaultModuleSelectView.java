package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * <b>GetDefaultModuleSelectView</b> is a browser function that retrieves the setting of the view,
 * live view or vehicle view, for the Modules Page when used as on the default View.
 */
public class GetDefaultModuleSelectView extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtGetDefaultModuleSelectView";

    /** Use super constructor as default */
    public GetDefaultModuleSelectView(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }



    /**
     * Returns the view setting for the default Modules page, which is read separately from the
     * Datalogger setting. Arguments are ignored.
     */
    @Override
    public Object function(Object[] args) {
        return ToolboxUtils.getModuleSelectView();
    }
}
