package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class GetIsVCMMTabEnabled extends BrowserFunction
{
    /**
     * JS function Name
     */
    private static final String JS_FUNCTION_NAME = "__fdtVCMMTabEnabled";

    public GetIsVCMMTabEnabled(Browser browser) 
    {
        super(browser, JS_FUNCTION_NAME);
    }

    /**
     * Method Called from JS, Returns whether the use VMM 
     * property is True or false
     * 
     * @param arguments
     * @return the value as true/false as Boolean Object
     */
    @Override
    public Object function(Object[] arguments)
    {
        // Boolean.parseBoolean gives false when the property is unset or holds anything other than
        // "true", ignoring case.
        return Boolean.parseBoolean(
                SystemProperties.getProperty(SystemPropertyType.USE_VMM));
    }
}
