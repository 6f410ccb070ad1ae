/*
 * Tells the self-test page whether diagnostic links are enabled, reading the
 * ENABLE_PTS_DIAGNOSTIC_LINKS system property on each call.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class DiagnosticLinkEnableFunction extends BrowserFunction
{

    private static final String JS_FUNCTION_NAME = "__fdtGetDiagnosticLinkEnable";

    public DiagnosticLinkEnableFunction(Browser browser)
    {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments)
    {
         // parseBoolean gives true only for "true" in any letter case; a null or any other value
         // gives false.
         return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_PTS_DIAGNOSTIC_LINKS));
    }
}
