package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * <b>DataloggerModuleSelectViewFunction</b> is a browser function that stores the setting for live view or
 * vehicle view for the Modules Page when used as a Datalogger Module Select page.
 */
public class DataloggerModuleSelectViewFunction extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtSaveDataloggerModuleSelectView";

    /** Use super constructor as default */
    public DataloggerModuleSelectViewFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    /**
     * Expects one Boolean argument, which SWT produces from a script boolean. The empty string is
     * returned so the script receives a defined value.
     */
    @Override
    public Object function(Object[] args) {
        ToolboxUtils.setDataloggerModuleSelectView((Boolean)args[0]);
        return "";
    }

}
