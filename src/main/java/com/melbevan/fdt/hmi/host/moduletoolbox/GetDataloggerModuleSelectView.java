package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * <b>GetDataloggerModuleSelectView</b> is a browser function that retrieves the setting of the view,
 * live view or vehicle view, for the Modules Page when used as a Datalogger Module Select page.
 */
public class GetDataloggerModuleSelectView extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtGetDataloggerModuleSelectView";

    /** Use super constructor as default */
    public GetDataloggerModuleSelectView(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }



    /**
     * Returns the view setting for the Datalogger Module Select page, as saved by
     * __fdtSaveDataloggerModuleSelectView. Arguments are ignored.
     */
    @Override
    public Object function(Object[] args) {
        return ToolboxUtils.getDataloggerModuleSelectView();
    }
}
