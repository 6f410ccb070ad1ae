/*
 * Gives the browser page a JavaScript function that reports whether remote-diagnostic data logger
 * script testing is on. The answer comes from the integer property enable.rd.dl.script.testing.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsRDDlScriptTestingEnabled extends BrowserFunction
{
    private static final transient Logger LOG = LoggerFactory.getLogger(IsRDDlScriptTestingEnabled.class);
    private static final String JS_FUNCTION_NAME = "__fdtDataloggerIsRDDlScriptTestingEnabled";

    public IsRDDlScriptTestingEnabled(Browser browser)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments)
    {
        // A missing property counts as 0 and gives false; any nonzero value, such as 1 or -1,
        // gives true.
        return (PropertyManager.getIntProperty(
                "enable.rd.dl.script.testing", 0) != 0);
    }
}
