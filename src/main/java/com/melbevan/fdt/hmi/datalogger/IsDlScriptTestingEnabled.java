/*
 * Gives the browser page a JavaScript function that reports whether in-person data logger script
 * testing is on. The answer comes from the integer property enable.inperson.dl.script.testing.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsDlScriptTestingEnabled extends BrowserFunction
{
    private static final transient Logger LOG = LoggerFactory.getLogger(IsDlScriptTestingEnabled.class);
    private static final String JS_FUNCTION_NAME = "__fdtDataloggerIsDlScriptTestingEnabled";

    public IsDlScriptTestingEnabled(Browser browser)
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
                "enable.inperson.dl.script.testing", 0) != 0);
    }
}
